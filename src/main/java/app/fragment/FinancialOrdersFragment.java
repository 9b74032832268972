/*
 * Shows the user's checks and receipts as a list filtered by three toggleable status buttons. Each
 * toggle records its filter key in selectedFilters and restarts a 600 ms timer. When the timer
 * fires on the UI thread, loadOrders asks Receipt.fetchByStatus for the matching items, and
 * onOrdersLoaded either fills the adapter or toasts the errors. The status argument from
 * newInstance preselects filters while views are bound, and swipe-to-refresh calls loadOrders
 * directly. A floating button expands into choices to submit a check or a receipt, and isValid
 * collapses it when it is open.
 */
package app.fragment;

import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.adapter.CheckAndReceiptAdapter;
import app.callback.CallbackHelper;
import app.callback.ResponseCallback;
import app.dialog.CheckDetailsDialog;
import app.dialog.ReceiptDetailsDialog;
import app.model.ApiResponse;
import app.model.Receipt;
import app.util2.ViewUtils;

import com.talsatra.app.talsatra.core.component.persian.PersianTextView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.parse.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class FinancialOrdersFragment extends BaseMainFragment implements Validatable, CheckDetailsDialog.CheckDetailsListener {
    private PersianTextView acceptedStatusButton;
    private PersianTextView pendingStatusButton;
    private PersianTextView notAcceptedStatusButton;
    private View noResultView;
    private View rootView3;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Maps each filter key (0 pending, 1 accepted, 3 not accepted, following the buttons that set
     * them) to whether it is on. A key switched off is put with false rather than removed, so the
     * map handed to fetchByStatus keeps every key ever toggled.
     */
    private SparseBooleanArray selectedFilters = new SparseBooleanArray();
    /**
     * Read from the "status" argument in onCreate; -1 means no argument was given, and only 0 and
     * 4 preselect filters in bindViews.
     */
    private int status = -1;
    /**
     * Replaced rather than reused on each reschedule, because a cancelled java.util.Timer rejects
     * new tasks.
     */
    private Timer reloadTimer = new Timer();
    private CoordinatorLayout checkAndReceiptHolder;

    private FloatingActionButton floatingButton;
    private CheckAndReceiptAdapter ordersAdapter;

    public FinancialOrdersFragment() {
    }


    private void loadOrders() {
        ResponseCallback loadOrdersResponse = new ResponseCallback() {
            @Override
            public void onResult(ApiResponse response) {
                onOrdersLoaded(response);
            }

            @Override
            public void onCode(Integer code) {
                CallbackHelper.handleCode(this, code);
            }

            @Override
            public void onResponse(String message) {
            }
        };

        // Hides the empty-state text before each load; onOrdersLoaded decides again whether to
        // show it.
        noResultView.setVisibility(View.GONE);
        // The full loader appears only for loads not started by a swipe, so a pull-to-refresh
        // shows just the swipe spinner.
        if (!swipeRefreshLayout.isRefreshing())
            ViewUtils.showView(rootView3, R.id.component_loader_container);

        // A true return from fetchByStatus makes the activity show the login screen.
        if (Receipt.fetchByStatus(selectedFilters, getContext(), loadOrdersResponse)) {
            activity.showLogin();
        }
    }

    // restarts the delay so that quick filter changes trigger a single reload
    private void scheduleReload() {
        // Cancelling the old timer drops its pending reload, so three toggles within 600 ms
        // produce a single fetch, made 600 ms after the last toggle.
        reloadTimer.cancel();
        reloadTimer = new Timer();
        reloadTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The timer thread cannot touch views, so the load is posted to the UI thread;
                // isAdded skips it if the fragment was detached during the delay.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isAdded())
                            loadOrders();
                    }
                });
            }
        }, 600);
    }

    /**
     * Stores the status in the arguments Bundle so it survives recreation; onCreate reads it back.
     */
    public static FinancialOrdersFragment newInstance(int status) {
        FinancialOrdersFragment frg = new FinancialOrdersFragment();

        Bundle args = new Bundle();
        args.putInt("status", status);
        frg.setArguments(args);

        return frg;
    }

    private void onOrdersLoaded(ApiResponse response) {
        // Results that arrive after the fragment is detached are dropped before any view is
        // touched.
        if (!isAdded()) return;
        ViewUtils.hideView(rootView3, R.id.component_loader_container);
        // Stops the swipe spinner whether or not the request succeeded.
        swipeRefreshLayout.setRefreshing(false);
        if (response.success) {
            checkAndReceiptHolder.setVisibility(View.VISIBLE);
            List<Receipt> orders = (List<Receipt>) response.result;
            // A null or empty result shows the empty-state text, and the adapter still receives
            // that same list.
            noResultView.setVisibility(orders == null || orders.size() == 0 ? View.VISIBLE : View.GONE);
            ordersAdapter.setItems(orders);

        } else {
            List<String> errors = response.errors;
            if (errors != null && errors.size() > 0) {
                for (String err : response.errors) {
                    ViewUtils.showToast(context, err);
                }
            }
        }
    }

    private void toggleFilter(int filter, PersianTextView button) {
        // Flips the button's selected state and stores the new state under the filter key. The
        // text turns white when selected and returns to the default text colour otherwise.
        button.setSelected(!button.isSelected());
        selectedFilters.put(filter, button.isSelected());
        // Without a context neither the colour nor the reload is applied, although the selection
        // and the filter map have already changed.
        if (getContext() != null) {
            button.setTextColor(
                    androidx.core.content.ContextCompat.getColor(
                            getContext(), button.isSelected() ?
                                    R.color.white : R.color.textDefault
                    )
            );
            scheduleReload();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            this.status = getArguments().getInt("status");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView3 = inflater.inflate(R.layout.fragment_frg_financial, container, false);

        activity.setToolbarTitle(getString(R.string.financial_title_string));

        return rootView3;
    }

    private void bindViews(View view) {
        floatingButton = view.findViewById(R.id.floatingBtn);
        ImageView closeDialog = view.findViewById(R.id.closeDialog);
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        pendingStatusButton = view.findViewById(R.id.pendingStatusBtn);
        notAcceptedStatusButton = view.findViewById(R.id.notAcceptedFilterBtn);
        acceptedStatusButton = view.findViewById(R.id.acceptedFilterBtn);
        FrameLayout checkHolder = view.findViewById(R.id.checkHolder);
        FrameLayout receiptHolder = view.findViewById(R.id.receiptHolder);
        checkAndReceiptHolder = view.findViewById(R.id.checkAndReceiptHolder);
        swipeRefreshLayout = view.findViewById(R.id.frg_orders_swipe_refresh);
        noResultView = view.findViewById(R.id.noResultTxt);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        List<Receipt> orders = new ArrayList<>();

        recyclerView.setAdapter(this.ordersAdapter = new CheckAndReceiptAdapter(getContext(), orders, item -> {

            // Type 1 items open the check details dialog; any other type opens the receipt details
            // dialog.
            if (item.getType() == 1) {
                CheckDetailsDialog.newInstance(item).show(getChildFragmentManager(), "dialog_check_details");
            } else {
                ReceiptDetailsDialog.newInstance(item).show(getChildFragmentManager(), "dialog_receipt_details");
            }

        }));

        // Preselection runs through toggleFilter before the click listeners are set, so it also
        // schedules the first delayed load. Status 4 turns on all three filters, and any value
        // other than 0 or 4 preselects nothing.
        if (status == 0) {
            toggleFilter(0, pendingStatusButton);
        }
        if (status == 4) {
            toggleFilter(0, pendingStatusButton);
            toggleFilter(1, acceptedStatusButton);
            toggleFilter(3, notAcceptedStatusButton);
        }

        acceptedStatusButton.setOnClickListener(v -> {
            toggleFilter(1, acceptedStatusButton);
        });

        notAcceptedStatusButton.setOnClickListener(v -> {
            toggleFilter(3, notAcceptedStatusButton);
        });

        pendingStatusButton.setOnClickListener(v -> {
            toggleFilter(0, pendingStatusButton);
        });

        closeDialog.setOnClickListener(v -> {
            floatingButton.setExpanded(false);
        });

        floatingButton.setOnClickListener(v -> {
            floatingButton.setExpanded(true);
        });

        // Each submit choice opens its screen through the activity and then collapses the expanded
        // floating button.
        checkHolder.setOnClickListener(v -> {
            activity.showSubmitCheck();
            floatingButton.setExpanded(false);
        });

        receiptHolder.setOnClickListener(v -> {
            activity.showSubmitReceipt();
            floatingButton.setExpanded(false);
        });

        // Pull-to-refresh loads immediately, without the timer delay.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                FinancialOrdersFragment.this.loadOrders();
            }
        });
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
    }

    @Override
    public boolean isValid() {
        // Returns true only when it had to collapse an expanded floating button; false means
        // nothing was open.
        if (floatingButton.isExpanded()) {
            floatingButton.setExpanded(false);
            return true;
        } else {
            return false;
        }
    }
}
