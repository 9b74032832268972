/*
 * Logs the user in from a username and password form, then sets up the signed-in parts of the
 * activity. A click on submit runs validateInput and sends the credentials with User.login. The
 * submit listener stays detached until onLoginResult restores it, so no second request starts
 * while one is pending. On success it hides the keyboard, toasts, rebuilds notification, drawer,
 * cart and toolbar, and shows the main screen; on failure it toasts the first error. A
 * forgot-password link hands off to the activity.
 */
package app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.callback.CallbackHelper;
import app.callback.ResponseCallback;
import app.model.ApiResponse;
import app.model.User;
import app.util2.ViewUtils;

import com.talsatra.app.talsatra.core.component.persian.PersianButton;
import com.talsatra.app.talsatra.core.component.persian.PersianText;
import com.parse.R;

public class LoginFragment extends BaseMainFragment implements View.OnClickListener {

    private PersianText usernameInput;
    private PersianText passwordInput;
    private PersianButton submitButton;

    private void openForgotPassword() {
        this.activity.showForgotPassword();
    }

    private void submitLogin() {
        if (!validateInput()) return;

        // Null editor text is treated as empty, the same way validateInput reads it.
        String username = usernameInput.getText() != null ? usernameInput.getText().toString() : "";
        String password = passwordInput.getText() != null ? passwordInput.getText().toString() : "";

        ResponseCallback loginResultCallback = new ResponseCallback() {
            @Override
            public void onResult(ApiResponse response) {
                onLoginResult(response);
            }

            @Override
            public void onCode(Integer code) {
                CallbackHelper.handleCode(this, code);
            }

            @Override
            public void onResponse(String message) {
            }
        };

        User.login(username, password, context, loginResultCallback);
        // Relabelling the button and removing its listener after the request is sent blocks double
        // submits; onLoginResult undoes both.
        submitButton.setText(getString(R.string.in_sending));
        submitButton.setOnClickListener(null);
    }

    private void onLoginResult(ApiResponse response) {
        // If the fragment is detached the result is ignored, so the button keeps its sending label
        // and stays without a listener.
        if (!isAdded()) return;
        submitButton.setText(getString(R.string.login));
        submitButton.setOnClickListener(this);

        if (response.success) {
            if (getActivity() != null) ViewUtils.hideKeyboard(getActivity());
            ViewUtils.showToast(context, getString(R.string.alert_login_done));

            activity.setupNotification();
            activity.setupDrawer();
            activity.setupCart();
            activity.setupDrawer();
            activity.setupToolbar();
            activity
                    .showMain();
        } else {
            ViewUtils.showToast(context, response.errors.get(0));
        }
    }

    private void bindViews() {
        usernameInput = rootView.findViewById(R.id.frg_login_txt_username);
        passwordInput = rootView.findViewById(R.id.frg_login_txt_password);
        submitButton = rootView.findViewById(R.id.frg_login_btn_submit);
        TextView forgotPasswordText = rootView.findViewById(R.id.forgetPass);

        submitButton.setOnClickListener(this);
        forgotPasswordText.setOnClickListener(this);
    }

    private boolean validateInput() {
        String username = usernameInput.getText() != null ? usernameInput.getText().toString() : "";
        String password = passwordInput.getText() != null ? passwordInput.getText().toString() : "";

        boolean ok = true;

        // Both fields are checked without returning early, so a missing username and a missing
        // password each raise their own toast. Text made only of spaces passes.
        if (username.equalsIgnoreCase("")) {
            ViewUtils.showToast(context, getString(R.string.error_no_username));
            ok = false;
        }

        if (password.equalsIgnoreCase("")) {
            ViewUtils.showToast(context, getString(R.string.error_no_password));
            ok = false;
        }

        return ok;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = LayoutInflater.from(context).inflate(R.layout.frg_login, container, false);

        activity.setToolbarTitle(getString(R.string.login));

        bindViews();

        return rootView;
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id, because the fragment is the single listener for both the submit
        // button and the forgot-password text.
        switch (v.getId()) {
            default:
                break;
            case R.id.frg_login_btn_submit:
                submitLogin();
                break;
            case R.id.forgetPass:
                openForgotPassword();
                break;
        }
    }
}
