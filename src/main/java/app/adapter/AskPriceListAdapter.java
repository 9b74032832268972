/*
 * Renders the message thread of one price request, choosing a layout for each Ticket by its
 * userType: 2 is a user message, and 0 or 1 is a staff message. getItemViewType feeds userType to
 * onCreateViewHolder, which inflates the matching holder, and onBindViewHolder casts the holder
 * back by the same rule. Staff messages may carry a price suggestion. On the latest one, the
 * accept button either reports the ticket id and a share text through OnPriceNoteListener or, when
 * the request's status is 1, shows who accepted it. Cached company settings supply the domain for
 * inline HTML images and a fallback avatar.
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

import app.model.AskPriceItem;
import app.model.Company;
import app.model.Ticket;
import app.ui.holder.AskPriceAdminHolder;
import app.ui.holder.AskPriceUserHolder;
import app.ui.holder.BaseHolder;
import app.util2.ViewUtils;
import e1.CircleTransformation;

import java.util.List;

public class AskPriceListAdapter extends RecyclerView.Adapter<BaseHolder> {

    private Context context;
    private List<Ticket> tickets;
    /**
     * The parent request; its status and username decide how the accept button on the last
     * suggestion looks.
     */
    private AskPriceItem askPrice;
    private OnPriceNoteListener listener;
    private final Company settings;


    public AskPriceListAdapter(Context context, List<Ticket> tickets, AskPriceItem askPrice, OnPriceNoteListener listener) {
        this.context = context;
        this.tickets = tickets;
        this.askPrice = askPrice;
        this.listener = listener;
        settings = Company.loadCachedCompany(context);
    }

    @Override
    public void onBindViewHolder(BaseHolder holder, int position) {
        final Ticket ticket = tickets.get(position);

        // getDimension returns pixels, and dividing by density gives the dp figure, which is then
        // used as the pixel size for Picasso; for example, 120px at density 3.0 gives 40.
        int imageSize = (int) (context.getResources().getDimension(R.dimen.userAvatarImageSize) / context.getResources().getDisplayMetrics().density);

        // message written by the user
        if (ticket.userType == 2) {
            AskPriceUserHolder h = (AskPriceUserHolder) holder;
            h.username.setText(ticket.username);
            h.date.setText(ticket.datePersian);
            ViewUtils.setHtmlWithImages(h.content, ticket.content,settings.masterDomain, context);


            String userImageSrcString = ticket.userPic;

            // A missing or empty picture path falls back to the bundled no_profile drawable; both
            // paths crop and clip to a circle of imageSize.
            if (userImageSrcString == null || userImageSrcString.equalsIgnoreCase("")) {
                Picasso.get()
                        .load(R.drawable.no_profile)
                        .centerCrop()
                        .resize(imageSize, imageSize)
                        .transform((new CircleTransformation()))
                        .into(h.userImage);
            } else {
                Picasso.get()
                        .load("https://panel.example/"+ticket.userPic)
                        .centerCrop()
                        .resize(imageSize, imageSize)
                        .transform((new CircleTransformation()))
                        .into(h.userImage);
            }


            //attach
            if (ticket.file != null && !ticket.file.equalsIgnoreCase("")) {
                h.attachContainer.setVisibility(View.VISIBLE);
                // Each attachment link is the stored file path appended to the fixed server base,
                // opened with an ACTION_VIEW intent so any app that handles the URL can show it.
                h.attachContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String url = "https://panel.example/" + ticket.file;
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        context.startActivity(i);
                    }
                });
            } else {
                h.attachContainer.setVisibility(View.GONE);
                // Clearing the listener matters because holders are reused; without it, a row with
                // no file would still open an earlier ticket's attachment.
                h.attachContainer.setOnClickListener(null);
            }

        }

        // Types other than 0, 1 and 2 still get an admin holder from onCreateViewHolder, but
        // neither branch here binds them.
        if (ticket.userType == 1 || ticket.userType == 0) {
            AskPriceAdminHolder h = (AskPriceAdminHolder) holder;

            h.username.setText(ticket.username);
            h.date.setText(ticket.datePersian);
            ViewUtils.toPlainText(context, ticket.content);



            // With no cached settings there is no domain for inline images, so the content is
            // shown as plain text instead.
            if(settings!=null)
            {
                ViewUtils.setHtmlWithImages(h.content, ticket.content,settings.masterDomain, context);
            }
            else
            {
                h.content.setText(ViewUtils.toPlainText(context, ticket.content));
            }

            String userImageSrcString = ticket.userPic;
            // The avatar comes from the ticket's own picture, otherwise the company header logo,
            // otherwise no_profile. The logo loads without cropping or the circle transform, and
            // when there are no settings the image view is not touched.
            if (userImageSrcString != null && !userImageSrcString.equalsIgnoreCase("")) {
                Picasso.get()
                        .load("https://panel.example/"+ticket.userPic)
                        .centerCrop()
                        .resize(imageSize, imageSize)
                        .transform((new CircleTransformation()))
                        .into(h.userImage);
            } else {
                if(settings!=null)
                {

                    String companyLogoSrcString = settings.settingHeaderLogo;

                    if (companyLogoSrcString == null || companyLogoSrcString.equalsIgnoreCase("")) {
                        Picasso.get()
                                .load(R.drawable.no_profile)
                                .centerCrop()
                                .resize(imageSize, imageSize)
                                .transform((new CircleTransformation()))
                                .into(h.userImage);
                    } else {
                        Picasso.get()
                                .load("https://panel.example/"+companyLogoSrcString)
                                .into(h.userImage);
                    }
                }
            }


            //attach
            if (ticket.file != null && !ticket.file.equalsIgnoreCase("")) {
                h.attachContainer.setVisibility(View.VISIBLE);
                h.attachContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String url = "https://panel.example/" + ticket.file;
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        context.startActivity(i);
                    }
                });
            } else {
                h.attachContainer.setVisibility(View.GONE);
                h.attachContainer.setOnClickListener(null);
            }


            //suggestion attach
            if (ticket.suggestionFile != null && !ticket.suggestionFile.equalsIgnoreCase("")) {
                h.suggestionAttachContainer.setVisibility(View.VISIBLE);
                h.suggestionAttachContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String url = "https://panel.example/" + ticket.suggestionFile;
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        context.startActivity(i);
                    }
                });
            } else {
                h.suggestionAttachContainer.setVisibility(View.GONE);
                h.suggestionAttachContainer.setOnClickListener(null);
            }


            // Only a positive price shows the suggestion line, and the other fields join it only
            // when they are also positive. For example, price 5000 and count 2 give the suggestion
            // label with 5000, then the and and count labels with 2, while a zero width or height
            // adds nothing.
            if (ticket.price > 0) {

                //price suggestion
                String priceTitle = "";
                priceTitle += String.format("%s : %s", context.getString(R.string.suggestion_price), ticket.price);

                if (ticket.count > 0) {
                    priceTitle += String.format(" %s %s : %s", context.getString(R.string.and), context.getString(R.string.count), ticket.count);
                }

                if (ticket.depositPrice > 0) {
                    priceTitle += String.format(" %s %s : %s", context.getString(R.string.and), context.getString(R.string.deposit_price), ticket.depositPrice);
                }

                if (ticket.width > 0) {
                    priceTitle += String.format(" %s %s : %s", context.getString(R.string.and), context.getString(R.string.width), ticket.width);
                }

                if (ticket.height > 0) {
                    priceTitle += String.format(" %s %s : %s", context.getString(R.string.and), context.getString(R.string.height), ticket.height);
                }


                h.price.setText(priceTitle);
                h.price.setVisibility(View.VISIBLE);
                // The share text is the message with its HTML stripped, a blank line, then the
                // same price line.
                final String shareText = String.format("\n%s \n\n %s", ViewUtils.stripHtml(ticket.content), priceTitle);


                //accept button of accept and share
                if (ticket.lastSuggest && askPrice.status != 1) {
                    h.acceptButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (AskPriceListAdapter.this.listener != null)
                                AskPriceListAdapter.this.listener.onNoteClick(ticket.id, shareText);
                        }
                    });
                    h.acceptButton.setVisibility(View.VISIBLE);
                } else {
                    //accept button
                    if (ticket.lastSuggest) {
                        h.acceptButton.setVisibility(View.VISIBLE);
                        // With status 1 the button becomes a label: a fixed text followed by the
                        // request's username, with its click removed.
                        String buttonTitle = String.format("%s %s", "\u067e\u0630\u06cc\u0631\u0641\u062a\u0647 \u0634\u062f\u0647 \u062a\u0648\u0633\u0637", askPrice.username);
                        h.acceptButton.setText(buttonTitle);
                        h.acceptButton.setOnClickListener(null);
                    } else {
                        h.acceptButton.setVisibility(View.GONE);
                    }
                }


            } else {
                // Without a price, both the price line and the accept button are hidden, whatever
                // the holder showed for an earlier ticket.
                h.price.setVisibility(View.GONE);
                h.acceptButton.setVisibility(View.GONE);
            }




        }


    }

    @Override
    public BaseHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Must agree with the casts in onBindViewHolder: 2 gives the user layout and every other
        // value gives the admin layout.
        if (viewType == 2) {
            View v = LayoutInflater
                    .from(context)
                    .inflate(R.layout.holder_ask_price_user, parent, false);
            return new AskPriceUserHolder(v);
        } else if (viewType == 1 || viewType == 0) {
            View v = LayoutInflater.from(context).inflate(R.layout.holder_ask_price_admin, parent, false);
            return new AskPriceAdminHolder(v);
        } else {
            View v = LayoutInflater.from(context).inflate(R.layout.holder_ask_price_admin, parent, false);
            return new AskPriceAdminHolder(v);
        }

    }

    @Override
    public void onViewRecycled(BaseHolder holder) {
        super.onViewRecycled(holder);
        holder.recycle();
    }

    @Override
    public int getItemCount() {
        return tickets != null ? tickets.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // The raw userType is the view type, so holder creation and binding branch on the same
        // number.
        return tickets.get(position).userType;
    }



    //listener
    public interface OnPriceNoteListener {
        /**
         * Receives the accepted ticket's id and the text prepared for sharing it.
         */
        void onNoteClick(int ticketId, String text);
    }
}
