/*
 * Caches the views of one user entry in a price-request thread by id at construction. recycle
 * blanks the username, content and date texts and drops the user image bitmap, so the row can be
 * reused without stale content.
 */
package app.ui.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.talsatra.app.talsatra.core.component.persian.PersianTextView;
import com.parse.R;

public class AskPriceUserHolder extends BaseHolder {

    public ImageView userImage;
    public PersianTextView username, content, date;
    /**
     * The attachment view is cast to RelativeLayout here, so the layout's view with this id must
     * be one; any other type throws ClassCastException.
     */
    public RelativeLayout attachContainer;

    public AskPriceUserHolder(View view) {
        super(view);

        bindViews(view);
    }

    private void bindViews(View view) {
        userImage = view.findViewById(R.id.holder_ask_price_user_img_user);
        username = view.findViewById(R.id.holder_ask_price_user_txt_username);
        content = view.findViewById(R.id.holder_ask_price_user_txt_content);
        date = view.findViewById(R.id.holder_ask_price_user_txt_date);
        attachContainer = view.findViewById(R.id.holder_ask_price_user_rl_container_attach);
    }

    @Override
    public void recycle() {
        date.setText("");
        content.setText("");
        username.setText("");
        userImage.setImageBitmap(null);
    }
}
