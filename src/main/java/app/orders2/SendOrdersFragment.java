/*
 * Drives sending of ready orders through a pager that starts on page 1, with a submit button that
 * first moves to page 0 and submits from there. It owns the checked-order array: child fragments
 * reach it through OrderSelectionHolder, and the CartAddressFragment.AddressListener callbacks set
 * the address and send type. Submitting posts the selection with Order.submitCartItems. The result
 * either reports the order created and returns to page 1, or carries a price that opens a bank
 * dialog. The chosen bank then goes with the stored id to Shipment.submitCartToBank, and success
 * opens a payment address with an ACTION_VIEW intent.
 */
package app.orders2;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talsatra.app.talsatra.core.component.persian.PersianButton;
import com.talsatra.app.talsatra.core.component.widget.CustomSwipeViewPager;
import com.parse.R;

import app.adapter.DetailPagerAdapter;
import app.dialog.BankPaymentDialog;
import app.fragment.BaseMainFragment;
import app.fragment.Validatable;
import app.model.ApiResponse;
import app.model.Order;
import app.model.PriceItem;
import app.model.Shipment;

import app.util2.ViewUtils;
import cart2.CartAddressFragment;
import e1.CornerType;
import app.callback.ResponseCallback;

public class SendOrdersFragment extends BaseMainFragment
        implements CartAddressFragment.AddressListener,
        SendOrdersStateFragment.OrderSelectionHolder, BankPaymentDialog.OnBankSelectedListener,
        Validatable {
    // Fields
    private int pageIndex;
    /**
     * Id from the PriceItem of a send result that needs payment; onBankSelected later sends it
     * together with the chosen bank's id.
     */
    private int bankId;
    /**
     * -1 means not chosen yet; validateSelection blocks submitting until the listener callbacks
     * have set both.
     */
    private int addressId = -1, sendTypeId = -1;
    /**
     * Keyed by group position; unchecking stores false instead of removing the key.
     * getSelectedItems hands out this same instance, so it must be cleared in place, never
     * replaced.
     */
    private SparseBooleanArray selectedItems = new SparseBooleanArray();

    // Controls
    private PersianButton submitButton;
    private CustomSwipeViewPager viewPager;
    private DetailPagerAdapter pagerAdapter;

    public static SendOrdersFragment newInstance(int pageIndex) {
        SendOrdersFragment fragment = new SendOrdersFragment();
        Bundle args = new Bundle();
        args.putInt("page", pageIndex);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * On success, marks a payment as pending on the activity, then launches the payment address
     * built from response.result; a failure only toasts its errors.
     */
    private void onPaymentResult(ApiResponse response) {
        if(!isAdded()) return;
        if (response.success) {
            activity.setPaymentPending(true);
            String webPageAddress = String.format("https://core.payments.example/frontend/web/bank?id=%s",
                    response.result);
            Intent callIntent = new Intent(Intent.ACTION_VIEW);
            callIntent.setData(Uri.parse(webPageAddress));
            context.startActivity(callIntent);
        } else {
            if (response.errors != null && response.errors.size() > 0)
                for (String error : response.errors) {
                    ViewUtils.showToast(getContext(), error);
                }
        }
    }

    private void onSendOrderResult(ApiResponse response) {
        if(!isAdded()) return;
        // Button text and loader are restored before the success check, undoing what submitOrder
        // set, whatever the outcome.
        submitButton.setText(getString(R.string.sendCartString));

        ViewUtils.hideView(rootView, R.id.component_loader_container);
        if (response.success) {
            // A resultCount of 200 is handled as the order created outright: the pager returns to
            // page 1, the adapter filter is set to 1 and the selection is emptied. Any other count
            // on success expects a price to pay.
            if (response.resultCount == 200) {
                viewPager.setCurrentItem(1);
                ViewUtils.showToast(getContext(), getString(R.string.sendCardCreatedSuccessfully));
                pagerAdapter.applyFilter(1);
                // The selection is cleared in place so child lists built earlier, which hold the
                // same array, see it emptied too.
                selectedItems.clear();
            } else {
                // A success without a result cannot be paid, so only a failure toast appears.
                if(response.result == null) {
                    ViewUtils.showToast(getContext(), getString(R.string.sendCardFailedString));
                    return;
                }
                PriceItem sendOrderResult = (PriceItem) response.result;
                // Kept in the field because onBankSelected runs later, from the dialog callback.
                bankId = sendOrderResult.id;

                // The dialog shows the formatted price; the bank picked there comes back through
                // onBankSelected.
                BankPaymentDialog.newInstance(null, null,
                        ViewUtils.formatPriceDouble(getContext(), sendOrderResult.price, true))
                        .show(getChildFragmentManager(), "cart_bank_dialog");
            }
        } else {
            if (response.errors != null && response.errors.size() > 0) {
                for (String error : response.errors) {
                    ViewUtils.showToast(getContext(), error);
                }
            }
        }
    }

    /**
     * The address is checked before the send type, so with neither chosen only the address toast
     * appears.
     */
    private boolean validateSelection() {
        if(addressId == -1) {
            ViewUtils.showToast(getContext(), getString(R.string.addressNotSelectedString));
            return false;
        } else if(sendTypeId == -1) {
            ViewUtils.showToast(getContext(), getString(R.string.sendTypeNotSelectedString));
            return false;
        }
        return true;
    }

    /**
     * Called from onResume, so on every resume the pager adapter and click listener are rebuilt
     * and the pager goes back to page 1.
     */
    private void setupViews(View rootView) {
        viewPager = (CustomSwipeViewPager) rootView.findViewById(R.id.viewPagerFragment);
        submitButton = (PersianButton) rootView.findViewById(R.id.submitSendOrderBtn);

        pagerAdapter = new DetailPagerAdapter(getChildFragmentManager(),1, pageIndex);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(1);
        viewPager.setAllowedSwipeDirection(CornerType.right);
        viewPager.setOffscreenPageLimit(2);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing checked only a toast is shown. On page 1 a press just moves to page
                // 0, and a press on any other page submits: press once on page 1 to reach 0, press
                // again to send.
                if(hasSelectedItems()) {
                    if (viewPager.getCurrentItem() == 1)
                        viewPager.setCurrentItem(0);
                    else submitOrder();
                } else
                    ViewUtils.showToast(getContext(), getString(R.string.noItemIsSelectedString));
            }
        });
    }

    private void submitOrder() {
        if(!validateSelection()) return;

        ViewUtils.showToast(getContext(), getString(R.string.in_sending));
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onResult(ApiResponse response) {
                onSendOrderResult(response);
            }

            @Override
            public void onResponse(String errorMessage) {

            }
        };
        // Button text and loader are set here and restored in onSendOrderResult.
        submitButton.setText(getString(R.string.in_sending));
        ViewUtils.showView(rootView, R.id.component_loader_container);
        Order.submitCartItems(addressId, sendTypeId, selectedItems, getContext(), callback);
    }

    private boolean hasSelectedItems() {
        // Scans the values rather than the size: checking row 3 and then unchecking it leaves one
        // entry holding false, so size is 1 but the result is false.
        for(int i = 0 ; i < selectedItems.size(); i ++)
            if(selectedItems.valueAt(i)) return true;
        return false;
    }

    @Override
    public void onBankSelected(int bankId) {
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onResult(ApiResponse response) {
                onPaymentResult(response);
            }

            @Override
            public void onResponse(String errorMessage) {

            }
        };
        // The parameter is the chosen bank, while this.bankId is the id kept from the send result;
        // the stored id is passed first.
        Shipment.submitCartToBank(this.getContext(), this.bankId, bankId, callback);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) pageIndex = getArguments().getInt("page");
    }

    @Override
    public void onCategorySelected(int id) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return rootView = inflater.inflate(R.layout.fragment_frg_send_orders, container, false);
    }

// CallBacks

    @Override
    public boolean isValid() {
        // Off page 1 it moves one page forward and returns true; on page 1 it returns false. From
        // page 0 it moves to page 1 and returns true.
        if (viewPager.getCurrentItem() != 1) {
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
            return true;
        }
        return false;
    }

    @Override
    public void onItemChecked(int groupPosition, boolean isChecked) {
        // Unchecked rows stay as false entries, which is why hasSelectedItems checks the values.
        selectedItems.put(groupPosition, isChecked);
    }

    @Override
    public SparseBooleanArray getSelectedItems() {
        // Returns the live array, not a copy, so every holder sees later changes and the in-place
        // clear.
        return selectedItems;
    }

    @Override
    public boolean isDecideLater() {
        return false;
    }

    @Override
    public void setDecideLater(boolean decideLater) {

    }

    @Override
    public void setAddressId(int addressId) {
        this.addressId = addressId;
    }

    @Override
    public void onResume() {
        super.onResume();
        setupViews(rootView);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        activity.setToolbarTitle(getString(R.string.readyOrderPageTitle));
    }

    @Override
    public void setSendTypeId(int sendTypeId) {
        this.sendTypeId = sendTypeId;
    }

    @Override
    public void setSendTypePrice(double price) {

    }
}
