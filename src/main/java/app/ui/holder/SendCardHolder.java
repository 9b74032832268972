/*
 * Caches a send-card row's title, image and send button by id at construction. recycle is empty,
 * so any click listener put on the button stays attached until binding code replaces it.
 */
package app.ui.holder;

import android.view.View;
import android.widget.ImageView;

import com.talsatra.app.talsatra.core.component.persian.PersianButton;
import com.talsatra.app.talsatra.core.component.persian.PersianTextView;
import com.parse.R;

public class SendCardHolder extends BaseHolder {

    public PersianTextView titleText;
    public PersianButton sendButton;
    public ImageView orderImage;

    public SendCardHolder(View view) {
        super(view);

        bindViews(view);
    }

    private void bindViews(View view) {
        orderImage = view.findViewById(R.id.sendOrderImg);
        sendButton = view.findViewById(R.id.sendCardBtn);
        titleText = view.findViewById(R.id.sendCardTitleTxt);
    }

    @Override
    public void recycle() {

    }
}
