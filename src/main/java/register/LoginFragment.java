/*
 * Login form that checks the username and password are non-empty, calls User.login and disables
 * the submit button while the request is pending. onLoginResult restores the button. On success it
 * hides the keyboard and calls listener.onLoginSuccess; on failure it toasts the first error.
 * Tapping the forgot-password text skips validation and calls listener.onForgotPassword.
 */
package register;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talsatra.app.talsatra.core.component.persian.PersianButton;
import com.talsatra.app.talsatra.core.component.persian.PersianText;
import com.talsatra.app.talsatra.core.component.persian.PersianTextView;

import app.fragment.BaseMainFragment;
import app.model.ApiResponse;
import app.model.User;
import app.util2.ViewUtils;
import app.callback.CallbackHelper;
import app.callback.ResponseCallback;

/**
 * Login form. The object returned by getParentFragment() must implement LoginListener, or onAttach throws, so
 * listener is non-null from attach until onDetach.
 */
public class LoginFragment extends BaseMainFragment implements View.OnClickListener {

    private PersianText usernameField;
    private PersianText passwordField;
    private PersianButton submitButton;
    private PersianTextView forgotPasswordText;
    private LoginListener listener;

    //region Helpers
    private void attemptLogin() {
        // validateInputs checks both fields before returning, so an empty username and an empty
        // password produce two toasts.
        if (!validateInputs()) return;

        String username = usernameField.getText().toString();
        String password = passwordField.getText().toString();

        // onResult forwards to onLoginResult, onCode defers to CallbackHelper, and raw string
        // responses are ignored.
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onResult(ApiResponse apiResponse) {
                onLoginResult(apiResponse);
            }

            @Override
            public void onCode(Integer integer) {
                CallbackHelper.handleCode(this, integer);

            }

            @Override
            public void onResponse(String s) {
            }
        };
        User.login(username, password, context, callback);
        // Clearing the click listener blocks duplicate login requests until onLoginResult
        // reattaches it.
        submitButton.setText(getString(com.parse.R.string.in_sending));
        submitButton.setOnClickListener(null);
    }

    private void onLoginResult(ApiResponse response) {
        // When isAdded() is false the result is dropped and the button keeps its sending label with no
        // click listener.
        if (!isAdded()) return;

        submitButton.setText(getString(com.parse.R.string.login));
        submitButton.setOnClickListener(this);
        if (response.success) {
            // If getActivity() is null the keyboard is left as is, but the parent is still told of
            // the successful login.
            if (getActivity() != null)
                ViewUtils.hideKeyboard(getActivity());
            listener.onLoginSuccess();
        } else {
            // Only the first message in response.errors is shown.
            ViewUtils.showToast(context, response.errors.get(0));
        }
    }

    private void bindViews() {
        usernameField = rootView.findViewById(com.parse.R.id.frg_login_txt_username);
        passwordField =  rootView.findViewById(com.parse.R.id.frg_login_txt_password);
        submitButton = rootView.findViewById(com.parse.R.id.frg_login_btn_submit);
        forgotPasswordText = rootView.findViewById(com.parse.R.id.forgetPass);
        submitButton.setOnClickListener(this);
        // The same onClick handles both the submit button and the forgot-password text,
        // distinguished by view id.
        forgotPasswordText.setOnClickListener(this);
    }

    /**
     * Equality with "" means only truly empty fields fail. For example, username "" with password
     * "x" gives one toast and false, while a username of spaces passes.
     */
    private boolean validateInputs() {
        boolean result = true;

        String username = usernameField.getText().toString();
        String password = passwordField.getText().toString();

        if (username.equalsIgnoreCase("")) {
            ViewUtils.showToast(context, getString(com.parse.R.string.error_no_username));
            result = false;
        }
        if (password.equalsIgnoreCase("")) {
            ViewUtils.showToast(context, getString(com.parse.R.string.error_no_password));
            result = false;
        }

        return result;
    }
    //endregion

    //region System Calls
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (getParentFragment() instanceof LoginListener) {
            listener = (LoginListener) getParentFragment();
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated with attachToRoot false so the fragment manager can add it to
        // container.
        rootView = LayoutInflater.from(context).inflate(com.parse.R.layout.frg_login, container, false);
        bindViews();
        return rootView;
    }

    //endregion

    //region Interfaces
    public interface LoginListener {
        void onLoginSuccess();

        void onForgotPassword();
    }

    @Override
    public void onClick(View view) {
        // Submit starts validation and login; any id other than the two cases below is ignored.
        switch (view.getId()) {
            case com.parse.R.id.frg_login_btn_submit:
                attemptLogin();
                break;
            case com.parse.R.id.forgetPass:
                // listener is non-null here because clicks arrive only while the fragment is
                // attached.
                listener.onForgotPassword();
                break;
        }
    }
    //endregion
}
