/*
 * Confirms a mobile number with a code. The user types the code, or an SMS received between
 * onStart and onStop fills it in. submitActivationCode then sends it, together with the number
 * given to setMobile, to User.activateMobile. While the request runs, the button shows a sending
 * label and has no click listener, which blocks repeat submits; handleActivationResult restores
 * both. On success the drawer and logo are set up, all fragments are popped and the main screen is
 * shown, and on failure the first server error is toasted.
 */
package app.password;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.talsatra.app.talsatra.core.component.persian.PersianButton;
import com.talsatra.app.talsatra.core.component.persian.PersianText;
import com.parse.R;

import app.fragment.BaseMainFragment;
import app.model.ApiResponse;
import app.model.User;
import app.callback.ResponseCallback;
import app.sms.SmsCodeListener;
import app.sms.SmsCodeReceiver;
import app.util2.ViewUtils;

public class MobileActivationFragment extends BaseMainFragment implements View.OnClickListener {

    private PersianText codeText;
    private PersianButton activateButton;
    private SmsCodeReceiver smsReceiver;

    /**
     * The number to activate; it stays null unless setMobile is called before submitting.
     */
    private String mobile;

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public MobileActivationFragment() {
        // Required empty public constructor
    }

    private void submitActivationCode() {

        if (!validateCode()) {
            return;
        }
        // validateCode has already rejected empty or null text, so this code is non-empty.
        String code = codeText.getText() != null ? codeText.getText().toString() : "";


        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onResult(ApiResponse result) {
                handleActivationResult(result);
            }

            @Override
            public void onResponse(String response) {

            }
        };

        User.activateMobile(mobile, code, context,
                callback);
        activateButton.setText(getString(R.string.in_sending));
        // Removing the listener is what stops a second submission until the result comes back.
        activateButton.setOnClickListener(null);
    }

    private void handleActivationResult(ApiResponse result) {

        // When isAdded() is false the button keeps its sending state and no listener, and the success
        // navigation is skipped too.
        if(!isAdded())
            return;
        activateButton.setText(getString(R.string.activation));
        // Re-attaches this fragment as the listener, undoing the removal in submitActivationCode.
        activateButton.setOnClickListener(this);

        if (result.success)
        {
            ViewUtils.showToast(context, getString(R.string.alert_activation_done));
            activity.setupDrawer();
            activity.setupDrawer();
            activity.loadCompanyLogo();
            // The fragment stack is emptied before the main screen is shown.
            activity.popAllFragments();
            activity.showMain();
        }
        else {
            ViewUtils.showToast(context, result.errors.get(0));
        }
    }

    /**
     * Bind layout view to java object
     */
    private void bindViews() {
        // Reads rootView, which onCreateView assigns just before calling this.
        codeText = rootView.findViewById(R.id.frg_mobile_activation_txt_code);
        activateButton = rootView.findViewById(R.id.frg_mobile_actiovation_btn_submit);
        activateButton.setOnClickListener(this);
    }

    /**
     * Validate user input activation code
     *
     * @return true if validation passed otherwise error and return false.
     */
    private boolean validateCode() {
        String code = codeText.getText() != null ? codeText.getText().toString() : "";
        // Comparing with "" matches only empty text, so a code made of spaces passes.
        if (code.equalsIgnoreCase("")) {
            ViewUtils.showToast(context, getString(R.string.error_no_activation_code));
            return false;
        }
        return true;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        smsReceiver = new SmsCodeReceiver(getActivity(), new SmsCodeListener<String>() {
            @Override
            public void onReceive(String event) {
                // Strip the SMS prefix to keep only the code
                event = event.replace("کد اعتبارسنجی شما: ","");
                if(codeText!=null)
                    codeText.setText(event);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = LayoutInflater.from(context).inflate(R.layout.frg_mobile_activation, container, false);
        activity.setToolbarTitle(getString(R.string.activation));
        bindViews();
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
    public void onClick(View view) {
        // Only the submit button's id is handled; clicks from any other view do nothing.
        switch (view.getId()) {
            case R.id.frg_mobile_actiovation_btn_submit:
                submitActivationCode();
                break;
        }
    }
}
