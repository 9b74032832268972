/*
 * Caches the views of one user message in a ticket thread, mirroring the admin variant but with
 * its own layout ids. recycle blanks the username, content and date texts and clears the user
 * image before the row is reused.
 */
package app.ui.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talsatra.app.talsatra.core.component.persian.PersianTextView;
import com.parse.R;

public class TicketUserHolder extends BaseHolder {

    public ImageView userImage;
    public PersianTextView username, content, date;
    /**
     * recycle leaves this container untouched, so whatever binding code adds here remains until it
     * is cleared explicitly.
     */
    public LinearLayout attachContainer;

    public TicketUserHolder(View view) {
        super(view);

        bindViews(view);
    }

    private void bindViews(View view) {
        userImage = view.findViewById(R.id.holder_ticket_user_img_user);
        username = view.findViewById(R.id.holder_ticket_user_txt_username);
        content = view.findViewById(R.id.holder_ticket_user_txt_content);
        date = view.findViewById(R.id.holder_ticket_user_txt_date);
        attachContainer = view.findViewById(R.id.holder_ticket_user_rl_container_attach);
    }

    @Override
    public void recycle() {
        date.setText("");
        content.setText("");
        username.setText("");
        userImage.setImageBitmap(null);
    }
}
