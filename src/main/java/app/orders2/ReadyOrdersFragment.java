/*
 * Lists the orders ready to be sent, fetched through Order.fetchCartOrders, with a check box on
 * each row. The parent fragment must implement OrderSelectionListener: its selection array is
 * handed to the adapter when the list is built, and every check change is passed back to it, so
 * the parent owns the checked state. Loading runs each time the view is created and again on a
 * swipe refresh, and onOrdersLoaded handles each result.
 */
package app.orders2;

import android.content.Context;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.parse.R;

import app.adapter.SendOrdersAdapter;
import app.fragment.BaseMainFragment;
import app.model.ApiResponse;
import app.model.Order;

import app.util2.ViewUtils;
import app.callback.ResponseCallback;

import java.util.ArrayList;
import java.util.List;

public class ReadyOrdersFragment extends BaseMainFragment{
    // Events
    private OrderSelectionListener listener;

    // Controls
    private View emptyView;
    private SwipeRefreshLayout swipeRefresh;
    private SendOrdersAdapter orderAdapter;

    private void onOrdersLoaded(ApiResponse response) {
        // Drops responses that arrive after detach, when getContext would return null for the
        // toasts.
        if(!isAdded()) return;
        swipeRefresh.setRefreshing(false);
        ViewUtils.hideView(rootView, R.id.component_loader_container);
        if (response.success) {
            // Unchecked cast: the result must be a list of orders. A null list keeps the adapter's
            // rows and only shows the empty view.
            List<Order> items = (List<Order>) response.result;
            if (items == null) {
                emptyView.setVisibility(View.VISIBLE);
                return;
            }
            emptyView.setVisibility(items.size() > 0 ? View.GONE : View.VISIBLE);
            orderAdapter.setItems(items);
        } else {
            if (response.errors != null && response.errors.size() > 0)
                for (String error : response.errors) {
                    ViewUtils.showToast(getContext(), error);
                }
        }
    }

    private void setupList(View rootView) {
        RecyclerView lst = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        swipeRefresh = (SwipeRefreshLayout) this.rootView.findViewById(R.id.frg_orders_swipe_refresh);
        emptyView = this.rootView.findViewById(R.id.noItemTxt);

        List<Order> items = new ArrayList<>();
        // Reads listener without a check, relying on onAttach having set it before any view
        // callback; passing the parent's live selection array lets rows show checks made earlier.
        orderAdapter = new SendOrdersAdapter(getContext(), listener.getSelectedItems(), items, new SendOrdersAdapter.OnOrderActionListener() {
            @Override
            public void onOrderClick(Order item) {}
            @Override
            public void onOrderCheckedChange(int groupPosition, boolean isChecked) {
                // The null check covers check changes that arrive after onDetach has cleared the
                // listener.
                if(listener != null) listener.onItemChecked(groupPosition, isChecked);
            }

        });
        lst.setAdapter(orderAdapter);
        lst.setLayoutManager(new LinearLayoutManager(getContext()));

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override public void onRefresh() {
                ViewUtils.showView(ReadyOrdersFragment.this.rootView, R.id.component_loader_container);
                loadOrders();
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener must be the parent fragment, not the activity; any other parent fails at
        // once with a RuntimeException.
        if (getParentFragment() instanceof OrderSelectionListener) {
            listener = (OrderSelectionListener) getParentFragment();
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return rootView = inflater.inflate(R.layout.fragment_frg_send_order_list, container,
                false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the detached fragment holds no reference to its parent.
        listener = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        activity.setToolbarTitle(getString(R.string.readyOrderPageTitle));
        setupList(view);
        // Fetches on every view creation, so a page whose view was destroyed reloads its list when
        // it comes back.
        loadOrders();
    }

    public void loadOrders() {
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onResult(ApiResponse response) {
                onOrdersLoaded(response);
            }
            @Override
            public void onResponse(String errorMessage) {

            }
        };
        // The full-screen loader is skipped while the swipe spinner is active; the refresh
        // listener shows it itself.
        if(!swipeRefresh.isRefreshing()) ViewUtils.showView(rootView, R.id.component_loader_container);
        Order.fetchCartOrders(context, callback);
    }

    /**
     * Contract for the parent that owns the checked state: onItemChecked records one row by group
     * position, and getSelectedItems returns the array the adapter reads.
     */
    public interface OrderSelectionListener {
        void onItemChecked(int groupPosition, boolean isChecked);
        SparseBooleanArray getSelectedItems();
    }
}
