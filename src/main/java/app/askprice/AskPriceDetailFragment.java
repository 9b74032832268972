/*
 * Shows one price request with its replies, lets the user send a text reply with an optional
 * picked attachment, and accepts offers through a dialog. requestDetail fetches the request by
 * askPriceId, and onDetailLoaded builds a list with the request first and its children after it,
 * then calls loadOffers. Sending and accepting both show the shared loader and pass their server
 * results to onReplySent and onOfferAccepted, which hide it again. askPriceId must be set through
 * setAskPriceId before the view is created, and it survives recreation through the saved state
 * bundle.
 */
package app.askprice;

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

import app.adapter.AskPriceListAdapter;
import app.callback.ResponseCallback;
import dialog.AcceptOfferDialog;
import app.fragment.BaseMainFragment;
import app.model.ApiResponse;
import app.model.AskPriceItem;
import app.model.Notification2;
import app.model.Ticket;
import app.util2.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the click listener for the send and attach buttons and as the accept listener that the
 * offer dialog reports to.
 */
public class AskPriceDetailFragment extends BaseMainFragment implements View.OnClickListener, AcceptOfferDialog.OnAcceptListener
{
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private ImageView sendButton;
    private ImageView attachButton;
    private PersianText replyText;

    /**
     * Replaced on each successful detail load; onOfferAccepted writes its status, and the adapter
     * built from the same load holds this object.
     */
    private AskPriceItem askPrice;
    private int askPriceId;
    private AskPriceListAdapter adapter;
    /**
     * Set by onAttachmentPicked, sent with the next reply, and cleared once that reply's result
     * arrives, whatever its outcome.
     */
    private Uri attachmentUri;

    public void setAskPriceId(int askPriceId)
    {
        this.askPriceId = askPriceId;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the id after recreation under the same key onSaveInstanceState uses, and keeps
        // the current value if the key is absent.
        if (savedInstanceState != null)
            askPriceId = savedInstanceState.getInt("askPriceId", askPriceId);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("askPriceId", askPriceId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = LayoutInflater.from(context).inflate(R.layout.frg_ask_price_detail, container, false);

        activity.setToolbarTitle(getString(R.string.ask_price));

        bindViews();
        // Loads at once; onDetailLoaded hides the loader and stops the refresh spinner when the
        // result arrives.
        requestDetail();

        return rootView;
    }

    private void bindViews()
    {
        refreshLayout = rootView.findViewById(R.id.frg_ask_price_detail_swipe_refresh);
        recyclerView = rootView.findViewById(R.id.frg_ask_price_detail_recycle);
        sendButton = rootView.findViewById(R.id.frg_ask_price_detail_img_send);
        attachButton = rootView.findViewById(R.id.frg_ask_price_detail_img_attach);
        replyText = rootView.findViewById(R.id.frg_ask_price_detail_txt_reply_content);

        attachButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);


        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                // The shared loader is shown along with the swipe spinner, and onDetailLoaded
                // clears both.
                ViewUtils.showView(rootView, R.id.component_loader_container);
                requestDetail();
            }
        });
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();

        if(id == R.id.frg_ask_price_detail_img_send)
        {
            sendReply();
        }
        else if(id == R.id.frg_ask_price_detail_img_attach)
        {
            pickAttachment();
        }
    }

    private void sendReply()
    {
        // Empty text stops the send with a toast, so an attachment alone is not enough.
        if(!isReplyValid()) return;

        // Null text is read as an empty string, the same way isReplyValid reads it.
        String description = replyText.getText() != null ? replyText.getText().toString() : "";

        ResponseCallback callback = new ResponseCallback()
        {
            @Override
            public void onResult(ApiResponse result)
            {
                onReplySent(result);
            }

            @Override
            public void onResponse(String alert) {}
        };

        ViewUtils.showView(rootView, R.id.component_loader_container);
        AskPriceItem.submitAnswer(askPriceId, description, attachmentUri, context, callback);

        // Re-enabled once the reply result arrives
        sendButton.setOnClickListener(null);
    }

    private boolean isReplyValid()
    {
        boolean isValid = true;

        String description = replyText.getText() != null ? replyText.getText().toString() : "";

        // Only an exactly empty string fails; text made only of spaces passes.
        if(description.equalsIgnoreCase(""))
        {
            isValid = false;
            ViewUtils.showToast(context, getString(R.string.error_no_content));
        }

        return isValid;
    }

    @Override
    public void onAcceptOffer(int offerId)
    {
        ResponseCallback callback = new ResponseCallback()
        {
            @Override
            public void onResult(ApiResponse result)
            {
                onOfferAccepted(result);
            }

            @Override
            public void onResponse(String alert) {}
        };

        ViewUtils.showView(rootView, R.id.component_loader_container);
        // The offer id chosen in the dialog goes to the server, and the result comes back to
        // onOfferAccepted.
        AskPriceItem.markSeen(offerId, context, callback);
    }

    private void showAcceptOfferDialog(int offerId, String showableText)
    {
        AcceptOfferDialog dialog = AcceptOfferDialog.newInstance(offerId, showableText);
        // Shown with the child fragment manager under a fixed tag; the accept choice comes back
        // through onAcceptOffer.
        dialog.show(getChildFragmentManager(), "dialog_accept_offer");
    }

    private void requestDetail()
    {
        ResponseCallback callback = new ResponseCallback()
        {
            @Override
            public void onResult(ApiResponse result)
            {
                onDetailLoaded(result);
            }

            @Override
            public void onResponse(String alert) {}
        };

        // Results go to onDetailLoaded, which handles the first load, swipe refreshes and the
        // reload after a successful reply.
        AskPriceItem.fetchAsk(askPriceId, context, callback);
    }

    private void loadOffers()
    {
        // Zero means no id was set, so there is nothing to mark.
        if(askPriceId == 0) return;

        ResponseCallback callback = new ResponseCallback()
        {
            @Override
            public void onResult(ApiResponse result) {}

            @Override
            public void onResponse(String alert) {}
        };

        // The result is ignored, so a failure here leaves the shown list as it is.
        Notification2.markRelationSeen(askPriceId, context, callback);
    }

    private void onOfferAccepted(ApiResponse result)
    {
        // Callbacks can arrive after the fragment is detached, when its views and context must not
        // be touched.
        if(!isAdded()) return;

        ViewUtils.hideView(rootView, R.id.component_loader_container);

        if(result.success)
        {
            activity.setupDrawer();

            // Sets status to 1 on the same object the adapter holds, then redraws every row.
            askPrice.status = 1;
            adapter.notifyDataSetChanged();

            activity.setupDrawer();
        }
        else
        {
            // Every server error is shown, one toast each.
            if(result.errors != null && result.errors.size() > 0)
            {
                for (String message: result.errors)
                {
                    ViewUtils.showToast(context, message);
                }
            }
        }
    }

    private void onReplySent(ApiResponse result)
    {
        if(!isAdded()) return;

        // Input, attachment, button backgrounds and the send listener are reset on both success
        // and failure, so another reply can be sent.
        replyText.setText("");
        ViewUtils.hideView(rootView, R.id.component_loader_container);

        if(getActivity() != null)
        {
            ViewUtils.hideKeyboard(getActivity());
        }

        attachButton.setBackground(null);
        sendButton.setBackground(null);
        attachmentUri = null;

        sendButton.setOnClickListener(this);

        if(result.success)
        {
            ViewUtils.showToast(context, getString(R.string.alert_ask_price_reply_success));

            // On success the detail is reloaded so the new reply appears; the loader shown here is
            // hidden again by onDetailLoaded.
            ViewUtils.showView(rootView, R.id.component_loader_container);
            requestDetail();
        }
        else
        {
            if(result.errors != null && result.errors.size() > 0)
            {
                // Only the first error is shown here, while onOfferAccepted shows all of them.
                String message = result.errors.get(0);
                ViewUtils.showToast(context, message);
            }
        }
    }

    private void onDetailLoaded(ApiResponse result)
    {
        if(!isAdded()) return;

        ViewUtils.hideView(rootView, R.id.component_loader_container);
        refreshLayout.setRefreshing(false);

        try
        {
            // On failure the old list, if any, stays in place.
            if(!result.success) return;

            askPrice = (AskPriceItem) result.result;

            // The request itself comes first, followed by its replies
            List<Ticket> items = new ArrayList<>();
            Ticket parent = Ticket.fromSummary(askPrice);

            items.add(parent);

            if(askPrice.children != null && askPrice.children.size() > 0)
            {
                for (Ticket child: askPrice.children)
                {
                    // A reply whose file equals its suggestionFile has file cleared; any exception
                    // here, including a null suggestionFile, falls to the catch and shows as a
                    // toast.
                    if(child.suggestionFile.equals(child.file))
                    {
                        child.file = null;
                    }

                    items.add(child);
                }
            }

            // A new adapter replaces the old one on every load; a note click in a row opens the
            // accept dialog for that offer.
            adapter = new AskPriceListAdapter(context, items, askPrice, new AskPriceListAdapter.OnPriceNoteListener()
            {
                @Override
                public void onNoteClick(int offerId, String showableText)
                {
                    showAcceptOfferDialog(offerId, showableText);
                }
            });

            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            recyclerView.setAdapter(adapter);

            // Runs only after a successful load has built the list.
            loadOffers();
        }
        catch (Exception e)
        {
            // Any exception, such as a failed cast of result.result, is shown as its message.
            ViewUtils.showToast(context, e.getMessage());
        }
    }

    /**
     * The picker result comes back through the activity. On success, result.result is expected
     * to be the Intent that was picked.
     */
    private void pickAttachment()
    {
        ResponseCallback callback = new ResponseCallback()
        {
            @Override
            public void onResult(ApiResponse result)
            {
                // The picker result can come back after the fragment has left its activity.
                if(!isAdded()) return;

                if(result.success)
                {
                    Intent intent = (Intent) result.result;
                    onAttachmentPicked(intent);
                }
            }

            @Override
            public void onResponse(String alert) {}
        };

        // The callback is registered before the gallery starts, so the activity has somewhere to
        // deliver the pick.
        activity.setImageCallback(callback);
        activity.startGallery();
    }

    private void onAttachmentPicked(Intent intent)
    {
        try
        {
            // A null intent throws inside the try and is only recorded; then attachmentUri keeps
            // its old value and the button keeps its background.
            attachmentUri = intent.getData();

            attachButton.setBackgroundResource(R.drawable.background_circle_blue_light);
        }
        catch (Exception e)
        {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }
}
