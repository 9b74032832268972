/*
 * Shows the messages of one support ticket, picking a layout by each Ticket2's type: 2 for the
 * signed-in user's own messages, and 0 or 1 for staff replies. getItemViewType hands the type to
 * onCreateViewHolder, and onBindViewHolder casts the holder back by the same value. User rows take
 * their name and picture from the saved User rather than from the message. Staff rows show the
 * assigned staff name or the company name, along with the company header logo. Both kinds open an
 * attachment in an external viewer when one is present.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.parse.R;
import com.squareup.picasso.Picasso;

import app.model.Company;
import app.model.Ticket2;
import app.model.User;
import app.ui.holder.BaseHolder;
import app.ui.holder.TicketAdminHolder;
import app.ui.holder.TicketUserHolder;
import e1.CircleTransformation;

import java.util.List;

public class TicketMessageAdapter extends RecyclerView.Adapter<BaseHolder> {

    private Context context;
    private List<Ticket2> messages;


    public TicketMessageAdapter(Context context, List<Ticket2> messages) {
        this.context = context;
        this.messages = messages;
    }

    @Override
    public void onBindViewHolder(BaseHolder holder, int position) {
        final Ticket2 ticket = messages.get(position);

        // The pixel dimension divided by density gives the dp figure used as the avatar's pixel
        // size; for example, 96px at density 2.0 yields 48.
        int imageSize = (int) (context.getResources().getDimension(R.dimen.userAvatarImageSize) / context.getResources().getDisplayMetrics().density);

        // message written by the user
        if (ticket.type == 2) {
            TicketUserHolder h = (TicketUserHolder) holder;
            // Name and picture come from the locally saved user, so every user row shows the same
            // identity whatever the message holds.
            h.username.setText(User.getSavedUser(context).name);
            h.date.setText(ticket.datePersian);
            h.content.setText(ticket.content);

            String userImageSrcString = User.getSavedUser(context).pic;

            // A missing or empty picture path falls back to no_profile; both cases crop and clip
            // to a circle.
            if (userImageSrcString == null || userImageSrcString.equalsIgnoreCase("")) {
                Picasso.get()
                        .load(R.drawable.no_profile)
                        .centerCrop()
                        .resize(imageSize, imageSize)
                        .transform((new CircleTransformation()))
                        .into(h.userImage);
            } else {
                Picasso.get()
                        .load("https://panel.example/"+userImageSrcString)
                        .centerCrop()
                        .resize(imageSize, imageSize)
                        .transform((new CircleTransformation()))
                        .into(h.userImage);
            }


            //attach
            if (ticket.attachment != null && !ticket.attachment.equalsIgnoreCase("")) {
                h.attachContainer.setVisibility(View.VISIBLE);
                // The attachment URL is the stored path appended to the fixed server base, opened
                // with ACTION_VIEW.
                h.attachContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String url = "https://panel.example/" + ticket.attachment;
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        context.startActivity(i);
                    }
                });
            } else {
                h.attachContainer.setVisibility(View.GONE);
                // Clearing the listener stops a reused holder from opening an earlier message's
                // file.
                h.attachContainer.setOnClickListener(null);
            }

        }

        // Types outside 0, 1 and 2 get an admin holder in onCreateViewHolder but are not bound by
        // either branch.
        if (ticket.type == 1 || ticket.type == 0) {
            TicketAdminHolder h = (TicketAdminHolder) holder;

            // Falls back to the cached company's settingName when no staff member is assigned.
            if (ticket.userAssignedIdName != null && !ticket.userAssignedIdName.equalsIgnoreCase("")) {
                h.username.setText(ticket.userAssignedIdName);
            } else {
                h.username.setText(Company.loadCachedCompany(context).settingName);
            }

            h.date.setText(ticket.datePersian);
            h.content.setText(ticket.content);

            Company company = Company.loadCachedCompany(context);
            // Without cached company data the avatar is not loaded at all; a logo that is set
            // loads as is, without resizing or the circle crop.
            if (company != null) {
                String userImageSrcString = company.settingHeaderLogo;

                if (userImageSrcString == null || userImageSrcString.equalsIgnoreCase("")) {
                    Picasso.get()
                            .load(R.drawable.no_profile)
                            .centerCrop()
                            .resize(imageSize, imageSize)
                            .transform((new CircleTransformation()))
                            .into(h.userImage);
                } else {
                    Picasso.get()
                            .load("https://panel.example/"+userImageSrcString)
                            .into(h.userImage);
                }

            }


            //attach
            if (ticket.attachment != null && !ticket.attachment.equalsIgnoreCase("")) {
                h.attachContainer.setVisibility(View.VISIBLE);
                h.attachContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String url = "https://panel.example/" + ticket.attachment;
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        context.startActivity(i);
                    }
                });
            } else {
                h.attachContainer.setVisibility(View.GONE);
                h.attachContainer.setOnClickListener(null);
            }


        }


    }

    @Override
    public BaseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Must match the casts in onBindViewHolder: 2 inflates the user layout and every other
        // value inflates the admin layout.
        if (viewType == 2) {
            View v = LayoutInflater
                    .from(context)
                    .inflate(R.layout.holder_ticket_user, parent, false);
            return new TicketUserHolder(v);
        } else if (viewType == 1 || viewType == 0) {
            View v = LayoutInflater.from(context).inflate(R.layout.holder_ticket_admin, parent, false);
            return new TicketAdminHolder(v);
        } else {
            View v = LayoutInflater.from(context).inflate(R.layout.holder_ticket_admin, parent, false);
            return new TicketAdminHolder(v);
        }

    }

    @Override
    public void onViewRecycled(BaseHolder holder) {
        super.onViewRecycled(holder);
        // Runs the holder's own recycle step after the base hook whenever a row is reused.
        holder.recycle();
    }

    @Override
    public int getItemCount() {
        return messages != null ? messages.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // The message type doubles as the view type, tying holder creation to the branch used in
        // binding.
        return messages.get(position).type;
    }
}
