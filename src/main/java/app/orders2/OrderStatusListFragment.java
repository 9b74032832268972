/*
 * Shows the shipments for one order status code in a pull-to-refresh list, fetched through
 * Order.updateStatus. The status code comes from the arguments in onCreate, the list, empty view
 * and refresh control are wired once the view exists, and fetching starts on resume or on reload.
 * Each answer returns through a callback into onOrdersLoaded, which fills the adapter or toasts
 * the errors. The SendOrderDetailsDialog.OrderSelectionListener callback sends a chosen order id
 * to the activity's order detail screen.
 */
package app.orders2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.parse.R;

import app.adapter.SendOrderStatusAdapter;
import app.dialog.SendOrderDetailsDialog;
import app.fragment.BaseMainFragment;
import app.model.ApiResponse;
import app.model.Order;
import app.model.Shipment;

import app.util2.ViewUtils;
import app.callback.ResponseCallback;

import java.util.ArrayList;
import java.util.List;

public class OrderStatusListFragment extends BaseMainFragment implements
        Reloadable, SendOrderDetailsDialog.OrderSelectionListener{
    // Fields
    private int statusCode;
    /**
     * Set only after a successful load, so onResume fetches once and a failed attempt is tried
     * again on the next resume.
     */
    private boolean hasLoaded;

    // Controls
    private View emptyView;
    private SendOrderStatusAdapter adapter;
    private SwipeRefreshLayout swipeRefresh;

    /**
     * Shows the full-screen loader unless the swipe spinner is already running, then requests the
     * shipments for statusCode; the answer arrives later in onOrdersLoaded. Needs setupList to
     * have run, since swipeRefresh is read here.
     */
    private void loadOrders() {
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onResult(ApiResponse response) {
                onOrdersLoaded(response);
            }
            @Override
            public void onResponse(String errorMessage) {
            }
        };
        if(!swipeRefresh.isRefreshing())
            ViewUtils.showView(rootView, R.id.component_loader_container);
        Order.updateStatus(statusCode, context, callback);
    }

    /**
     * Stores the status code under the key that onCreate reads back.
     */
    public static OrderStatusListFragment newInstance(int statusCode) {
        OrderStatusListFragment fragment = new OrderStatusListFragment();
        Bundle args = new Bundle();
        args.putInt("status", statusCode);
        fragment.setArguments(args);
        return fragment;
    }

    private void onOrdersLoaded(ApiResponse response) {
        // A response arriving after the fragment is detached is dropped, so it never touches the
        // views or context of a fragment that is gone.
        if(!isAdded()) return;
        // Spinner and loader are cleared before the success check, so they stop on failure as
        // well.
        swipeRefresh.setRefreshing(false);
        ViewUtils.hideView(rootView, R.id.component_loader_container);
        if (response.success) {
            hasLoaded = true;
            // Unchecked cast: for this call the result must be a list of shipments.
            List<Shipment> items = (List<Shipment>) response.result;
            // A null list only shows the empty view and keeps the adapter's current rows; an empty
            // list also shows it but empties the adapter.
            if (items == null) {
                emptyView.setVisibility(View.VISIBLE);
                return;
            }
            emptyView.setVisibility(items.size() > 0 ? View.GONE : View.VISIBLE);
            adapter.setItems(items);
        } else {
            // Each server error becomes its own toast; a failure without an error list shows
            // nothing.
            if (response.errors != null && response.errors.size() > 0)
                for (String error : response.errors) {
                    ViewUtils.showToast(context, error);
                }
        }
    }

    /**
     * The recycler is found in the passed view and the other controls in the stored rootView; from
     * onViewCreated both are the inflated layout.
     */
    private void setupList(View rootView) {
        RecyclerView lst = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        swipeRefresh = (SwipeRefreshLayout) this.rootView.findViewById(R.id.frg_orders_swipe_refresh);
        emptyView = this.rootView.findViewById(R.id.noItemTxt);

        lst.setLayoutManager(new LinearLayoutManager(context));

        // The adapter starts empty and is filled by onOrdersLoaded; a status tap opens the details
        // dialog as a child fragment for the tapped code, which shadows the field.
        adapter = new SendOrderStatusAdapter(getContext(), new ArrayList<>(), new SendOrderStatusAdapter.OnStatusClickListener() {
            @Override
            public void onStatusClick(int statusCode) {
                SendOrderDetailsDialog.newInstance(statusCode).show(getChildFragmentManager(), "dialog_send_order_details");
            }
        });
        lst.setAdapter(adapter);

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override public void onRefresh() {
                // The loader is shown here because loadOrders skips it while the swipe spinner is
                // running.
                ViewUtils.showView(OrderStatusListFragment.this.rootView, R.id.component_loader_container);
                loadOrders();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments statusCode stays 0.
        if(getArguments() != null) statusCode = getArguments().getInt("status");
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return rootView = inflater.inflate(R.layout.fragment_frg_send_order_status_list,
                container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetches only while this page is the visible menu page and nothing has loaded yet, so
        // returning to a filled page does not refetch.
        if(isMenuVisible() && !hasLoaded) loadOrders();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupList(view);
    }

    @Override
    public void onOrderSelected(int id) {
        this.activity.showOrderDetail(id);
    }

    @Override
    public void reload() {
        // adapter is null until the view is set up; clearing the rows first keeps old items off
        // screen while the new request runs. Callers must still wait for the view, because
        // loadOrders reads swipeRefresh.
        if(adapter != null) {
            adapter.setItems(new ArrayList<>());
        }
        loadOrders();
    }
}
