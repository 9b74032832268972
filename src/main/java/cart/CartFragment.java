/*
 * Shows the current cart, lets the user change item counts or remove items, and totals the prices.
 * On view creation it binds the list and order button and requests the cart; handleCartResponse
 * fills the adapter or, for an empty cart, leaves the screen. Count changes are debounced through
 * a Timer whose RefreshTask hops back to the UI thread to call sendCountUpdate, and the reply
 * updates one row and the totals. Removal takes two steps: the row click stores a position and
 * factor id, then the dialog's onRemove sends the request and handleItemRemoved drops the stored
 * row.
 */
package cart;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talsatra.app.talsatra.core.component.persian.PersianButton;
import com.talsatra.app.talsatra.core.component.persian.PersianTextView;
import com.parse.R;

import app.adapter.CartAdapter2;
import app.dialog.CartItemRemoveDialog;
import app.fragment.BaseMainFragment;
import app.model.ApiResponse;
import app.model.FactorItem2;
import app.model.FactorPayment;
import app.model.Order2;
import app.model.User;

import app.util2.ViewUtils;
import app.callback.ResponseCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public class CartFragment extends BaseMainFragment implements CartItemRemoveDialog.CartRemoveListener {
    private View rootView6;
    private RecyclerView cartItemList;
    private LinearLayout orderButtonContainer;
    /**
     * Position and factor id of the row whose remove dialog was opened last; read later by
     * onRemove and handleItemRemoved.
     */
    private int cartItemPosition;
    private int cartItemId;
    private CartAdapter2 cartAdapter;
    private PersianTextView orderPriceText;
    private PersianTextView depositPriceText;
    /**
     * Replaced on each scheduled update, since a cancelled Timer cannot accept new tasks.
     */
    private Timer updateTimer = new Timer();

    /**
     * Applies a count change reply: the adapter row with the returned id takes the new totals and
     * count, then the price texts are recomputed from all rows. The loader is hidden at the end
     * whichever way the reply went, as long as the fragment is attached.
     */
    private void handleCartUpdate(ApiResponse response) {
        if (!isAdded()) return;
        if (response.success) {
            FactorPayment result = (FactorPayment) response.result;
            if (result != null) {
                cartAdapter.updateItem(result.getId(), result.getTotalPaid(), result.getUserPaymentAmount(), result.getCount());
                updatePriceTexts(cartAdapter.getItems());
            }
        } else if (response.errors != null && response.errors.size() > 0) {
            for (String error : response.errors) {
                ViewUtils.showToast(getContext(), error);
            }
        }

        ViewUtils.hideView(rootView6, R.id.component_loader_container);
    }

    /**
     * No loader is shown here; handleCartResponse hides the loader container when the reply
     * arrives.
     */
    private void requestCart() {
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onResult(ApiResponse response) {
                handleCartResponse(response);
            }

            @Override
            public void onCode(Integer id) {
                ResponseCallback.super.onCode(id);
            }

            @Override
            public void onResponse(String id) {
            }
        };
        Order2.fetchOrderDetail(context, callback);
    }

    private void handleCartResponse(ApiResponse response) {
        if (!isAdded()) return;

        ViewUtils.hideView(rootView6, R.id.component_loader_container);

        if (response.success) {
            Order2 result = (Order2) response.result;
            // A missing or empty cart shows a message and pops one entry off the back stack.
            if (result == null || result.items == null || result.items.size() == 0) {
                ViewUtils.showToast(getContext(), getString(R.string.cartNotFoundedString));
                activity.popBackStack(1);
            } else {
                cartAdapter.setItems(result.items);
                // Replays the fall-down animation for the newly set rows.
                runLayoutAnimation(cartItemList);
                orderButtonContainer.setVisibility(View.VISIBLE);
                updatePriceTexts(result.items);
            }
        } else if (response.errors != null && response.errors.size() > 0) {
            for (String error : response.errors) {
                ViewUtils.showToast(getContext(), error);
            }
        }
    }

    private void handleItemRemoved(ApiResponse response) {
        if (!isAdded()) return;

        ViewUtils.hideView(rootView6, R.id.component_loader_container);

        if (response.success) {
            // Removes the row at the adapter position saved when the remove dialog was opened.
            cartAdapter.removeItem(cartItemPosition);
            updatePriceTexts(cartAdapter.getItems());
            // Keeps the activity's cart count in step with the removed row; once the last row goes
            // the main screen is shown.
            activity.decrementCartCount();
            if (cartAdapter.getItemCount() == 0)
                activity.showMain();
        } else if (response.errors != null && response.errors.size() > 0) {
            for (String error : response.errors) {
                ViewUtils.showToast(getContext(), error);
            }
        }
    }

    /**
     * Sets the animation, notifies the adapter so every row is rebound, then schedules the
     * animation so it plays on the next layout pass.
     */
    private void runLayoutAnimation(final RecyclerView recyclerView) {
        final Context context = recyclerView.getContext();
        final LayoutAnimationController controller =
                AnimationUtils.loadLayoutAnimation(context, R.anim.layout_animation_fall_down);

        recyclerView.setLayoutAnimation(controller);
        if (recyclerView.getAdapter() != null) {
            recyclerView.getAdapter().notifyDataSetChanged();
        }
        recyclerView.scheduleLayoutAnimation();
    }

    private void initViews(View v) {
        cartItemList = v.findViewById(R.id.cartItemRecyclerView);
        orderButtonContainer = v.findViewById(R.id.frg_product_order_ll_btn_container);
        orderPriceText = v.findViewById(R.id.frg_product_order_txt_price);
        depositPriceText = v.findViewById(R.id.frg_product_deposit_txt_price);
        PersianButton orderButton = v.findViewById(R.id.frg_product_order_btn_submit);
        final User session = User.getSavedUser(getContext());


        orderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pops the cart off the back stack before opening the finalize screen.
                activity.popBackStack(1);
                activity.showFinalizeCart();
            }
        });

        cartAdapter = new CartAdapter2(getContext(), session, new ArrayList<FactorItem2>(), new CartAdapter2.CartListener() {
            @Override
            public void onItemClick(int factorId) {
                activity.showOrderDetail(factorId);
            }

            @Override
            public void onQuantityChange(int itemId, int itemCount) {
                scheduleCountUpdate(itemId, itemCount);
            }

            @Override
            public void onRemoveClick(int position, int factorId, String itemName) {
                // Only opens the dialog; position and id are stored for the onRemove call that
                // confirms it.
                CartItemRemoveDialog.newInstance(itemName).show(getChildFragmentManager(), "dialog_remove_item");
                cartItemPosition = position;
                cartItemId = factorId;
            }
        });

        final LayoutAnimationController controller =
                AnimationUtils.loadLayoutAnimation(getContext(), R.anim.layout_animation_fall_down);

        cartItemList.setLayoutAnimation(controller);
        cartItemList.setAdapter(cartAdapter);
        cartItemList.setLayoutManager(new LinearLayoutManager(getContext()));
    }

    /**
     * Sums, as ints, each item's userPaymentAmount and totalPaid. If they differ, both order and
     * deposit lines show, e.g. totals 100 and 200 with user amounts 50 and 200 give order 300 and
     * deposit 250; if equal, only the order price shows. A null list leaves the texts unchanged.
     */
    private void updatePriceTexts(List<FactorItem2> items) {
        if (items == null)
            return;

        int userPrice = 0;
        int totalPrice = 0;

        for (FactorItem2 item : items) {
            userPrice += item.factor.userPaymentAmount;
            totalPrice += item.factor.totalPaid;
        }

        if (totalPrice != userPrice) {
            depositPriceText.setVisibility(View.VISIBLE);
            orderPriceText.setText(String.format("%s : %s", getString(R.string.order_price), ViewUtils.formatPrice(getContext(), totalPrice, true)));
            depositPriceText.setText(String.format("%s : %s", getString(R.string.deposit_price), ViewUtils.formatPrice(getContext(), userPrice, true)));
        } else {
            depositPriceText.setVisibility(View.GONE);
            orderPriceText.setText(String.format("%s : %s", getString(R.string.order_price), ViewUtils.formatPrice(getContext(), totalPrice, true)));
        }
    }

    @Override
    public void onRemove() {

        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onResult(ApiResponse response) {
                handleItemRemoved(response);
            }

            @Override
            public void onCode(Integer id) {
                ResponseCallback.super.onCode(id);
            }

            @Override
            public void onResponse(String id) {
            }
        };

        // Sends cartItemId, the factor id saved by onRemoveClick, while handleItemRemoved
        // removes by the saved cartItemPosition; both must come from the same click.
        Order2.getItemCount(context, cartItemId, callback);

        // Shown after the request starts; handleItemRemoved hides it.
        ViewUtils.showView(rootView6, R.id.component_loader_container);
    }

    private void scheduleCountUpdate(int position, int count) {
        // Cancelling first drops any pending update, even when the new count is rejected. E.g.
        // counts 3 then 4 set 300 ms apart: the first task is cancelled and only 4 is sent, 600 ms
        // after the second change.
        updateTimer.cancel();
        if (count < 1) {
            ViewUtils.showToast(getContext(), getString(R.string.countCannotBeLessThenOne));
        } else {
            updateTimer = new Timer();
            // Debounces count changes before sending them
            updateTimer.schedule(new RefreshTask(CartFragment.this, position, count), 600);
        }
    }

    /**
     * Reached on the UI thread through RefreshRunnable; shows the loader and sends the new count
     * for the given item, and handleCartUpdate hides the loader.
     */
    void sendCountUpdate(int position, int count) {
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onResult(ApiResponse response) {
                handleCartUpdate(response);
            }

            @Override
            public void onCode(Integer id) {
                ResponseCallback.super.onCode(id);
            }

            @Override
            public void onResponse(String id) {
            }
        };

        ViewUtils.showView(rootView6, R.id.component_loader_container);

        Order2.updateItemCount(context, position, count, callback);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views and adapter must exist before requestCart, whose reply fills them.
        rootView6 = inflater.inflate(R.layout.fragment_frg_cart, container, false);
        activity.setToolbarTitle(getString(R.string.page_title_cart));
        initViews(rootView6);
        requestCart();
        return rootView6;
    }

}
