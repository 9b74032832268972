/*
 * Loads the cart once per view creation and turns it into a list, a count line and price lines.
 * onAttach binds the parent fragment as DepositListener. onCreateView builds the views and starts
 * Order2.fetchOrderDetail behind the host's loader. onCartLoaded sums every item's totals, reports
 * the cart id and both sums to the host, then fills the views. onDetach clears the listener, so a
 * reply that arrives after detaching is dropped.
 */
package cart2;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.CartAdapter;
import app.fragment.BaseMainFragment;
import app.model.ApiResponse;
import app.model.FactorItem2;
import app.model.Order2;

import app.util2.ViewUtils;

import com.talsatra.app.talsatra.core.component.persian.PersianTextView;
import com.parse.R;

import app.callback.ResponseCallback;

import java.util.ArrayList;

/**
 * Cart step that sums up the cart: its items, their count, the total and the deposit paid now; the
 * cart id and both totals are reported to the host through DepositListener.
 */
public class DepositFragment extends BaseMainFragment {

    /**
     * Set to the parent fragment in onAttach and cleared in onDetach. A null value means the
     * fragment is detached, and every use checks for it.
     */
    private DepositListener listener;
    private CartAdapter cartAdapter;
    private PersianTextView cartCountText;
    private PersianTextView totalPriceText;
    private PersianTextView depositPriceText;

    public DepositFragment() {
        // Required empty public constructor
    }

    private void loadCart() {
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onResult(ApiResponse response) {
                onCartLoaded(response);
            }

            // Replies through onResponse are ignored; only onResult drives the view.
            @Override
            public void onResponse(String errorMessage) {
            }
        };
        if (listener != null)
            listener.showLoader();
        Order2.fetchOrderDetail(requireContext(), callback);
    }

    private void onCartLoaded(ApiResponse response) {
        if (!isAdded() || listener == null)
            return;
        listener.hideLoader();

        // On failure the loader is hidden, but the views keep their empty state and nothing is
        // reported to the host.
        if (!response.success)
            return;
        Order2 cart = (Order2) response.result;
        if (cart == null || cart.items == null)
            return;

        // Both totals add up every item's factor. For example, items with totalPaid 100 and 50 and
        // userPaymentAmount 30 and 50 give 150 and 80, so the deposit line shows 80.
        double totalPaid = 0;
        double userTotalPaid = 0;
        for (FactorItem2 item : cart.items) {
            totalPaid += item.factor.totalPaid;
            userTotalPaid += item.factor.userPaymentAmount;
        }
        listener.setCartId(cart.id);
        listener.setTotalPaid(totalPaid);
        listener.setUserTotalPaid(userTotalPaid);

        cartAdapter.setItems(cart.items);
        cartCountText.setText(String.format("%s: %s", getString(R.string.countString), cart.items.size()));
        // Totals are summed as doubles and narrowed to float only for formatting.
        totalPriceText.setText(String.format("%s : %s", getString(R.string.order_price), ViewUtils.formatPrice(requireContext(), (float) totalPaid, true)));
        // The deposit line shows only when the user pays less than the total now.
        depositPriceText.setVisibility(totalPaid != userTotalPaid ? View.VISIBLE : View.GONE);
        depositPriceText.setText(String.format("%s : %s", getString(R.string.deposit_price), ViewUtils.formatPrice(requireContext(), (float) userTotalPaid, true)));
    }

    private void bindViews(View view) {
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        cartCountText = view.findViewById(R.id.cartCountTxt);
        totalPriceText = view.findViewById(R.id.totalCartPriceTxt);
        depositPriceText = view.findViewById(R.id.depositPriceTxt);

        // The adapter starts empty and receives the cart's items in onCartLoaded; a row tap
        // forwards that item's factor id to the host.
        cartAdapter = new CartAdapter(requireContext(), new ArrayList<FactorItem2>(), new CartAdapter.OnCartItemClickListener() {
            @Override
            public void onItemClick(int factorId) {
                if (listener != null)
                    listener.showOrderDetail(factorId);
            }
        }, false);
        recyclerView.setAdapter(cartAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement DepositListener; otherwise attaching fails right away.
        if (getParentFragment() instanceof DepositListener) {
            listener = (DepositListener) getParentFragment();
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement DepositListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view
                = inflater.inflate(R.layout.fragment_frg_cart_deposit, container, false);
        // bindViews must run first, because the reply to loadCart writes to cartAdapter and the
        // text views that bindViews creates.
        bindViews(view);
        loadCart();
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    public interface DepositListener {
        void setCartId(int cartId);

        void setUserTotalPaid(double userTotalPaid);

        void setTotalPaid(double totalPaid);

        /**
         * A tap on a cart row; the host opens that order.
         */
        void showOrderDetail(int factorId);

        /**
         * Called just before the fetch starts; hideLoader follows when the reply reaches a
         * still-attached fragment.
         */
        void showLoader();

        void hideLoader();
    }
}
