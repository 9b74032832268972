/*
 * First step of password recovery: it takes a login key typed by the user, formats it with
 * PhoneFormatter and asks User.fetchUserDetails for the matching account. On success the returned
 * UserInfo is handed to activity.showPasswordRecovery. On failure a toast shows the first server
 * error or a generic one. The button shows a sending label and is disabled while a request runs;
 * it is restored on empty input or failure but left disabled after success. onCreateView focuses
 * the input and onViewCreated asks for the soft keyboard.
 */
package app.password;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.talsatra.app.talsatra.core.component.persian.PersianButton;
import com.talsatra.app.talsatra.core.component.persian.PersianText;
import com.parse.R;

import app.fragment.BaseMainFragment;
import app.model.ApiResponse;
import app.model.UserInfo;
import app.model.User;
import app.callback.ResponseCallback;
import app.util.PhoneFormatter;
import app.util2.ViewUtils;

public class ForgotPasswordFragment extends BaseMainFragment {


    private PersianButton submitButton;
    private PersianText emailText;

    private void requestPasswordReset() {

        // Starts empty so that null text leads to the empty-input error below.
        String loginKey = "";
        if(emailText.getText() != null)
            loginKey = emailText.getText().toString();

        submitButton.setText(getString(R.string.in_sending));
        submitButton.setEnabled(false);





        // Only an empty key is rejected here; any other text, even spaces, is sent to the server.
        if(loginKey.equals(""))
        {
            emailText.setError(getString(R.string.require));
            submitButton.setText(getString(R.string.send));
            submitButton.setEnabled(true);
            return ;
        }
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onResult(ApiResponse result) {
                handleResetResult(result);
            }
            @Override
            public void onResponse(String response) {

            }
        };

        // The key goes through PhoneFormatter.format before it is sent, and the answer arrives in
        // handleResetResult.
        User.fetchUserDetails(PhoneFormatter.format(loginKey), context, callback);
    }


    /**
     * Does nothing if the fragment is detached when the answer comes, so no toast or view update
     * touches a removed screen.
     */
    private void handleResetResult(ApiResponse r)
    {
        if(!isAdded())
            return;

        if(r.success)
        {
            // Assumes result holds a UserInfo whenever success is true; any other type throws
            // ClassCastException.
            UserInfo i = (UserInfo) r.result;
            activity.showPasswordRecovery(i);
        }
        else {
            if(r.errors!=null && r.errors.size()>0 && r.errors.get(0)!=null) {
                ViewUtils.showToast(getContext(), r.errors.get(0));
            }
            else {

                ViewUtils.showToast(getContext(), getString(R.string.errorSendData));
            }
            // The button is reset only on failure; after success it stays disabled with the
            // sending label.
            submitButton.setText(getString(R.string.send));
            submitButton.setEnabled(true);
        }
    }



    public ForgotPasswordFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_frg_forgot_password, container, false);
        activity.setToolbarTitle(getString(R.string.forgotPass));
        submitButton =  rootView.findViewById(R.id.frg_forgot_btn_submit);
        emailText = rootView.findViewById(R.id.frg_forgot_txt_username);
        emailText.requestFocus();
        // Hides the keyboard before sending. The click is ignored while getActivity() is null.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(getActivity()!=null) {
                    ViewUtils.hideKeyboard(getActivity());
                    requestPasswordReset();
                }
            }
        });
        return rootView;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The keyboard is requested only when requestFocus reports that focus was taken and a
        // context exists.
        if(this.emailText.requestFocus())
        {
            if (getContext() != null) {

                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null)
                    imm.showSoftInput(this.emailText, InputMethodManager.SHOW_IMPLICIT);
            }

        }

    }

}
