package app.html;

import android.text.style.ClickableSpan;
import android.view.View;

import app.util2.ViewUtils;

/**
 * Marks an image inside HTML text; a tap opens the image address in the browser.
 */
public class ImageClickSpan extends ClickableSpan {
    private final String url;

    public ImageClickSpan(String url) {
        this.url = url;
    }

    @Override
    public void onClick(View widget) {
        ViewUtils.openUrl(widget.getContext(), url);
    }
}
