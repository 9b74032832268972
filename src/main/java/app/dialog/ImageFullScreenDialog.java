/*
 * Loads one image from a URL into a full-width dialog with Picasso, showing a progress bar until
 * the image arrives. The caller sets the URL with setImageUrl before showing; onCreateView
 * inflates the layout and calls loadImage, which finds the views, wires the close button and
 * starts the request. The close button dismisses the dialog.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.fragment.app.DialogFragment;

import com.parse.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class ImageFullScreenDialog extends DialogFragment implements View.OnClickListener {

    private ImageView imageView;
    private ImageView closeButton;
    private ProgressBar progressBar;

    private String imageUrl;
    /**
     * Set from getActivity in onCreate and used by onCreateView to inflate.
     */
    private Context context;
    private View rootView;

    private void loadImage() {
        imageView = (ImageView) rootView.findViewById(R.id.dialog_image_full_screen_img);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);

        // The close view is an ImageButton in the layout, kept in an ImageView field.
        closeButton = (ImageButton) rootView.findViewById(R.id.dialog_image_full_screen_btn_close);
        closeButton.setOnClickListener(this);

        // The request runs asynchronously; on success only the progress bar is hidden, and on
        // error it stays visible.
        Picasso.get()
                .load(imageUrl)
                .into(imageView, new Callback() {
                    @Override
                    public void onSuccess() {
                        progressBar.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onError(Exception e) {

                    }
                });
    }

    /**
     * A plain field, not an argument, so it must be set before show and is not kept if the
     * framework re-creates the dialog.
     */
    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = LayoutInflater.from(context).inflate(R.layout.dialog_image_full_screen, container, false);

        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            getDialog().setCanceledOnTouchOutside(true);
            getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        }

        // Called after the window setup, once rootView exists, since loadImage looks up its views
        // in rootView.
        loadImage();

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {

            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the close button is registered with this listener.
        final int id = v.getId();

        if(id == R.id.dialog_image_full_screen_btn_close) {
            dismiss();
        }

    }
}
