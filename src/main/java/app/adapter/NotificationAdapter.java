/*
 * Lists Notification2 entries with their text and date, and turns a tap on the action button into
 * navigation chosen by the notification's type. Order, ticket and special product types resolve a
 * target id through the notification and navigate only when that id is positive; the cart type
 * uses relation_item_id directly. Type 10 instead marks the relation as seen through a
 * ResponseCallback and, on success, shows the main screen and sets up notifications again. The
 * Context must be a MainActivity for the navigation cases and an ActivityMain for type 10.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.talsatra.app.talsatra.view.activity.ActivityMain;
import com.parse.R;

import app.callback.CallbackHelper;
import app.callback.ResponseCallback;

import app.main.MainActivity;

import app.model.ApiResponse;

import app.model.Notification2;

import app.ui.holder.NotificationHolder;

import java.util.List;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationHolder> {
    private Context context;
    private List<Notification2> items;

    public NotificationAdapter(Context context, List<Notification2> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public void onBindViewHolder(NotificationHolder holder, int position) {
        final Notification2 notification = items.get(position);

        // The displayed text is built by the notification itself from the adapter's Context.
        String message = notification.getNotificationText(context);

        holder.title.setText(message);
        holder.date.setText(notification.persian_date);

        holder.actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int targetId;

                // Types 6 and 11 open an order, 7 and 12 a ticket, 16 the cart, 10 runs the seen
                // request, and 13 and 14 the price request detail; any other type matches no case
                // and the tap does nothing.
                switch (notification.type) {
                    //order
                    case 6:
                    case 11:
                        targetId = notification.getMasterFactorId(context);
                        // Ids of zero or less are skipped, so the tap opens nothing.
                        if (targetId > 0) {
                            ((MainActivity) context).showOrderDetail(targetId);
                        }
                        break;
                    //ticket
                    case 7:
                    case 12:
                        targetId = notification.getTicketId(context);
                        if (targetId > 0) {
                            ((MainActivity) context).showTicketDetail(targetId);
                        }
                        break;
                    //show cart
                    case 16:
                        if (notification.relation_item_id > 0) {
                            ((MainActivity) context).showCartDetail(notification.relation_item_id);
                        }
                        break;
                    //communication
                    case 10:
                        runAction(notification.relation_item_id);
                        break;
                    // show special product
                    case 13:
                    case 14:
                        targetId = notification.getProductSpecialId(context);
                        if (targetId > 0) {
                            ((MainActivity) context).showAskPriceDetail(targetId);
                        }
                        break;
                }
            }
        });
    }

    /**
     * Sends the seen request for relation_item_id; the adapter's list is left as is, and only the
     * activity is refreshed when the response reports success.
     */
    private void runAction(int relation_item_id) {
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onResult(ApiResponse result) {
                if (result.success) {
                    ((ActivityMain) context).showMain();
                    ((ActivityMain) context).setupNotification();
                }
            }

            @Override
            public void onCode(Integer result) {
                // Status codes go to the shared CallbackHelper together with this callback, while
                // plain messages in onResponse are ignored.
                CallbackHelper.handleCode(this, result);
            }

            @Override
            public void onResponse(String message) {

            }
        };
        Notification2.markRelationSeen(relation_item_id, context, callback);
    }

    @Override
    public NotificationHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v =
                LayoutInflater.from(context)
                        .inflate(R.layout.holder_notification, parent, false);

        return new NotificationHolder(v);
    }

    @Override
    public void onViewRecycled(NotificationHolder holder) {
        super.onViewRecycled(holder);
        holder.recycle();
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        if (items != null) {
            return items.size();
        } else {
            return 0;
        }
    }
}
