/*
 * Shows the user's transactions in a list with pull to refresh. onCreateView inflates the layout,
 * binds the views and loads once without forcing a fetch; a swipe reloads with forceFetch set to
 * true. Every answer goes to showTransactions, which stops both progress indicators and, on
 * success, puts a fresh adapter on the list.
 */
package app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.adapter.TransactionAdapter;
import app.callback.ResponseCallback;
import app.model.ApiResponse;
import app.model.Transaction;

import app.util2.ViewUtils;

import com.parse.R;

import java.util.List;

public class TransactionListFragment extends BaseMainFragment implements View.OnClickListener{
    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView transactionList;

    /**
     * forceFetch is passed straight to Transaction.load; the first load passes false and a swipe
     * passes true.
     */
    private void loadTransactions(boolean forceFetch) {
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onResult(ApiResponse result) {
                showTransactions(result);
            }

            @Override
            public void onResponse(String message) {

            }
        };

        Transaction.load(context,callback, forceFetch);
    }

    /**
     * Both the loader and the refresh spinner stop before the result is checked, so a failed load
     * ends the progress display and keeps whatever list was already shown.
     */
    private void showTransactions(ApiResponse result) {
        if (!isAdded()) return;

        ViewUtils.hideView(rootView, R.id.component_loader_container);
        swipeRefresh.setRefreshing(false);

        // A cast or adapter error is caught and shown as a toast with its message instead of
        // propagating.
        try {
            if (!result.success) {
                return;
            }

            List<Transaction> transactions = (List<Transaction>) result.result;
            TransactionAdapter adapter = new TransactionAdapter(context, transactions);
            LinearLayoutManager layoutManager = new LinearLayoutManager(context);

            transactionList.setLayoutManager(layoutManager);
            transactionList.setAdapter(adapter);
        } catch (Exception e) {
            ViewUtils.showToast(context, e.getMessage());
        }
    }

    /**
     * Uses rootView, so it must run after inflation in onCreateView.
     */
    private void bindViews() {
        swipeRefresh = rootView.findViewById(R.id.frg_transaction_list_swipe_refresh);
        transactionList = rootView.findViewById(R.id.frg_transaction_list_recycle);

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                ViewUtils.showView(rootView,R.id.component_loader_container);
                loadTransactions(true);
            }
        });
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = LayoutInflater.from(context).inflate(R.layout.frg_transaction_list,container,false);
        activity.setToolbarTitle(getString(R.string.page_title_transactions));

        bindViews();

        loadTransactions(false);

        return rootView;
    }

    @Override
    public void onClick(View v) {

    }
}
