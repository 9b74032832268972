/*
 * Caches, by id, the views of one admin entry in a price-request thread, including an accept
 * button and two attachment containers, so binding code can fill them directly. recycle blanks the
 * shown text and the user image before the row is reused.
 */
package app.ui.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talsatra.app.talsatra.core.component.persian.PersianButton;
import com.talsatra.app.talsatra.core.component.persian.PersianTextView;
import com.parse.R;

public class AskPriceAdminHolder extends BaseHolder {

    public ImageView userImage;
    public PersianButton acceptButton;
    public PersianTextView username, content, date, price;
    public LinearLayout attachContainer, suggestionAttachContainer;

    public AskPriceAdminHolder(View view) {
        super(view);

        bindViews(view);
    }

    private void bindViews(View view) {
        userImage = view.findViewById(R.id.holder_ask_price_admin_img_user);
        username = view.findViewById(R.id.holder_ask_price_admin_txt_username);
        content = view.findViewById(R.id.holder_ask_price_admin_txt_content);
        date = view.findViewById(R.id.holder_ask_price_admin_txt_date);
        price = view.findViewById(R.id.holder_ask_price_admin_txt_price);
        acceptButton = view.findViewById(R.id.holder_ask_price_admin_btn_accept);
        attachContainer = view.findViewById(R.id.holder_ask_price_admin_rl_container_attach);
        suggestionAttachContainer = view.findViewById(R.id.holder_ask_price_admin_rl_container_suggestion_attach);
    }

    /**
     * The price text, the accept button and both attachment containers are left as they are here,
     * so binding code must set them on every bind.
     */
    @Override
    public void recycle() {
        date.setText("");
        content.setText("");
        username.setText("");
        userImage.setImageBitmap(null);
    }
}
