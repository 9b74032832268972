/*
 * Shows up to three amount rows and a spinner of payment gateways, then reports the chosen gateway
 * id to the parent fragment. newInstance stores the three amount strings as arguments, onCreate
 * reads them back, and onCreateView binds the views, fills or hides each amount row, then starts
 * loadBankModules. The gateway list arrives through a ResponseCallback that hands it to
 * handleModulesResult, which builds SpinnerItem entries and sets the spinner's adapter. Pressing
 * the payment button passes the selected item's id to the listener captured in onAttach and closes
 * the dialog.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Spinner;

import androidx.fragment.app.DialogFragment;

import com.talsatra.app.talsatra.core.component.persian.PersianButton;
import com.talsatra.app.talsatra.core.component.persian.PersianTextView;
import com.parse.R;

import app.callback.CallbackHelper;
import app.callback.ResponseCallback;
import app.model.ApiResponse;
import app.model.PaymentGateway;
import app.model.SpinnerItem;
import app.util2.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import app.adapter.SpinnerItemAdapter;

/**
 * Must be shown through a parent fragment's child fragment manager, because onAttach looks only at
 * the parent fragment for the listener.
 */
public class BankPaymentDialog extends DialogFragment {
    /**
     * Argument keys for the total paid, the user credit and the user payment strings, in that
     * order; newInstance and onCreate must use the same key for each value.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String ARG_PARAM3 = "param3";

    /**
     * A null amount hides its value, its title and, for the first two rows, its divider in
     * bindViews, instead of showing empty text.
     */
    private String totalPaidAmount;
    private String userCreditAmount;
    private String userPaymentAmount;
    /**
     * Set in onAttach and cleared in onDetach; the payment button does nothing while it is null.
     */
    private OnBankSelectedListener bankSelectedListener;
    private Spinner bankModulesSpinner;
    private PersianButton onlinePaymentButton;
    private PersianTextView totalPaidView;
    private PersianTextView userCreditView;
    private PersianTextView userPaymentView;
    private PersianTextView totalPaymentTitleView;
    private PersianTextView currentCreditTitleView;
    private PersianTextView paymentAmountTitleView;
    private View divider2;
    private View divider3;

    /**
     * Implemented by the parent fragment; receives the id of the SpinnerItem selected when the
     * payment button is pressed.
     */
    public interface OnBankSelectedListener {
        void onBankSelected(int bankModuleId);
    }

    /**
     * Requests every gateway through PaymentGateway.fetchAll and routes the result into
     * handleModulesResult; responses that carry only a code go to CallbackHelper.handleCode, and
     * message-only responses change nothing.
     */
    private void loadBankModules() {
        final ResponseCallback moduleCallback = new ResponseCallback() {

            @Override
            public void onResult(ApiResponse apiResult) {
                handleModulesResult(apiResult);
            }

            @Override
            public void onCode(Integer code) {
                CallbackHelper.handleCode(this, code);
            }

            @Override
            public void onResponse(String message) {

            }
        };

        // Called from onCreateView after bindViews, so bankModulesSpinner is already set when the
        // result is handled.
        PaymentGateway.fetchAll(getContext(), moduleCallback);
    }

    /**
     * Any of the three amounts may be null; the matching row is then hidden.
     */
    public static BankPaymentDialog newInstance(String paidAmount, String userCredit, String userPayment) {
        BankPaymentDialog fragment = new BankPaymentDialog();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, paidAmount);
        args.putString(ARG_PARAM2, userCredit);
        args.putString(ARG_PARAM3, userPayment);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * On success the result is cast to a list of PaymentGateway; a null or empty list leaves the
     * spinner without an adapter, so the payment button then finds no selected item.
     */
    private void handleModulesResult(ApiResponse apiResult) {
        // Drops the result when the isAdded() check fails, so a late response is not applied to the
        // views.
        if (!isAdded())
            return;

        if (apiResult.success) {
            final List<PaymentGateway> paymentGateways = (List<PaymentGateway>) apiResult.result;
            if (paymentGateways == null || paymentGateways.size() == 0)
                return;

            // One SpinnerItem per gateway, in the order of the returned list.
            List<SpinnerItem> items = new ArrayList<>();

            for (PaymentGateway gateway : paymentGateways) {
                final SpinnerItem item = new SpinnerItem();
                // This id is the value onBankSelected later receives.
                item.id = gateway.id;
                // A blank title falls back to a name derived from the gateway type; the shown label uses
                // the same rule.
                item.title = (gateway.title != null && !gateway.title.equals("")) ? gateway.title : PaymentGateway.typeName(gateway.type, getContext());
                item.label = (gateway.title != null && !gateway.title.equals("")) ? gateway.title : PaymentGateway.typeName(gateway.type, getContext());

                items.add(item);
            }

            final SpinnerItemAdapter spinnerItemAdapter = new SpinnerItemAdapter(getContext(), items);

            bankModulesSpinner.setAdapter(spinnerItemAdapter);

        } else {

            // On failure each error string is shown as its own toast; a null or empty error list
            // shows nothing.
            if (apiResult.errors != null && apiResult.errors.size() > 0) {
                for (String error : apiResult.errors)
                    ViewUtils.showToast(getContext(), error);
            }
        }
    }

    /**
     * Must run after onCreate has read the arguments, since each row's visibility is decided from
     * the amount fields.
     */
    private void bindViews(View rootView) {
        bankModulesSpinner = (Spinner) rootView.findViewById(R.id.bankModulesSpinner);
        onlinePaymentButton = (PersianButton) rootView.findViewById(R.id.onlinePaymentBtn);

        totalPaidView = (PersianTextView) rootView.findViewById(R.id.totalPaidTxt);
        userCreditView = (PersianTextView) rootView.findViewById(R.id.userCreditTxt);
        userPaymentView = (PersianTextView) rootView.findViewById(R.id.userPaymentTxt);

        totalPaymentTitleView = (PersianTextView) rootView.findViewById(R.id.totalPaymentTitleTxt);
        currentCreditTitleView = (PersianTextView) rootView.findViewById(R.id.currentCreditTitleTxt);
        paymentAmountTitleView = (PersianTextView) rootView.findViewById(R.id.paymentAmountTitleTxt);
        divider2 = rootView.findViewById(R.id.divider2);
        divider3 = rootView.findViewById(R.id.divider3);

        // The click is ignored when no listener is attached; with a listener, a selected item is
        // reported and the dialog closes, otherwise a toast tells the user no gateway is chosen
        // and the dialog stays open.
        onlinePaymentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bankSelectedListener != null) {
                    // getSelectedItem gives null while the spinner has no adapter or no items, for
                    // example before the gateway list arrives or after an empty list.
                    if (((SpinnerItem) bankModulesSpinner.getSelectedItem()) != null) {
                        int paymentModuleId = (((SpinnerItem) bankModulesSpinner.getSelectedItem()).id);
                        bankSelectedListener.onBankSelected(paymentModuleId);
                        // dismiss follows the callback, so the listener runs while the dialog is
                        // still attached.
                        dismiss();
                    } else {
                        ViewUtils.showToast(getContext(), "درگاه پرداختی انتخاب نشده است.");
                    }
                }
            }
        });

        // Each row is filled or hidden on its own; for example, with only the credit null, the
        // total and payment rows show while the credit value, its title and divider3 go. The
        // payment row has no divider to hide.
        if (totalPaidAmount != null)
            totalPaidView.setText(totalPaidAmount);
        else {
            totalPaidView.setVisibility(View.GONE);
            divider2.setVisibility(View.GONE);
            totalPaymentTitleView.setVisibility(View.GONE);
        }

        if (userCreditAmount != null)
            userCreditView.setText(userCreditAmount);
        else {
            userCreditView.setVisibility(View.GONE);
            currentCreditTitleView.setVisibility(View.GONE);
            divider3.setVisibility(View.GONE);
        }

        if (userPaymentAmount != null)
            userPaymentView.setText(userPaymentAmount);
        else {
            userPaymentView.setVisibility(View.GONE);
            paymentAmountTitleView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host is taken from getParentFragment(), not from the context, and must implement
        // OnBankSelectedListener or attaching fails at once.
        if (getParentFragment() instanceof OnBankSelectedListener) {
            bankSelectedListener = (OnBankSelectedListener) getParentFragment();
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the amounts stay null and all three rows are hidden.
        if (getArguments() != null) {
            totalPaidAmount = getArguments().getString(ARG_PARAM1);
            userCreditAmount = getArguments().getString(ARG_PARAM2);
            userPaymentAmount = getArguments().getString(ARG_PARAM3);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflated with attachToRoot false; the DialogFragment places the view in its own window.
        View view = inflater.inflate(R.layout.fragment_bank_dialog, container, false);

        bindViews(view);

        loadBankModules();

        // The title feature has to be requested before the window's content is set, which is why
        // the window is configured here in onCreateView and not later.
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().setCanceledOnTouchOutside(true);
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        }
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the parent fragment reference stops a later click from calling a detached host.
        bankSelectedListener = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs each time the dialog starts, stretching the window to full width with height fitted
        // to its content.
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }
}
