/*
 * Collects an activation code for a mobile number and submits it through User.activateMobile.
 * onCreateView inflates the layout and bindViews wires the submit button to onClick, which runs
 * attemptActivation. The request takes the number stored by setMobile and disables the button
 * until onActivationResult restores it. On success the host activity refreshes its drawer, logo,
 * notification and toolbar, then the parent fragment is told through
 * ActivationListener.onActivated; on failure a toast shows the first error.
 */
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
import app.callback.CallbackHelper;
import app.callback.ResponseCallback;

public class ActivationFragment extends BaseMainFragment implements View.OnClickListener {

    private PersianText codeField;
    private PersianButton submitButton;
    /**
     * Stays null until setMobile is called, and whatever it holds at submit time is sent.
     */
    private String mobile;
    /**
     * Set from the parent fragment in onAttach and cleared in onDetach.
     */
    private ActivationListener listener;

    //region Helpers
    private void attemptActivation() {
        // An empty code shows a toast and sends no request.
        if (!validateCode()) return;

        String code = codeField.getText().toString();
        // onResult forwards to onActivationResult, onCode defers to CallbackHelper, and raw string
        // responses are ignored.
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onResult(ApiResponse apiResponse) {
                onActivationResult(apiResponse);
            }

            @Override
            public void onCode(Integer integer) {
                CallbackHelper.handleCode(this, integer);
            }

            @Override
            public void onResponse(String s) {
            }
        };
        User.activateMobile(mobile, code, context, callback);
        // Removing the click listener after the request is sent stops repeated taps from sending
        // more requests until onActivationResult reattaches it.
        submitButton.setText(getString(com.parse.R.string.in_sending));
        submitButton.setOnClickListener(null);
    }

    private void onActivationResult(ApiResponse response) {
        // When isAdded() is false the result is dropped and the button stays in its sending state.
        if (!isAdded()) return;

        submitButton.setText(getString(com.parse.R.string.activation));
        submitButton.setOnClickListener(this);
        // On failure only response.errors.get(0) is shown as a toast.
        if (response.success) {
            ViewUtils.showToast(context, getString(com.parse.R.string.alert_activation_done));
            // Refresh the host activity for the newly activated account
            activity.setupDrawer();
            activity.setupDrawer();
            activity.loadCompanyLogo();
            activity.setupNotification();
            activity.setupToolbar();
            // The isAdded() check above means onAttach has run and onDetach has not, so listener
            // is non-null here.
            listener.onActivated();
        } else
            ViewUtils.showToast(context, response.errors.get(0));
    }

    private void bindViews() {
        codeField =  rootView.findViewById(com.parse.R.id.frg_mobile_activation_txt_code);
        submitButton = rootView.findViewById(com.parse.R.id.frg_mobile_actiovation_btn_submit);
        submitButton.setOnClickListener(this);
    }

    /**
     * Only the exact empty string fails; for example "   " passes and is sent as the code.
     */
    private boolean validateCode() {
        boolean result = true;
        String code = codeField.getText().toString();

        if (code.equalsIgnoreCase("")) {
            ViewUtils.showToast(context, getString(com.parse.R.string.error_no_activation_code));
            result = false;
        }

        return result;
    }
    //endregion

    //region System Calls
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only the parent fragment is checked, not the activity, so attaching under any other
        // parent throws a RuntimeException.
        if (getParentFragment() instanceof ActivationListener) {
            listener = (ActivationListener) getParentFragment();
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
        // The view is inflated from the context field with attachToRoot false, because the
        // fragment manager adds the returned view to container itself.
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
        // Only the submit button id is handled; clicks from any other view do nothing.
        switch (view.getId()) {
            case com.parse.R.id.frg_mobile_actiovation_btn_submit:
                attemptActivation();
                break;
        }
    }

    /**
     * Call this before the user submits, otherwise the request carries a null mobile.
     */
    public void setMobile(String mobile) {
        this.mobile = mobile;
    }
    //endregion
}
