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
import callback.CallbackHelper;
import callback.ResponseCallback;

/**
 * Login form. The object returned by e1() must implement LoginListener, or onAttach throws, so
 * listener is non-null from attach until W1.
 */
public class LoginFragment extends BaseMainFragment implements View.OnClickListener {

    private PersianText usernameField;
    private PersianText passwordField;
    private PersianButton submitButton;
    private PersianTextView forgotPasswordText;
    private LoginListener listener;

    //region Helpers
    private void attemptLogin() {
        // validateInputs shows its own toasts, so nothing is sent when either field is empty.
        if (!validateInputs()) return;

        String username = usernameField.getText().toString();
        String password = passwordField.getText().toString();

        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onResponse(ApiResponse apiResponse) {
                onLoginResult(apiResponse);
            }

            @Override
            public void onError(Integer integer) {
                CallbackHelper.handleError(this, integer);

            }

            @Override
            public void onMessage(String s) {
            }
        };
        User.login(username, password, context, callback);
        // The button shows a sending label and ignores taps until onLoginResult restores both, so
        // repeated taps cannot send duplicate logins.
        submitButton.setText(r1(com.parse.R.string.in_sending));
        submitButton.setOnClickListener(null);
    }

    private void onLoginResult(ApiResponse response) {
        // When y1() is false the result is dropped and the button keeps its sending label with no
        // click listener.
        if (!y1()) return;

        submitButton.setText(r1(com.parse.R.string.login));
        submitButton.setOnClickListener(this);
        if (response.success) {
            if (L0() != null)
                ViewUtils.hideKeyboard(L0());
            listener.onLoginSuccess();
        } else {
            // Only the first error is shown. Any further errors in the list are ignored.
            ViewUtils.showToast(context, response.errors.get(0));
        }
    }

    private void bindViews() {
        usernameField = rootView.findViewById(com.parse.R.id.frg_login_txt_username);
        passwordField =  rootView.findViewById(com.parse.R.id.frg_login_txt_password);
        submitButton = rootView.findViewById(com.parse.R.id.frg_login_btn_submit);
        forgotPasswordText = rootView.findViewById(com.parse.R.id.forgetPass);
        submitButton.setOnClickListener(this);
        forgotPasswordText.setOnClickListener(this);
    }

    /**
     * Both checks run before returning, so empty username and password give two toasts. Only the
     * exact empty string fails, so whitespace-only input passes.
     */
    private boolean validateInputs() {
        boolean result = true;

        String username = usernameField.getText().toString();
        String password = passwordField.getText().toString();

        if (username.equalsIgnoreCase("")) {
            ViewUtils.showToast(context, r1(com.parse.R.string.error_no_username));
            result = false;
        }
        if (password.equalsIgnoreCase("")) {
            ViewUtils.showToast(context, r1(com.parse.R.string.error_no_password));
            result = false;
        }

        return result;
    }
    //endregion

    //region System Calls
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (e1() instanceof LoginListener) {
            listener = (LoginListener) e1();
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void W1() {
        super.W1();
        listener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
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
        // Only the submit button and the forgot-password text are routed. Clicks on other ids do
        // nothing.
        switch (view.getId()) {
            case com.parse.R.id.frg_login_btn_submit:
                attemptLogin();
                break;
            case com.parse.R.id.forgetPass:
                listener.onForgotPassword();
                break;
        }
    }
    //endregion
}
