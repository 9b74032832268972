/*
 * Shows one ticket and its replies and lets the user answer it. The ticket id is set from outside,
 * saved in the instance state and restored on recreation, then used to fetch the ticket. The fetch
 * result fills the list with the parent message followed by its children and marks the related
 * notification as seen. Three fields from the loaded ticket are kept and sent back with each
 * reply, along with the typed text and any picked attachment. While a reply is in flight the send
 * icon is disabled; after a successful send the ticket is reloaded and the input cleared.
 */
package app.ticket;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.talsatra.app.talsatra.core.component.persian.PersianText;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.parse.R;

import app.fragment.BaseMainFragment;
import app.adapter.TicketMessageAdapter;
import app.model.ApiResponse;
import app.model.Notification2;
import app.model.Ticket2;
import app.util2.ViewUtils;
import app.callback.ResponseCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * نمایش جزئیات تیکت برای یک کاربر
 */
public class TicketDetailFragment extends BaseMainFragment implements View.OnClickListener {

    private SwipeRefreshLayout refreshLayout;
    private RecyclerView repliesList;
    private ImageView sendImage;
    private ImageView replyAttachImage;
    private PersianText replyText;
    private TicketMessageAdapter repliesAdapter;
    /**
     * Zero means no ticket was set; markTicketRead skips the notification call in that case.
     */
    private int ticketId;

    /**
     * These are filled in onTicketLoaded and read by sendReply, so before the first successful
     * load a reply would carry 0, null and 0.
     */
    private int ticketUserId;
    private String ticketSubject;
    private int ticketStatus;
    /**
     * Cleared after every reply result, success or failure, so a picked file goes with at most one
     * reply.
     */
    private Uri replyAttachmentUri;

    public void setTicketId(int ticketId) {
        this.ticketId = ticketId;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The current ticketId is the default, so a bundle without the key keeps the value given
        // to setTicketId.
        if (savedInstanceState != null)
            ticketId = savedInstanceState.getInt("ticketId", ticketId);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving the id lets a recreated fragment fetch the same ticket.
        outState.putInt("ticketId", ticketId);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        // Get the root view
        rootView = LayoutInflater.from(context).inflate(R.layout.frg_ticket_detail, viewGroup, false);

        // Inform page title
        activity.setToolbarTitle(getString(R.string.page_title_ticket));

        bindViews();

        // Views are bound first since onTicketLoaded writes to refreshLayout and repliesList.
        loadTicket();

        return rootView;
    }

    private void bindViews() {

        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.frg_ticket_detail_swipe_refresh);
        repliesList = (RecyclerView) rootView.findViewById(R.id.frg_ticket_detail_recycle);
        sendImage = (ImageView) rootView.findViewById(R.id.frg_ticket_detail_img_send);
        replyAttachImage = (ImageView) rootView.findViewById(R.id.frg_ticket_detail_img_attach);
        replyText = (PersianText) rootView.findViewById(R.id.frg_ticket_detail_txt_reply_content);

        // bind events
        replyAttachImage.setOnClickListener(this);
        sendImage.setOnClickListener(this);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The loader shown here is hidden again in onTicketLoaded, together with the
                // refresh indicator.
                ViewUtils.showView(rootView, R.id.component_loader_container);
                loadTicket();
            }
        });
    }

    /**
     * دریافت جزئیات تیکت
     */
    private void loadTicket() {
        ResponseCallback responseCallback = new ResponseCallback() {
            @Override
            public void onResult(ApiResponse apiResult) {
                onTicketLoaded(apiResult);
            }

            @Override
            public void onResponse(String errorMessage) {
            }
        };

        Ticket2.fetchTicket(ticketId, context, responseCallback);

    }

    /**
     * پس از دریافت جزئیات تیکت
     */
    private void onTicketLoaded(ApiResponse apiResult) {
        if (!isAdded())
            return;

        ViewUtils.hideView(rootView, R.id.component_loader_container);
        // Stopped on every result, including failures, so a pull-to-refresh does not keep spinning
        // after the response arrives.
        refreshLayout.setRefreshing(false);

        try {
            if (!apiResult.success) {
                // A failed fetch keeps whatever list and stored ticket fields were there before.
                return;
            }

            Ticket2 parentTicket = (Ticket2) apiResult.result;

            // The values are stored as read and later passed to Ticket2.replyTicket alongside the
            // ticket id.
            ticketUserId = parentTicket.departmentId;
            ticketSubject = parentTicket.title;
            ticketStatus = parentTicket.userAssignedId;

            // Setup child tickets
            List<Ticket2> tickets = new ArrayList<>();
            // The parent goes first and its children after it, so the opening message is the first
            // row; for example, a ticket with two replies gives three rows.
            tickets.add(parentTicket);
            if (parentTicket.children != null && parentTicket.children.size() > 0) {
                tickets.addAll(parentTicket.children);
            }

            // A new adapter is built on every load, so the previous list is replaced rather than
            // merged.
            repliesAdapter = new TicketMessageAdapter(context, tickets);
            repliesList.setLayoutManager(new LinearLayoutManager(context));
            repliesList.setAdapter(repliesAdapter);
            repliesList.smoothScrollToPosition(repliesAdapter.getItemCount());

            // Mark as read
            markTicketRead();

        } catch (Exception ex) {
            // Any failure while building the list, such as a result of another type, is shown as a
            // toast with the exception message.
            ViewUtils.showToast(context, ex.getMessage());
        }
    }

    /**
     * پس به انتخاب کاربر بر روی پیوست، آدرس آن در این متد تنظیم می‌شود.
     */
    private void setReplyAttachment(Intent data) {
        try {
            // A null Intent makes this throw before the assignment, so the previous Uri is kept
            // and the exception is recorded.
            replyAttachmentUri = data.getData();
            replyAttachImage.setBackgroundResource(R.drawable.background_circle_blue_light);
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    /**
     * باز کردن پنجره انتخاب پیوست
     */
    private void pickReplyAttachment() {

        ResponseCallback responseCallback = new ResponseCallback() {
            @Override
            public void onResult(ApiResponse apiResult) {
                if (!isAdded())
                    return;

                if (apiResult.success) {
                    Intent data = (Intent) apiResult.result;
                    setReplyAttachment(data);
                }
            }

            @Override
            public void onResponse(String errorMessage) {

            }
        };

        // Registering the callback before opening the gallery lets the picked image reach
        // setReplyAttachment.
        activity.setImageCallback(responseCallback);

        activity.startGallery();
    }

    /**
     * علامت زدن اعلان مربوط به تیکت به عنوان خوانده شده.
     */
    private void markTicketRead() {
        // Id 0 is the unset default, so no notification is marked for it.
        if (ticketId == 0)
            return;

        // The outcome of marking the notification as seen is ignored.
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onResult(ApiResponse apiResult) {
            }

            @Override
            public void onResponse(String errorMessage) {
            }
        };
        Notification2.markRelationSeen(ticketId, context, callback);
    }

    /**
     * ارسال پاسخ تیکت از سوی کاربر
     */
    private void sendReply() {
        // Empty text stops here before the send icon is disabled.
        if (!isReplyTextValid())
            return;

        String content = replyText.getText() != null ? replyText.getText().toString() : "";

        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onResult(ApiResponse apiResult) {
                onReplySent(apiResult);
            }

            @Override
            public void onResponse(String errorMessage) {
            }
        };

        // Sends the ticket fields stored at the last successful load, the reply text and the
        // attachment Uri, which may be null.
        Ticket2.replyTicket(ticketId, ticketSubject, ticketUserId, ticketStatus, content, replyAttachmentUri, context, callback);

        // Close click of form when sending data
        sendImage.setOnClickListener(null);

        // Show loading
        ViewUtils.showView(rootView, R.id.component_loader_container);
    }

    /**
     * بررسی صحت متن تیکت وارد شده در فرم
     */
    private boolean isReplyTextValid() {
        boolean isValid = true;

        String content = replyText.getText() != null ? replyText.getText().toString() : "";

        // Check input text data
        if (content.equalsIgnoreCase("")) {
            ViewUtils.showToast(context, getString(R.string.error_no_content));
            isValid = false;
        }

        return isValid;
    }

    /**
     * پس از ارسال پاسخ تیکت
     */
    private void onReplySent(ApiResponse apiResult) {
        // A reply result can arrive after the fragment is removed; the views are not touched then.
        if (!isAdded())
            return;

        // Remove loading if needed
        ViewUtils.hideView(rootView, R.id.component_loader_container);

        // Open click on submit button of form
        sendImage.setBackgroundResource(0);
        // Both icons lose their background, and the attach icon drops its blue circle because the
        // Uri is cleared next.
        replyAttachImage.setBackgroundResource(0);

        replyAttachmentUri = null;

        // Restoring the listener re-enables sending after both success and failure.
        sendImage.setOnClickListener(this);

        if (apiResult.success) {
            ViewUtils.showToast(context, getString(R.string.alert_ticket_reply_success));
            // The loader is shown again because loadTicket starts a new fetch whose result hides
            // it.
            ViewUtils.showView(rootView, R.id.component_loader_container);
            loadTicket();

            // getActivity() may be null once detached; the text is cleared only when it is present.
            if (getActivity() != null) {
                replyText.setText("");
                ViewUtils.hideKeyboard(getActivity());
                // Scroll to latest reply
                if (repliesAdapter != null)
                    repliesList.smoothScrollToPosition(repliesAdapter.getItemCount());
            }
        } else {
            // On failure the typed text stays in the field, but the attachment has already been
            // cleared above.
            if (apiResult.errors != null && apiResult.errors.size() > 0) {
                String errorMessage = apiResult.errors.get(0);
                ViewUtils.showToast(context, errorMessage);
            }
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        if (id == R.id.frg_ticket_detail_img_send) {
            sendReply();
            // Returning early means a send tap is not also checked against the attach id.
            return;
        }

        if (id == R.id.frg_ticket_detail_img_attach) {
            pickReplyAttachment();
        }
    }
}
