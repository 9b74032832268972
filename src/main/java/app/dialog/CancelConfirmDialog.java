/*
 * Asks the user to confirm a cancellation with a message and yes/no buttons, reporting a yes
 * through a ResponseCallback. The caller sets the message and callback on the instance before
 * showing it, and onCreate closes the dialog when no callback is set. onCreateView inflates the
 * layout and bindViews wires both buttons to onClick, which dismisses on no and, on yes, sends an
 * empty ApiResponse to the callback and then dismisses.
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

import androidx.fragment.app.DialogFragment;

import com.talsatra.app.talsatra.core.component.persian.PersianButton;
import com.talsatra.app.talsatra.core.component.persian.PersianTextView;
import com.parse.R;

import app.callback.ResponseCallback;
import app.model.ApiResponse;
import app.util2.ViewUtils;

public class CancelConfirmDialog extends DialogFragment implements View.OnClickListener {


    /**
     * Taken from getActivity in onCreate and used for inflation and screen sizing.
     */
    private Context context;
    private View rootView;
    private PersianTextView messageView;
    private PersianButton yesButton;
    private PersianButton noButton;

    private String message;
    private ResponseCallback callback;

    private void bindViews() {
        messageView = (PersianTextView) rootView.findViewById(R.id.dialog_cancel_conform_txt_message);
        yesButton = (PersianButton) rootView.findViewById(R.id.dialog_cancel_conform_btn_yes);
        noButton = (PersianButton) rootView.findViewById(R.id.dialog_cancel_conform_btn_no);

        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }

        // bind listeners
        yesButton.setOnClickListener(this);
        noButton.setOnClickListener(this);

        // A null message leaves the layout's own text in place.
        if (message != null)
            messageView.setText(message);
    }

    /**
     * The message and callback are plain fields, not arguments, so they are lost when the
     * framework re-creates the dialog; a re-created dialog closes at once.
     */
    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Required: without it onCreate dismisses the dialog and the yes button does nothing.
     */
    public void setCallback(ResponseCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        if (callback == null)
            dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflates through the activity context kept in onCreate rather than the inflater passed
        // in.
        rootView = LayoutInflater.from(context).inflate(R.layout.dialog_cancel_confirm, container, false);

        bindViews();

        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().setCanceledOnTouchOutside(true);
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        }

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Width comes from the screen's first dimension, passed through dpToPx.
            final float[] dim = ViewUtils.getScreenSizeDp(context);
            final int width = (int) ViewUtils.dpToPx(context, dim[0]);

            dialog.getWindow().setLayout(width,
                    WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void onClick(View v) {
        // Both ids are tested separately; a view carries one id, so at most one branch runs.
        final int id = v.getId();

        if(id == R.id.dialog_cancel_conform_btn_no){
            dismiss();
        }

        if(id == R.id.dialog_cancel_conform_btn_yes){
            if (callback != null) {
                // The ApiResponse carries no data; the call to onResult itself is the
                // confirmation.
                ApiResponse result = new ApiResponse();
                this.callback.onResult(result);
                dismiss();
            }
        }
    }
}
