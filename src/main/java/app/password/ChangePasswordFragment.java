/*
 * Lets the user set a new password. It reads a password, its repeat and a code from a pin view,
 * checks the two password fields, then calls User.resetPassword and reports the outcome. An SMS
 * receiver is created in onCreate and active between onStart and onStop, and it writes a received
 * code into newPassword and the pin view. submitNewPassword disables the button and shows a
 * sending label before any check, so each early return, and handleChangeResult while attached,
 * must restore the send label and enable the button again.
 */
package app.password;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.talsatra.app.talsatra.core.component.persian.PersianButton;
import com.talsatra.app.talsatra.core.component.persian.PersianText;
import com.goodiebag.pinview.Pinview;
import com.parse.R;

import app.fragment.BaseMainFragment;
import app.model.ApiResponse;
import app.model.User;
import app.callback.ResponseCallback;
import app.sms.SmsCodeListener;
import app.sms.SmsCodeReceiver;
import app.util2.ViewUtils;

public class ChangePasswordFragment extends BaseMainFragment {

    /**
     * Written by both the SMS listener and submitNewPassword. Submit overwrites it with the pin
     * view's value, so the code actually sent is whatever the pin view holds at click time.
     */
    private String newPassword = "";
    private PersianButton submitButton;
    private PersianText repeatPasswordText;
    private PersianText passwordText;
    private Pinview pinView;
    private SmsCodeReceiver smsReceiver;
    private void submitNewPassword() {

        submitButton.setEnabled(false);
        submitButton.setText(getString(R.string.in_sending));
        newPassword = pinView.getValue();

        // Falls back to an empty string so the call never receives null. This value is sent as the
        // first argument of resetPassword.
        final String oldPassword = passwordText.getText()!=null ? passwordText.getText().toString() : "";


        // The mismatch check runs first and is skipped if either getText is null. With "ab" and
        // "ac" the mismatch error wins. Only matching fields reach the empty check, so an empty
        // password with an empty repeat lands in the second branch.
        if(passwordText.getText()!=null && repeatPasswordText.getText()!=null &&
                !passwordText.getText().toString().equals(repeatPasswordText.getText().toString()))
        {
            repeatPasswordText.setError(getString(R.string.repeatPassWrongString));
            submitButton.setText(getString(R.string.send));
            submitButton.setEnabled(true);
            return;
        }
        else if(passwordText.getText()!=null && passwordText.getText().toString().equals(""))
        {
            // The empty-password error is shown on the repeat field, not on the password field.
            repeatPasswordText.setError(getString(R.string.passwordCanNotBeEmptyString));
            submitButton.setEnabled(true);
            submitButton.setText(getString(R.string.send));
            return;
        }
        // Only onResult is used; onResponse is left empty.
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onResult(ApiResponse result) {
                handleChangeResult(result);
            }

            @Override
            public void onResponse(String response) {

            }
        };

        // The answer reaches handleChangeResult through the callback, and the button stays
        // disabled until then.
        User.resetPassword(oldPassword, newPassword,context, callback);
    }

    /**
     * Returns at once if the fragment is detached when the answer arrives. On failure it shows the
     * first server error when one exists and is non-null, and otherwise a generic send-error text.
     */
    private void handleChangeResult(ApiResponse r)
    {
        if(!isAdded())
            return;

        if(r.success)
        {
            ViewUtils.showToast(getContext(), getString(R.string.passwordChangeSuccessString));
            // Removes three back-stack entries in one step.
            activity.popBackStack(3);
        }
        else {
            if(r.errors!=null && r.errors.size()>0 && r.errors.get(0)!=null) {
                ViewUtils.showToast(getContext(), r.errors.get(0));
            }
            else {

                ViewUtils.showToast(getContext(), getString(R.string.errorSendData));
            }
        }

        // Skips touching the button when isAdded() is false, because popBackStack above may already
        // have removed this screen.
        if(!isAdded())
            return;
        submitButton.setText(getString(R.string.send));
        submitButton.setEnabled(true);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The receiver is built once per fragment instance but registered and unregistered with onStart
        // and onStop, so an SMS only fills the code between those two calls.
        smsReceiver = new SmsCodeReceiver(getActivity(), new SmsCodeListener<String>() {
            @Override
            public void onReceive(String event) {
                // Strip the SMS prefix to keep only the code
                event = event.replace("کد تغییر رمز عبور: ","");
                newPassword = event;
                // An SMS can arrive before onCreateView has created the pin view.
                if(pinView!=null)
                    pinView.setValue(event);
            }
        });

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_frg_change_password, container, false);
        activity.setToolbarTitle(getString(R.string.changePass));
        // Views are bound here, so pinView stays null until this runs, which is why the SMS
        // listener checks it.
        submitButton =  rootView.findViewById(R.id.frg_forgot_btn_submit);
        passwordText = rootView.findViewById(R.id.password);
        repeatPasswordText = rootView.findViewById(R.id.repeatPassword);
        pinView =  rootView.findViewById(R.id.frg_change_password_pinview);
        return rootView;
    }


    @Override
    public void onStart() {
        super.onStart();
        smsReceiver.register();
    }

    @Override
    public void onStop() {
        super.onStop();
        smsReceiver.unregister();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The listener is attached after onCreateView has bound submitButton.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {



                submitNewPassword();

            }
        });
    }
}
