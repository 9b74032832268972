/*
 * Screen for adding account credit through a payment gateway. On creation it fetches the available
 * gateways into a spinner. Pressing submit parses the typed amount, requires a selected gateway,
 * then sends a payment request and disables the button until the result arrives. A successful
 * result opens a gateway page in the browser. A failed result shows each error as a toast and
 * restores the button.
 */
package app.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import com.talsatra.app.talsatra.core.component.persian.PersianButton;
import com.talsatra.app.talsatra.core.component.persian.PersianText;
import com.parse.R;

import app.adapter.SpinnerItemAdapter;
import app.callback.CallbackHelper;
import app.callback.ResponseCallback;
import app.model.ApiResponse;
import app.model.PaymentGateway;
import app.model.SpinnerItem;
import app.model.User;
import app.util2.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class ChargeFragment extends BaseMainFragment implements View.OnClickListener {
    private Spinner bankSpinner;
    private PersianText amountInput;
    private PersianButton submitButton;

    private void loadBanks() {
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onResponse(String message) {

            }

            @Override
            public void onResult(ApiResponse result) {
                ChargeFragment.this.onBanksLoaded(result);
            }

            @Override
            public void onCode(Integer attempt) {
                CallbackHelper.handleCode(this, attempt);
            }
        };

        PaymentGateway.fetchAll(context, callback);
    }

    /**
     * Restores the button label and click listener in every case after the isAdded check, undoing
     * the lock set in submitCharge.
     */
    private void onChargeResult(ApiResponse result) {
        if (!isAdded())
            return;

        submitButton.setText(getString(R.string.charge));
        submitButton.setOnClickListener(this);

        if (result.success) {
            // The returned result is appended as the id query parameter of a fixed gateway page,
            // which opens through an ACTION_VIEW intent.
            String url = "https://core.shop.example/frontend/web/bank?id=" + result.result;
            Intent browserIntent = new Intent(Intent.ACTION_VIEW);
            browserIntent.setData(Uri.parse(url));
            context.startActivity(browserIntent);
        } else {
            if (result.errors != null && result.errors.size() > 0) {
                for (String error : result.errors) {
                    ViewUtils.showToast(context, error);
                }
            }
        }
    }

    private void onBanksLoaded(ApiResponse result) {
        if (!isAdded())
            return;

        ViewUtils.hideView(rootView, R.id.component_loader_container);
        if (result.success) {
            List<PaymentGateway> gates = (List<PaymentGateway>) result.result;
            // A null or empty gateway list leaves the spinner with no adapter, so getSelectedItem
            // returns null and submitCharge shows the cannot-charge toast.
            if (gates == null || gates.size() == 0) {
                return;
            }

            List<SpinnerItem> bankList = new ArrayList<>();
            for (PaymentGateway gate : gates) {
                SpinnerItem spinnerItem = new SpinnerItem();
                spinnerItem.id = gate.id;
                // Title and label both fall back to the type name from PaymentGateway.typeName
                // when the gateway title is null or empty.
                spinnerItem.title = gate.title == null || gate.title.equals("") ? PaymentGateway.typeName(gate.type, context) : gate.title;
                spinnerItem.label = gate.title == null || gate.title.equals("") ? PaymentGateway.typeName(gate.type, context) : gate.title;
                bankList.add(spinnerItem);
            }

            SpinnerItemAdapter dataAdapter = new SpinnerItemAdapter(context, bankList);
            bankSpinner.setAdapter(dataAdapter);
        } else {
            if (result.errors != null && result.errors.size() > 0) {
                for (String error : result.errors) {
                    ViewUtils.showToast(context, error);
                }
            }
        }
    }

    private void initViews() {
        bankSpinner = rootView.findViewById(R.id.frg_charge_spinner_banks);
        amountInput = rootView.findViewById(R.id.frg_charge_txt_amount);
        submitButton = rootView.findViewById(R.id.frg_charge_btn_submit);
        submitButton.setOnClickListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = LayoutInflater.from(context).inflate(R.layout.frg_charge, container, false);
        activity.setToolbarTitle(getString(R.string.charge));
        initViews();
        loadBanks();

        return rootView;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.frg_charge_btn_submit){
            submitCharge();
        }
    }

    private void submitCharge() {
        // Empty input leads to a parse failure below.
        String strAmount = amountInput.getText() != null ? amountInput.getText().toString() : "";
        double amount = 0;
        try {
            // Any text that parseDouble rejects, including empty input, returns without any
            // message. For example, "1500" parses to 1500.0, but "abc" exits silently.
            amount = Double.parseDouble(strAmount);
        } catch (Exception ex) {
            return;
        }

        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onResponse(String message) {

            }

            @Override
            public void onResult(ApiResponse result) {
                ChargeFragment.this.onChargeResult(result);
            }

            @Override
            public void onCode(Integer attempt) {
                CallbackHelper.handleCode(this, attempt);
            }
        };

        // This check runs after parsing, so a bad amount returns before the gateway check is
        // reached.
        if (bankSpinner.getSelectedItem() == null) {
            ViewUtils.showToast(context, getString(R.string.canNotChargeString));
            return;
        }

        // The cast holds because the spinner's adapter is built only from SpinnerItem objects.
        int bankId = ((SpinnerItem) bankSpinner.getSelectedItem()).id;
        submitButton.setText(getString(R.string.in_sending));
        // Removing the listener blocks repeat submissions while the request is pending.
        // onChargeResult reattaches it.
        submitButton.setOnClickListener(null);
        User.requestPayment(amount, bankId, context, callback);
    }
}
