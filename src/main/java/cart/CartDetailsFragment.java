/*
 * Shows one past cart by its id. On view creation it inflates the layout, binds the views, shows a
 * loader and fetches the cart through Order2.fetchCart, whose reply fills the item list, codes,
 * dates, prices, discount and shipping block. When a cart arrives it also marks its related
 * notification as seen and, on success, has the hosting ActivityMain refresh its notifications.
 * The id must be set through setCartId before the view is created, or restored in onCreate,
 * because onCreateView starts the fetch with it.
 */
package cart;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talsatra.app.talsatra.core.component.persian.PersianTextView;
import com.talsatra.app.talsatra.view.activity.ActivityMain;
import com.parse.R;

import app.adapter.CartAdapter;
import app.fragment.BaseMainFragment;
import app.model.ApiResponse;
import app.model.FactorItem2;
import app.model.Notification2;
import app.model.Order2;

import app.util2.ViewUtils;
import app.callback.ResponseCallback;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("ALL")
public class CartDetailsFragment extends BaseMainFragment {

    /**
     * Inflated root view; the loader container is looked up inside it by id.
     */
    private View rootView7;
    private NestedScrollView detailsHolder;
    private CartAdapter detailsAdapter;
    private PersianTextView cartCodeText;
    private PersianTextView totalPriceText;
    private PersianTextView paidDateText;
    private PersianTextView statusText;
    private PersianTextView sendPriceText;
    private PersianTextView finalPriceText;
    private ConstraintLayout sendHolder;
    private PersianTextView sendTypeNameText;
    private PersianTextView trackingCodeText;
    private PersianTextView addressText;
    private PersianTextView discountText;
    /**
     * Id of the cart to show; set by setCartId or restored in onCreate, then sent by
     * loadCartDetails.
     */
    private int cartId;

    /**
     * Adds each item's factor.totalPaid as a float and formats the sum, e.g. 1200 and 800 give a
     * formatted 2000; an empty list formats 0.
     */
    private String formatTotalPrice(List<FactorItem2> items) {
        float total = 0;
        for (FactorItem2 item : items) {
            total += item.factor.totalPaid;
        }
        return ViewUtils.formatPrice(getContext(), total, true);
    }

    /**
     * Shows the loader, then requests the cart; bindCartDetails hides it again when the reply
     * arrives.
     */
    private void loadCartDetails() {
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onResult(ApiResponse response) {
                bindCartDetails(response);
            }

            @Override
            public void onCode(Integer id) {
                ResponseCallback.super.onCode(id);
            }

            @Override
            public void onResponse(String error) {
            }
        };

        ViewUtils.showView(rootView7, R.id.component_loader_container);

        Order2.fetchCart(context, cartId, callback);
    }

    private void bindCartDetails(ApiResponse response) {
        // The reply can arrive after the fragment is detached; without this guard the view and
        // resource calls below would run on a fragment with no host.
        if (!isAdded()) return;

        // Hidden before the success check so the loader goes away on both success and error.
        ViewUtils.hideView(rootView7, R.id.component_loader_container);

        if (response.success) {
            // The holder is shown before the null check, so a successful reply with no result
            // leaves it visible but unfilled.
            detailsHolder.setVisibility(View.VISIBLE);
            Order2 result = (Order2) response.result;
            if (result == null)
                return;

            // Marks the notification tied to this cart as seen, alongside filling the views.
            loadShippingStatus(result.id);
            detailsAdapter.setItems(result.items);
            cartCodeText.setText(result.code);
            paidDateText.setText(result.payDate);
            statusText.setText(Order2.getStatusLabel(result.status));

            // With a code, the discount reads as the code in parentheses before the amount, e.g.
            // code X and amount 5000 give (X) and the formatted 5000; without one only the amount
            // is shown.
            if (!result.discountCode.equals("")) {
                String dis = String.format("(%s) %s", result.discountCode, ViewUtils.formatPrice(context, (float) result.discountAmount, true));
                discountText.setText(dis);
            } else {
                discountText.setText(ViewUtils.formatPrice(context, (float) result.discountAmount, true));
            }

            // The total is recomputed from the items, while the final price shows the server's
            // paymentAmount as sent.
            totalPriceText.setText(formatTotalPrice(result.items));
            finalPriceText.setText(ViewUtils.formatPrice(getContext(), (float) result.paymentAmount, true));

            // Without shipping data the send block is hidden and the shipping price reads as zero.
            if (result.cart == null) {
                sendHolder.setVisibility(View.GONE);
                sendPriceText.setText(ViewUtils.formatPrice(getContext(), 0.0F, true));
            } else {
                sendHolder.setVisibility(View.VISIBLE);
                sendTypeNameText.setText(result.cart.send_type_name);
                sendPriceText.setText(ViewUtils.formatPrice(getContext(), (float) result.cart.price, true));

                if (result.cart.tracking_code.equals("")) {
                    trackingCodeText.setText("-");
                } else {
                    trackingCodeText.setText(result.cart.tracking_code);
                }

                // Joins state, city and address with dashes, skipping empty parts, e.g. state S,
                // city C, address A give S-C-A, and an empty city gives S-A.
                String st = "";
                st += (result.cart.state_name.equals("")) ? "" : result.cart.state_name + "-";
                st += (result.cart.city_name.equals("")) ? "" : result.cart.city_name + "-";
                st += (result.cart.address.equals("")) ? "" : result.cart.address;

                addressText.setText(st);
            }
        } else if (response.errors != null && response.errors.size() > 0) {
            for (String error : response.errors) {
                ViewUtils.showToast(context, error);
            }
        }
    }

    /**
     * On success the context is cast to ActivityMain, so the fragment must be hosted there for the
     * notification refresh to run.
     */
    private void loadShippingStatus(int id) {
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onResult(ApiResponse response) {
                if (response.success)
                    ((ActivityMain) context).setupNotification();
            }

            @Override
            public void onCode(Integer id) {
                ResponseCallback.super.onCode(id);
            }

            @Override
            public void onResponse(String id) {
            }
        };

        Notification2.markRelationSeen(id, context, callback);
    }

    private void initViews(View v) {
        RecyclerView recyclerView = v.findViewById(R.id.recyclerView);
        // Starts with an empty list that bindCartDetails fills; a row click opens the order detail
        // for the clicked product id.
        detailsAdapter = new CartAdapter(getContext(), new ArrayList<FactorItem2>(), new CartAdapter.OnCartItemClickListener() {
            @Override
            public void onItemClick(int productId) {
                activity.showOrderDetail(productId);
            }
        }, true);
        recyclerView.setAdapter(detailsAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setHasFixedSize(false);
        // Lets the list scroll with the surrounding NestedScrollView rather than on its own.
        recyclerView.setNestedScrollingEnabled(false);
        cartCodeText = v.findViewById(R.id.cartCodeTxt);
        totalPriceText = v.findViewById(R.id.totalCartPriceTxt);
        paidDateText = v.findViewById(R.id.sendCartPaidDateTxt);
        statusText = v.findViewById(R.id.sendCartStatusNameTxt);
        sendPriceText = v.findViewById(R.id.sendTypePrice);
        finalPriceText = v.findViewById(R.id.finalCartPriceTxt);
        sendHolder = v.findViewById(R.id.sendCartHolder);
        sendTypeNameText = v.findViewById(R.id.sendTypeNameTxt);
        trackingCodeText = v.findViewById(R.id.trackingCodeTxt);
        addressText = v.findViewById(R.id.sendCartAddressTxt);
        discountText = v.findViewById(R.id.discountPriceTxt);
        detailsHolder = v.findViewById(R.id.cartDetailsHolder);
    }

    /**
     * Must be called before the view is created, since onCreateView fetches the cart with this id.
     */
    public void setCartId(int id) {this.cartId = id;}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the id after recreation, keeping the current value if the key is absent.
        if (savedInstanceState != null)
            cartId = savedInstanceState.getInt("cartId", cartId);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("cartId", cartId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are bound before loading starts because the reply writes to them.
        rootView7 = inflater.inflate(R.layout.fragment_frg_cart_details, container, false);
        activity.setToolbarTitle(getString(R.string.page_cart_details));
        initViews(rootView7);
        loadCartDetails();
        return rootView7;
    }

}
