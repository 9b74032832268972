/*
 * Shows the user's orders as a paged list that loads more on scroll and supports pull-to-refresh.
 * The first page loads in onCreateView; scrolling to the end increments page and calls loadOrders,
 * and a refresh resets page to 1. Each response reaches onOrdersLoaded, which replaces the list on
 * page 1, appends later pages without duplicates, and hands the list to the adapter. The page,
 * hasMore and loading fields are shared by the scroll and refresh listeners. A new request starts
 * only while hasMore is true and loading is false.
 */
package app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.parse.R;

import app.adapter.OrderBillAdapter;
import app.callback.CallbackHelper;
import app.callback.ResponseCallback;
import app.model.ApiResponse;
import app.model.Order;
import app.util2.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class BillOrderListFragment extends BaseMainFragment {
    /**
     * Page numbers start at 1, and page 1 is the only page that clears the current list.
     */
    private int page = 1;
    private int pageSize = 30;
    private RecyclerView recyclerView;
    private OrderBillAdapter adapter;
    /**
     * Set to false when a page comes back null or with fewer than pageSize items, which stops
     * further scroll loads.
     */
    private boolean hasMore = true;
    /**
     * Set before each request and cleared in onOrdersLoaded, so scroll and refresh cannot start a
     * second request while one is pending.
     */
    private boolean loading = false;
    private List<Order> orders = new ArrayList<>();
    private LinearLayoutManager layoutManager;
    private SwipeRefreshLayout swipeRefresh;
    private View fragmentView;

    /**
     * Keeps the order of the response and skips any order whose first item's factorId is already
     * in the list.
     */
    private void appendOrders(List<Order> items) {
        for (Order item : items) {
            if (!isDuplicate(item))
                orders.add(item);
        }
    }

    private void loadOrders() {
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onResponse(String message) {
            }

            @Override
            public void onResult(ApiResponse result) {
                onOrdersLoaded(result);
            }

            @Override
            public void onCode(Integer attempt) {
                CallbackHelper.handleCode(this, attempt);
            }
        };


        this.loading = true;
        // During pull-to-refresh the swipe spinner already shows progress, so the full-screen
        // loader is shown only for the first load and for scroll loads.
        if (!swipeRefresh.isRefreshing())
            ViewUtils.showView(fragmentView, R.id.component_loader_container);

        // The filter string "3,6,7" is passed to the request unchanged.
        Order.fetchOrders(page, pageSize, "3,6,7", context, callback);
    }

    /**
     * Compares only the factorId of the first item of each order. If either order has no items,
     * the loop breaks and the order is treated as new. For example, if the list holds orders with
     * factorIds 10 and 12, an incoming order with factorId 12 is a duplicate, but a match that
     * comes after an empty order is never reached.
     */
    private boolean isDuplicate(Order item) {
        for (Order i : orders) {
            if (i.items.size() < 1 || item.items.size() < 1)
                break;

            if (i.items.get(0).factorId == item.items.get(0).factorId)
                return true;
        }

        return false;
    }

    private void onOrdersLoaded(ApiResponse result) {
        // The response can arrive after the fragment is detached. Returning here avoids touching
        // views or calling getString without a host.
        if (!isAdded()) return;

        swipeRefresh.setRefreshing(false);
        ViewUtils.hideView(fragmentView, R.id.component_loader_container);

        if (result.success) {
            // Unchecked cast. The request's result is expected to be a list of Order.
            List<Order> items = (List<Order>) result.result;
            // A null list ends paging and returns early after clearing the loading flag.
            if (items == null) {
                hasMore = false;
                loading = false;
                return;
            } else if (items.size() < pageSize) {
                hasMore = false;
            }

            if (page == 1) {
                orders.clear();
            }
            appendOrders(items);
            // The adapter gets the whole accumulated list, not just the new page.
            adapter.setItems(orders);
            if (page == 1) {
                ViewUtils.runLayoutAnimation(recyclerView);
            }

            // The count is checked after merging, so this toast appears only when the whole list
            // is empty, not when a later page is empty.
            if (adapter.getItemCount() == 0) {
                ViewUtils.showToast(context,
                        context.getString(R.string.alert_no_order));
            }
        } else {
            if (result.errors != null && result.errors.size() > 0) {
                for (String error : result.errors) {
                    ViewUtils.showToast(context, error);
                }
            }
        }

        loading = false;
    }

    private void initViews(View fragmentView) {
        recyclerView = fragmentView.findViewById(R.id.recyclerView);
        swipeRefresh = fragmentView.findViewById(R.id.frg_ask_price_detail_swipe_refresh);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh reloads from page 1 and replaces the list once that page arrives.
                if (loading) return;

                // If a load is already pending, the refresh is ignored. Otherwise page and hasMore
                // are reset so the response counts as page 1 and clears the old orders.
                loading = true;
                page = 1;
                hasMore = true;
                loadOrders();
            }
        });


        // The adapter starts empty and receives items through setItems. The click handler opens
        // the detail screen using the factorId of the order's first item.
        adapter = new OrderBillAdapter(new ArrayList<Order>(), getContext(), new OrderBillAdapter.OrderClickListener() {
            @Override
            public void onOrderClick(Order order) {
                BillOrderListFragment.this.activity.showOrderDetail(order.items.get(0).factorId);
            }
        });
        LayoutAnimationController animation = AnimationUtils.loadLayoutAnimation(getContext(), R.anim.layout_animation_slide_from_bottom);

        recyclerView.setLayoutAnimation(animation);
        this.layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls can trigger paging, so scrolling up never loads more.
                if (dy > 0) //check for scroll down
                {
                    int visibleItemCount = layoutManager.getChildCount();
                    int totalItemCount = layoutManager.getItemCount();
                    int pastVisiblesItems = layoutManager.findFirstVisibleItemPosition();

                    if (BillOrderListFragment.this.hasMore && !loading) {
                        // This fires when the last item is visible. For example, 6 visible
                        // children with the first one at position 24 gives 30, which is at least a
                        // total of 30, so page goes up by 1 and the next page loads.
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                            ++page;

                            loadOrders();
                        }
                    }
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.fragment_frg_bill_order_list, container, false);
        // activity was set in the base class's onCreate, which runs before onCreateView.
        activity.setToolbarTitle(getString(R.string.print_order_report));

        initViews(fragmentView);
        loadOrders();

        return fragmentView;
    }


}
