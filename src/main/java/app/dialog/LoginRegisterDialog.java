/*
 * Hosts login and registration pages in a tabbed dialog and reacts to their outcomes. setupTabs
 * connects a ViewPager of child pages to a TabLayout, and those pages report back through the
 * LoginListener and RegisterListener methods here. A successful login refreshes several parts of
 * the host activity, which must be a MainActivity, and then closes the dialog. A forgotten
 * password or a completed registration hands off to that activity instead. Whenever the dialog is
 * dismissed, a result listener set by the caller receives a response marked successful.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.parse.R;

import app.callback.ResponseCallback;
import app.model.ApiResponse;
import app.model.User;
import app.util2.ViewUtils;
import app.main.MainActivity;
import app.adapter.LoginPagerAdapter;
import register.LoginFragment;
import register.RegisterFragment;

public class LoginRegisterDialog extends DialogFragment implements View.OnClickListener, LoginFragment.LoginListener,RegisterFragment.RegisterListener {

    private ViewPager viewPager;
    private LoginPagerAdapter pagerAdapter;

    private View rootView;
    /**
     * Taken from the activity in onCreate and used for toasts, inflation and the casts to
     * MainActivity.
     */
    private Context context;

    /**
     * Optional; it is notified only from onDismiss.
     */
    private ResponseCallback resultListener;



    /**
     * Each field is checked in turn, and the first null or empty one shows a toast and returns
     * without sending a request. Otherwise the loader overlay is shown and User.login is called,
     * whose result comes back through handleLoginResult.
     */
    private void login(String username, String password) {
        // equalsIgnoreCase("") only tests for emptiness, so input made of spaces passes.
        if (username == null || username.equalsIgnoreCase("")) {
            ViewUtils.showToast(context,getString(R.string.error_username_invalid));
            return;
        }
        if (password == null || password.equalsIgnoreCase("")) {
            ViewUtils.showToast(context,getString(R.string.error_password_invalid));
            return;
        }
        ResponseCallback responseCallback = new ResponseCallback() {
            @Override
            public void onResult(ApiResponse response) {
                handleLoginResult(response);
            }

            @Override
            public void onResponse(String errorMessage) {

            }
        };
        // The overlay stays up until handleLoginResult hides it.
        ViewUtils.showView(rootView, R.id.component_loader_container);
        User.login(username,password,
                context, responseCallback);
    }

    private void handleLoginResult(ApiResponse result) {
        // Drops results that arrive after the fragment is detached, since getString, getDialog and
        // getActivity need an attached fragment.
        if (!isAdded()) {
            return;
        }
        ViewUtils.hideView(rootView,R.id.component_loader_container);
        // Cancelling is turned back on here whatever the outcome.
        getDialog().setCancelable(true);
        getDialog().setCanceledOnTouchOutside(true);
        if (result.success) {
            ViewUtils.showToast(context,getString(R.string.alert_login_done));
            ((MainActivity)getActivity()).setupDrawer();
            ((MainActivity)getActivity()).setupDrawer();
            ((MainActivity)getActivity()).setupNotification();
            ((MainActivity)getActivity()).loadCompanyLogo();
            ((MainActivity)getActivity()).setupCart();
            // Only the success branch closes the dialog; after a failure it stays open with the
            // loader hidden.
            dismiss();
        }
        else
        {
            if (result.errors != null && result.errors.size() > 0) {
                for (String msg : result.errors)
                    ;
            }
        }
    }

    private void setupTabs() {
        // The child fragment manager makes the tab pages belong to this dialog fragment rather
        // than to the activity.
        pagerAdapter = new LoginPagerAdapter(getChildFragmentManager()
                , 1,getContext());

        TabLayout tabLayout = (TabLayout) rootView.findViewById(R.id.tab_layout);
        viewPager = (ViewPager) rootView.findViewById(R.id.pager);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        // This runs after setupWithViewPager has created the tabs, and it replaces each tab's
        // default view with one the adapter builds for that position.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null)
                tab.setCustomView(pagerAdapter.createTabView(i));
        }
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }


    /**
     * Must be set before the dialog is dismissed for the callback to fire.
     */
    public void setResultListener(ResponseCallback listener) {
        this.resultListener = listener;
    }

    @Override
    public void onClick(View v) {

        v.getId();
    }

    /**
     * Starts the login and then moves the pager to the first page, even when validation stopped
     * the request.
     */
    public void onLogin(String username, String password) {
        login(username,password);
        viewPager.setCurrentItem(0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflates with the context stored in onCreate, so onCreate must run before this.
        rootView = LayoutInflater.from(context).inflate(
                R.layout.dialog_login_register, container, false);
        // setupTabs looks up its views in rootView, so it must follow the inflation.
        setupTabs();
        // The loader overlay starts hidden and is shown only while a login request runs.
        ViewUtils.hideView(rootView, R.id.component_loader_container);
        // The window calls are guarded because getDialog() can be null when the fragment is not shown as
        // a dialog.
        if (getDialog() != null && getDialog().getWindow() != null) {

            getDialog().setCanceledOnTouchOutside(true);
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        }
        return rootView;
    }

    @Override
    public void onLoginSuccess() {
        // Same refresh sequence as the success branch of handleLoginResult, for a login completed
        // by the child page itself.
        ViewUtils.showToast(context,getString(R.string.alert_login_done));
        ((MainActivity)getActivity()).setupDrawer();
        ((MainActivity)getActivity()).setupDrawer();
        ((MainActivity)getActivity()).setupNotification();
        ((MainActivity)getActivity()).loadCompanyLogo();
        ((MainActivity)getActivity()).setupCart();
        dismiss();
    }

    @Override
    public void onForgotPassword() {
        ((MainActivity)context).showForgotPassword();
        dismiss();
    }

    @Override
    public void onRegisterAttempt(String user, String pass) {
    }

    // A registered mobile is activated on the main screen; the dialog closes.
    @Override
    public void onRegisterSuccess(String mobile) {
        ((MainActivity)context).showMobileActivation(mobile);
        dismiss();
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            // ADJUST_RESIZE lets the window shrink when the soft keyboard opens, so the input
            // fields stay reachable.
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The response passed on is always marked successful, whether or not a login took place
        // before the dismissal.
        super.onDismiss(dialog);
        if (resultListener != null) {
            ApiResponse response = new ApiResponse();
            response.success = true;
            resultListener.onResult(response);
        }
    }
}
