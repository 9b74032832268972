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
import app.model.ApiResult;
import app.model.User;
import app.network.ResponseCallback;
import app.sms.SmsCodeListener;
import app.sms.SmsCodeReceiver;
import app.util.ViewUtils;

/**
 * Screen where the user enters a new password twice plus the code received by SMS; the pin view
 * value is sent as the second argument of resetPassword.
 */
public class ChangePasswordFragment extends BaseMainFragment {

    private String newPassword = "";
    private PersianButton submitButton;
    private PersianText repeatPasswordText;
    private PersianText passwordText;
    private Pinview pinView;
    private SmsCodeReceiver smsReceiver;
    private void submitNewPassword() {

        // Button is disabled before validation so a double tap cannot send twice; every early
        // return below must re-enable it and restore its label.
        submitButton.setEnabled(false);
        submitButton.setText(r1(R.string.in_sending));
        // Read before validation, so a failed check still overwrites any code stored earlier by
        // the SMS listener.
        newPassword = pinView.getValue();

        // Falls back to an empty string when the field has no text.
        final String oldPassword = passwordText.getText()!=null ? passwordText.getText().toString() : "";


        // Mismatch is checked first, so an empty first field with a non-empty repeat shows the
        // mismatch error, not the empty one.
        if(passwordText.getText()!=null && repeatPasswordText.getText()!=null &&
                !passwordText.getText().toString().equals(repeatPasswordText.getText().toString()))
        {
            repeatPasswordText.setError(r1(R.string.repeatPassWrongString));
            submitButton.setText(r1(R.string.send));
            submitButton.setEnabled(true);
            return;
        }
        else if(passwordText.getText()!=null && passwordText.getText().toString().equals(""))
        {
            // The empty-password error is shown on the repeat field, not on the first field.
            repeatPasswordText.setError(r1(R.string.passwordCanNotBeEmptyString));
            submitButton.setEnabled(true);
            submitButton.setText(r1(R.string.send));
            return;
        }
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onResult(ApiResult result) {
                // Button state is restored in the handler, not in this callback.
                handleChangeResult(result);
            }

            @Override
            public void onResponse(String response) {

            }
        };

        User.resetPassword(oldPassword, newPassword,context, callback);
    }

    private void handleChangeResult(ApiResult r)
    {

        if(r.success)
        {
            ViewUtils.showToast(a(), r1(R.string.passwordChangeSuccessString));
            // Pops three entries, which assumes this screen was reached through a fixed three-step
            // chain.
            navigationHelper.popBackStack(3);
        }
        else {
            if(r.errors!=null && r.errors.size()>0 && r.errors.get(0)!=null) {
                ViewUtils.showToast(a(), r.errors.get(0));
            }
            else {

                ViewUtils.showToast(a(), r1(R.string.errorSendData));
            }
        }

        // Skips touching the button when y1() is false, because popBackStack above may already
        // have removed this screen.
        if(!y1())
            return;
        submitButton.setText(r1(R.string.send));
        submitButton.setEnabled(true);
    }

    @Override
    public void O1(@Nullable Bundle savedInstanceState) {
        super.O1(savedInstanceState);
        // The receiver is built once per fragment instance but registered and unregistered with l2
        // and m2, so an SMS only fills the code between those two calls.
        smsReceiver = new SmsCodeReceiver(L0(), new SmsCodeListener<String>() {
            @Override
            public void onReceive(String event) {
                // Strip the SMS prefix to keep only the code
                event = event.replace("کد تغییر رمز عبور: ","");
                newPassword = event;
                // An SMS can arrive before S1 has created the pin view.
                if(pinView!=null)
                    pinView.setValue(event);
            }
        });

    }

    @Override
    public View S1(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_frg_change_password, container, false);
        navigationHelper.setTitle(r1(R.string.changePass));
        submitButton =  rootView.findViewById(R.id.frg_forgot_btn_submit);
        passwordText = rootView.findViewById(R.id.password);
        repeatPasswordText = rootView.findViewById(R.id.repeatPassword);
        pinView =  rootView.findViewById(R.id.frg_change_password_pinview);
        return rootView;
    }


    @Override
    public void l2() {
        super.l2();
        smsReceiver.register();
    }

    @Override
    public void m2() {
        super.m2();
        smsReceiver.unregister();
    }

    @Override
    public void n2(View view, Bundle savedInstanceState) {
        super.n2(view, savedInstanceState);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {



                submitNewPassword();

            }
        });
    }
}
