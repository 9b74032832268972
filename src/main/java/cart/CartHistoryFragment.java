/*
 * Lists the user's past carts and lets a swipe reload them. The first load and each
 * pull-to-refresh both go through loadCartHistory, and handleHistoryResponse stops both progress
 * indicators before filling the adapter or showing errors.
 */
package cart;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.parse.R;

import app.adapter.CartHistoryAdapter;
import app.fragment.BaseMainFragment;
import app.model.ApiResponse;
import app.model.Order2;

import app.util2.ViewUtils;
import app.callback.ResponseCallback;

import java.util.ArrayList;
import java.util.List;

public class CartHistoryFragment extends BaseMainFragment {
    private View rootView8;
    private SwipeRefreshLayout refreshLayout;
    private CartHistoryAdapter cartHistoryAdapter;

    private void loadCartHistory() {
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onResult(ApiResponse response) {
                handleHistoryResponse(response);
            }

            @Override
            public void onCode(Integer id) {
                ResponseCallback.super.onCode(id);
            }

            @Override
            public void onResponse(String error) {
            }
        };

        // During a pull-to-refresh the swipe spinner already shows progress, so the loader is
        // shown only otherwise, as on the first load.
        if (!refreshLayout.isRefreshing())
            ViewUtils.showView(rootView8, R.id.component_loader_container);

        Order2.fetchOrders(context, callback);
    }

    private void handleHistoryResponse(ApiResponse response) {
        if (!isAdded()) return;

        // Both indicators are cleared whichever way the reply went.
        refreshLayout.setRefreshing(false);
        ViewUtils.hideView(rootView8, R.id.component_loader_container);

        if (response.success) {
            List<Order2> results = (List<Order2>) response.result;
            // A null result leaves the current list as it was.
            if (results == null)
                return;

            // An empty list shows a message but is still passed to the adapter, clearing any
            // earlier rows.
            if (results.size() == 0) {
                ViewUtils.showToast(context, getString(R.string.youDoneHaveAnyBasketString));
            }

            cartHistoryAdapter.setItems(results);
        } else if (response.errors != null && response.errors.size() > 0) {
            for (String error : response.errors) {
                ViewUtils.showToast(context, error);
            }
        }
    }

    private void initViews(View v) {
        RecyclerView recyclerView = v.findViewById(R.id.recyclerView);
        cartHistoryAdapter = new CartHistoryAdapter(new ArrayList<Order2>(), context);
        recyclerView.setAdapter(cartHistoryAdapter);
        refreshLayout = v.findViewById(R.id.swipe_refresh);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadCartHistory();
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView8 = inflater.inflate(R.layout.fragment_frg_cart_history, container, false);
        activity.setToolbarTitle(getString(R.string.page_cart_history));
        initViews(rootView8);
        // Runs after initViews because loadCartHistory reads refreshLayout.
        loadCartHistory();
        return rootView8;
    }

}
