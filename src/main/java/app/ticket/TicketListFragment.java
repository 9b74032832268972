/*
 * Shows the user's tickets and a button that opens the create-ticket screen. On creation it calls
 * Ticket2.fetchTickets twice, first with loadFromServer false and then with true. Both results go
 * through onTicketsLoaded, which builds a new adapter each time, so the list shows whichever
 * result arrives last. Pulling to refresh shows the loader and requests again with true.
 */
package app.ticket;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.talsatra.app.talsatra.core.component.persian.PersianButton;
import com.parse.R;

import app.fragment.BaseMainFragment;
import app.adapter.TicketAdapter;
import app.model.ApiResponse;
import app.model.Ticket2;
import app.util2.ViewUtils;
import app.callback.ResponseCallback;

import java.util.List;

/**
 * لیست تیکت‌های کاربر
 */
public class TicketListFragment extends BaseMainFragment implements View.OnClickListener {
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView ticketList;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        // Get the root view
        rootView = LayoutInflater.from(context).inflate(R.layout.frg_ticket_list, viewGroup, false);

        // Inform page title
        activity.setToolbarTitle(getString(R.string.page_title_ticket));

        // Views are bound before the loads start because the result handler writes to
        // refreshLayout and ticketList.
        bindViews();

        loadTickets(false);

        // Fetch updated tickets from server
        loadTickets(true);

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private void bindViews() {
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.frg_ticket_list_swipe_refresh);
        ticketList = (RecyclerView) rootView.findViewById(R.id.frg_ticket_list_recycle);

        // The button is kept only as a local because nothing but its click listener is needed.
        PersianButton submitButton = (PersianButton) rootView.findViewById(R.id.frg_ticket_btn_submit);
        submitButton.setOnClickListener(this);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The loader shown here is hidden again in onTicketsLoaded.
                ViewUtils.showView(rootView, R.id.component_loader_container);
                loadTickets(true);
            }
        });
    }

    /**
     * دریافت تیکت‌های کاربر از سرور
     */
    private void loadTickets(boolean loadFromServer) {
        ResponseCallback responseCallback = new ResponseCallback() {
            @Override
            public void onResult(ApiResponse apiResult) {
                onTicketsLoaded(apiResult);
            }

            @Override
            public void onResponse(String errorMessage) {
            }
        };

        // The flag is passed through unchanged, and both values share the same result handler.
        Ticket2.fetchTickets(context, responseCallback, loadFromServer);

    }

    /**
     * پس از لود اطلاعات تیکت‌های کاربر
     */
    private void onTicketsLoaded(ApiResponse apiResult) {
        if (!isAdded())
            return;

        ViewUtils.hideView(rootView, R.id.component_loader_container);
        // The refresh indicator stops on every result, including failures.
        refreshLayout.setRefreshing(false);

        try {
            if (!apiResult.success) {
                // A failed load leaves the current list in place.
                return;
            }

            // The cast is unchecked; a result of another type throws and is reported by the catch
            // below as a toast.
            List<Ticket2> tickets = (List<Ticket2>) apiResult.result;
            TicketAdapter ticketAdapter = new TicketAdapter(context, tickets);
            ticketList.setLayoutManager(new LinearLayoutManager(context));
            ticketList.setAdapter(ticketAdapter);

        } catch (Exception ex) {
            ViewUtils.showToast(context, ex.getMessage());
        }
    }

    /**
     * نمایش صفحه ثبت تیکت
     */
    private void openCreateTicket() {
        // Navigation to the form is left to the host activity.
        activity.showTicketCreate();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        if (id == R.id.frg_ticket_btn_submit) {
            openCreateTicket();
        }
    }
}
