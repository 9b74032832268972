/*
 * Shows the payment summary, takes a discount code and starts the payment. All amounts and the pay
 * action belong to the parent fragment through PaymentListener. A discount code goes to the
 * server; its result is stored on the listener, and then the summary texts are rebuilt from the
 * listener's strings. That rebuild also runs on every resume, so the figures follow changes made
 * elsewhere in the cart.
 */
package cart2;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.fragment.BaseMainFragment;
import app.model.ApiResponse;
import app.model.Company;
import app.model.DiscountResult;

import app.util2.ViewUtils;

import com.talsatra.app.talsatra.core.component.persian.PersianButton;
import com.talsatra.app.talsatra.core.component.persian.PersianText;
import com.talsatra.app.talsatra.core.component.persian.PersianTextView;
import com.parse.R;

import app.callback.CallbackHelper;
import app.callback.ResponseCallback;

public class CartPaymentFragment extends BaseMainFragment {

    private PaymentListener listener;
    private PersianText discountCodeInput;
    private PersianTextView discountAmountText;
    private PersianTextView totalPaidText;
    private PersianTextView sendTypePriceText;
    private PersianTextView userPaymentAmountText;
    private PersianTextView userPaymentTaxText;

    /**
     * Does nothing while detached. An empty code gives a toast instead of a request. The code is
     * captured in a final local, so the result is linked to the exact text that was sent.
     */
    private void applyDiscountCode() {

        if (!isAdded())
            return;

        if (discountCodeInput.getText() == null)
            return;

        if (discountCodeInput.getText().toString().equals("")) {
            ViewUtils.showToast(requireContext(), getString(R.string.discount_code_can_not_null));
            return;
        }

        final String code = discountCodeInput.getText().toString();
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onResult(ApiResponse response) {
                onDiscountResult(response, code);
            }

            @Override
            public void onCode(Integer statusCode) {
                CallbackHelper.handleCode(this, statusCode);
            }

            @Override
            public void onResponse(String errorMessage) {
            }
        };
        DiscountResult.applyDiscountCode(requireContext(), code, callback);
    }

    private void onDiscountResult(ApiResponse response, String code) {
        // The response can arrive after detach; requireContext and getString would then throw, so
        // the method returns early.
        if (!isAdded())
            return;
        if (response.success) {
            DiscountResult result = (DiscountResult) response.result;
            discountAmountText.setText(ViewUtils.formatPriceDouble(requireContext(), (float) result.discountPrice, true));
            // On success the listener stores both the code and the amount. On failure only the
            // amount is set back to 0.
            if (listener != null) {
                listener.setDiscountCode(code);
                listener.setDiscountAmount(result.discountPrice);
            }
        } else {
            String msg;
            if (response.errors.size() > 0) {
                msg = response.errors.get(0);
            } else {
                msg = getString(R.string.code_is_not_valid);
            }
            ViewUtils.showToast(requireContext(), msg);
            if (listener != null) {
                listener.setDiscountAmount(0);
            }
        }

        // Runs after both branches and rewrites discountAmountText from the listener, replacing
        // the value formatted above.
        refreshPaymentDetails();
        ViewUtils.hideKeyboard(activity);
    }

    /**
     * Does nothing without a listener. When tax is turned off it hides the tax value, its title
     * and divider4, which it finds through getView(), so it needs the view to exist.
     */
    private void refreshPaymentDetails() {
        if (listener != null) {
            totalPaidText.setText(listener.getTotalPaidText());
            sendTypePriceText.setText(listener.getSendTypePriceText());
            userPaymentAmountText.setText(listener.getUserPaymentAmount());
            discountAmountText.setText(listener.getDiscountAmount());
            Company company = Company.loadCachedCompany(context);
            if (company.enableTax) {
                userPaymentTaxText.setText(listener.getUserPaymentTax());
            } else {
                userPaymentTaxText.setVisibility(View.GONE);
                getView().findViewById(R.id.paymentTaxTitleTxt).setVisibility(View.GONE);
                getView().findViewById(R.id.divider4).setVisibility(View.GONE);
            }
        }
    }

    public CartPaymentFragment() {
        // Required empty public constructor
    }

    private void bindViews(View view) {
        PersianButton payButton = view.findViewById(R.id.paymentBtn);
        PersianButton checkDiscountCodeButton = view.findViewById(R.id.checkDiscountCodeBtn);
        discountCodeInput = view.findViewById(R.id.discountCodeExt);
        discountAmountText = view.findViewById(R.id.discountAmountTxt);
        totalPaidText = view.findViewById(R.id.totalPaidTxt);
        sendTypePriceText = view.findViewById(R.id.sendTypePriceTxt);
        userPaymentAmountText = view.findViewById(R.id.userPaymentAmountTxt);
        userPaymentTaxText = view.findViewById(R.id.userPaymentTaxTxt);


        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.pay();
            }
        });

        checkDiscountCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyDiscountCode();
            }
        });

    }

    /**
     * Only a parent fragment that implements PaymentListener is accepted; any other host throws
     * when attaching.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (getParentFragment() instanceof PaymentListener) {
            listener = (PaymentListener) getParentFragment();
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view
                = inflater.inflate(R.layout.fragment_frg_cart_payment, container, false);
        bindViews(view);
        return view;
    }


    /**
     * The listener is cleared so discount results that arrive late skip the listener calls.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * Rebuilding on each resume picks up totals that the parent changed while this page was not
     * shown.
     */
    @Override
    public void onResume() {
        super.onResume();
        refreshPaymentDetails();
    }

    /**
     * Implemented by the parent fragment. The getters return text ready to display, and pay()
     * starts the payment.
     */
    public interface PaymentListener {
        void setDiscountCode(String code);

        void pay();
        String getDiscountAmount();

        void setDiscountAmount(double discountAmount);
        String getTotalPaidText();

        String getSendTypePriceText();

        String getUserPaymentAmount();

        String getUserPaymentTax();
    }
}
