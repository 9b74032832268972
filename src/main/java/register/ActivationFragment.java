package register;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talsatra.app.talsatra.core.component.persian.PersianButton;
import com.talsatra.app.talsatra.core.component.persian.PersianText;

import app.fragment.BaseMainFragment;
import app.model.ApiResponse;
import app.model.User;
import app.util2.ViewUtils;
import callback.CallbackHelper;
import callback.ResponseCallback;

/**
 * Activation-code form. setMobile must be called before submitting, because mobile is sent
 * unchanged alongside the typed code.
 */
public class ActivationFragment extends BaseMainFragment implements View.OnClickListener {

    private PersianText codeField;
    private PersianButton submitButton;
    private String mobile;
    private ActivationListener listener;

    //region Helpers
    private void attemptActivation() {
        // Nothing is sent when the code field is empty. validateCode has already shown the toast.
        if (!validateCode()) return;

        String code = codeField.getText().toString();
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onResponse(ApiResponse apiResponse) {
                onActivationResult(apiResponse);
            }

            @Override
            public void onError(Integer integer) {
                CallbackHelper.handleError(this, integer);
            }

            @Override
            public void onMessage(String s) {
            }
        };
        User.activateMobile(mobile, code, context, callback);
        // The button is relabelled and stops taking clicks while the request is in flight, which
        // prevents duplicate submissions. onActivationResult re-enables it.
        submitButton.setText(r1(com.parse.R.string.in_sending));
        submitButton.setOnClickListener(null);
    }

    private void onActivationResult(ApiResponse response) {
        // When y1() is false the result is dropped and the button stays in its sending state.
        if (!y1()) return;

        submitButton.setText(r1(com.parse.R.string.activation));
        submitButton.setOnClickListener(this);
        if (response.success) {
            ViewUtils.showToast(context, r1(com.parse.R.string.alert_activation_done));
            // Refresh the host activity for the newly activated account
            activity.refreshUserInfo();
            activity.refreshMenu();
            activity.refreshHeader();
            activity.refreshBadges();
            activity.refreshToolbar();
            // The listener is notified last, after every host refresh has run.
            listener.onActivated();
        } else
            ViewUtils.showToast(context, response.errors.get(0));
    }

    private void bindViews() {
        codeField =  rootView.findViewById(com.parse.R.id.frg_mobile_activation_txt_code);
        submitButton = rootView.findViewById(com.parse.R.id.frg_mobile_actiovation_btn_submit);
        submitButton.setOnClickListener(this);
    }

    private boolean validateCode() {
        boolean result = true;
        String code = codeField.getText().toString();

        // Only the exact empty string fails. Whitespace-only codes pass through to the request.
        if (code.equalsIgnoreCase("")) {
            ViewUtils.showToast(context, r1(com.parse.R.string.error_no_activation_code));
            result = false;
        }

        return result;
    }
    //endregion

    //region System Calls
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (e1() instanceof ActivationListener) {
            listener = (ActivationListener) e1();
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
        rootView = LayoutInflater.from(context).inflate(com.parse.R.layout.frg_mobile_activation, container, false);
        bindViews();

        return rootView;
    }

    //endregion

    //region Interfaces
    public interface ActivationListener {
        void onActivated();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case com.parse.R.id.frg_mobile_actiovation_btn_submit:
                attemptActivation();
                break;
        }
    }

    /**
     * The host calls this before handing the fragment over. Without it mobile stays null.
     */
    public void setMobile(String mobile) {
        this.mobile = mobile;
    }
    //endregion
}
