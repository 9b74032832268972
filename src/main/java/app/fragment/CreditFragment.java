/*
 * Shows the user's credit figures, loaded from the account info request on creation and again on
 * each pull-to-refresh. The response goes to onCreditLoaded, which stores it in the credit field
 * and renders it through showCredit. The add-credit button asks the activity to open the charge
 * screen.
 */
package app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.talsatra.app.talsatra.core.component.persian.PersianTextView;
import com.parse.R;

import app.callback.CallbackHelper;
import app.callback.ResponseCallback;
import app.model.ApiResponse;
import app.model.CreditInfo;
import app.model.User;
import app.util2.ViewUtils;

public class CreditFragment extends BaseMainFragment implements View.OnClickListener {
    /**
     * Holds the last successfully loaded credit info. It stays null until the first successful
     * response, and showCredit does nothing while it is null.
     */
    private CreditInfo credit;
    private SwipeRefreshLayout swipeRefresh;
    private PersianTextView creditText;
    private PersianTextView dateText;
    private PersianTextView remainedText;
    private PersianTextView usableText;
    private PersianTextView mangerCreditText;

    private void showCredit() {
        if (credit == null)
            return;

        dateText.setText(credit.expireDatePersian);
        // Each amount is cast to float before formatting, which can lose precision on very large
        // values.
        creditText.setText(ViewUtils.formatPrice(context, (float) credit.credit, true));
        remainedText.setText(ViewUtils.formatPrice(context, (float) credit.remained, true));
        usableText.setText(ViewUtils.formatPrice(context, (float) credit.usable, true));
        mangerCreditText.setText(ViewUtils.formatPrice(context, (float) credit.usable, true));
    }

    private void loadCredit() {
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onResponse(String message) {

            }

            @Override
            public void onResult(ApiResponse result) {
                CreditFragment.this.onCreditLoaded(result);
            }

            @Override
            public void onCode(Integer attempt) {
                CallbackHelper.handleCode(this, attempt);
            }
        };

        User.fetchAccountInfo(context, callback);
    }

    private void onCreditLoaded(ApiResponse result) {
        if (!isAdded())
            return;

        // The loader and the refresh spinner are cleared before the success check, so a failed
        // load also ends both indicators.
        ViewUtils.hideView(rootView, R.id.component_loader_container);
        swipeRefresh.setRefreshing(false);

        // A failed response returns without any message. Any exception in this block, such as a
        // ClassCastException when the result is not a CreditInfo, is shown as a toast with its
        // message.
        try {
            if (!result.success)
                return;

            credit = (CreditInfo) result.result;
            showCredit();
        } catch (Exception ex) {
            ViewUtils.showToast(context, ex.getMessage());
        }
    }

    private void initViews() {
        swipeRefresh = rootView.findViewById(R.id.frg_credit_swipe_refresh);
        creditText = rootView.findViewById(R.id.frg_credit_txt_credit);
        dateText = rootView.findViewById(R.id.frg_credit_txt_date);
        remainedText = rootView.findViewById(R.id.frg_credit_txt_remained);
        usableText = rootView.findViewById(R.id.frg_credit_txt_usable);
        Button btnAddCredit = rootView.findViewById(R.id.addCreditBtn);
        mangerCreditText = rootView.findViewById(R.id.frg_credit_txt_manger_credit);

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh shows the full loader as well as the swipe spinner, and onCreditLoaded
                // hides both.
                ViewUtils.showView(rootView, R.id.component_loader_container);
                loadCredit();
            }
        });

        btnAddCredit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.showCharge();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates with the stored activity context, then binds views before the first load so
        // that onCreditLoaded finds its views set.
        rootView = LayoutInflater.from(context).inflate(R.layout.frg_credit, container, false);
        activity.setToolbarTitle(getString(R.string.credit));
        initViews();
        loadCredit();

        return rootView;
    }

    @Override
    public void onClick(View v) {

    }
}
