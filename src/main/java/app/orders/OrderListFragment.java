/*
 * Shows the user's order history as a list fetched through Order.fetchOrdersByStatus. onCreateView
 * inflates the layout, wires the list and pull-to-refresh in initViews and starts the first fetch.
 * Each successful response replaces the list's adapter in onOrdersLoaded, and a refresh repeats
 * the same fetch.
 */
package app.orders;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.parse.R;

import app.callback.ResponseCallback;

import app.adapter.OrderAdapter;
import app.fragment.BaseMainFragment;
import app.model.ApiResponse;
import app.model.Order;
import app.util2.ViewUtils;

import java.util.List;

/**
 * Fragment that shows the user's order history
 */
public class OrderListFragment extends BaseMainFragment implements View.OnClickListener {
    private RecyclerView ordersList;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Passed as the first argument of every fetch; nothing here changes it from empty.
     */
    private String query = "";

    private void loadOrders() {
        ResponseCallback callback = new ResponseCallback() {
            @Override public void onResult(ApiResponse result) { onOrdersLoaded(result); }
            @Override public void onResponse(String message) { }
        };
        // The response arrives in onOrdersLoaded; the final true flag is the same on every call.
        Order.fetchOrdersByStatus(query, context, callback, true);
    }

    /**
     * called when response of loadOrders received.
     *
     * @param result return result from server
     */
    private void onOrdersLoaded(ApiResponse result) {
        // Drops responses that arrive after the fragment is detached.
        if (!isAdded()) return;

        // The loading state ends before the success check, so a failed fetch keeps the previous
        // list.
        ViewUtils.hideView(rootView, R.id.component_loader_container);
        swipeRefresh.setRefreshing(false);

        try {
            if (!result.success) return;

            List<Order> orders = (List<Order>) result.result;
            // Each successful load sets a new adapter and layout manager, replacing the old list.
            OrderAdapter adapter = new OrderAdapter(context, orders);

            ordersList.setLayoutManager(new LinearLayoutManager(context));
            ordersList.setAdapter(adapter);
        } catch (Exception e) {
            // Exceptions, such as one from the unchecked cast, are shown as a toast.
            ViewUtils.showToast(context, e.getMessage());
        }
    }

    /**
     * initial views and event
     */
    private void initViews() {
        swipeRefresh = rootView.findViewById(R.id.frg_orders_swipe_refresh);
        ordersList = rootView.findViewById(R.id.frg_orders_recycle);

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                ViewUtils.showView(rootView, R.id.component_loader_container);
                loadOrders();
            }
        });
    }


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initViews needs rootView and must run before loadOrders so that the callback finds the
        // views.
        rootView = LayoutInflater.from(context).inflate(R.layout.frg_orders, container, false);
        activity.setToolbarTitle(getString(R.string.page_title_order_history));
        initViews();
        loadOrders();
        return rootView;
    }

    @Override
    public void onClick(View view) {
        view.getId();
    }
}
