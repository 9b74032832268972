package app.html;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.List;

/**
 * Gives Html.fromHtml a drawable for each img tag and loads the image into it with Picasso. A
 * relative source is taken from the given domain over https, "../" removed. Until the image
 * arrives (or when it fails) the drawable is empty; once loaded, the text view's text is set again
 * so the image shows, scaled down to the view's width.
 */
public class ImageGetter implements Html.ImageGetter {
    private final TextView textView;
    private final String domain;
    private final Context context;
    // Picasso keeps only weak references to its targets
    private final List<Target> targets = new ArrayList<>();

    public ImageGetter(TextView textView, String domain, Context context) {
        this.textView = textView;
        this.domain = domain;
        this.context = context;
    }

    @Override
    public Drawable getDrawable(String source) {
        final ImageDrawable drawable = new ImageDrawable();
        if (source == null || source.equals("")) {
            return drawable;
        }
        String url = source.startsWith("http") ? source : "https://" + domain + "/" + source.replace("../", "");
        Target target = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                Drawable image = new BitmapDrawable(context.getResources(), bitmap);
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                int maxWidth = textView.getWidth() - textView.getPaddingLeft() - textView.getPaddingRight();
                if (maxWidth > 0 && width > maxWidth) {
                    height = height * maxWidth / width;
                    width = maxWidth;
                }
                image.setBounds(0, 0, width, height);
                drawable.image = image;
                drawable.setBounds(0, 0, width, height);
                textView.setText(textView.getText());
                targets.remove(this);
            }

            @Override
            public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                targets.remove(this);
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        };
        targets.add(target);
        Picasso.get().load(url).into(target);
        return drawable;
    }

    /** Draws the loaded image, or nothing before it has loaded. */
    private static class ImageDrawable extends BitmapDrawable {
        Drawable image;

        @SuppressWarnings("deprecation")
        ImageDrawable() {
            super();
        }

        @Override
        public void draw(Canvas canvas) {
            if (image != null) {
                image.draw(canvas);
            }
        }
    }
}
