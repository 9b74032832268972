/*
 * Collects a payment receipt and submits it as a Receipt. The form has a bank spinner, a payment
 * type spinner, the amount, date, number and description fields, and an optional image. Bank data
 * arrives asynchronously in showBanks, which fills the bank spinner and reveals the form holder.
 * submitReceipt reads the spinners and fields into a Receipt, validates it and calls sendReceipt.
 * The save answer reaches handleSubmitResult. Picked images are kept in attachedFile until the
 * next submit reads them.
 */
package app.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;

import app.adapter.SpinnerItemAdapter;
import app.callback.ResponseCallback;
import app.model.ApiResponse;
import app.model.Category3;
import app.model.PaymentGateway;
import app.model.Receipt;
import app.model.SpinnerItem;

import app.util2.IdParser;
import app.util2.ViewUtils;

import com.talsatra.app.talsatra.core.component.persian.PersianText;
import com.talsatra.app.talsatra.core.component.persian.PersianTextView;
import com.parse.R;

import java.util.ArrayList;
import java.util.List;

public class ReceiptSubmitFragment extends BaseMainFragment {
    private Spinner bankSpinner, paymentTypeSpinner;
    private PersianText amountText;
    private PersianText dateText;
    private PersianText descriptionText;
    private PersianText receiptNumberText;
    private Button submitButton;
    private RelativeLayout uploadStateHolder;
    private PersianTextView uploadStateText;
    private NestedScrollView receiptHolder;
    private LinearLayout imageChooser;
    /**
     * Null until a pick succeeds; a later pick replaces it, and submitReceipt passes it unchanged
     * to the Receipt.
     */
    private Uri attachedFile;

    /**
     * Shows the loader and the sending label before save, so they stay up while the request is
     * pending; the callback forwards the answer to handleSubmitResult.
     */
    private void sendReceipt(Receipt receipt) {
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onResult(ApiResponse result) {
                handleSubmitResult(result);
            }

            @Override
            public void onResponse(String message) {
            }
        };

        ViewUtils.showView(rootView, R.id.component_loader_container);
        submitButton.setText(getString(R.string.in_sending));

        // save returns true when nothing was sent (no shop or no user saved); then the login opens.
        if (receipt.save(getContext(), callback)) {
            activity.showLogin();
        }
    }

    /**
     * Builds three entries. The first shows the payment type prompt and has id 0, so a receipt
     * submitted without changing the selection carries payment type 0. The other two carry ids 2
     * and 3, for the bank bill and card to card strings.
     */
    private void populatePaymentTypes() {
        List<SpinnerItem> spinnerItems = new ArrayList<>();
        spinnerItems.add(new SpinnerItem(0
                , getString(R.string.payment_type)
                , getString(R.string.payment_type)));

        spinnerItems.add(new SpinnerItem(2
                , getString(R.string.bank_bill_string)
                , getString(R.string.bank_bill_string)));

        spinnerItems.add(new SpinnerItem(3
                , getString(R.string.card_to_card_string)
                , getString(R.string.card_to_card_string)));


        // Each item uses the same string as both title and label, as in showBanks.
        SpinnerItemAdapter adapter = new SpinnerItemAdapter(context, spinnerItems);
        paymentTypeSpinner.setAdapter(adapter);
    }

    /**
     * Looks up every field in the given view and attaches the click listeners. The date button,
     * the uploader and the chooser options stay local because only their listeners need them.
     */
    private void bindViews(View view) {
        bankSpinner = view.findViewById(R.id.frg_receipt_spinner_banks);
        paymentTypeSpinner = view.findViewById(R.id.frg_receipt_spinner_paymentType);
        amountText = view.findViewById(R.id.receiptAmountExt);
        dateText = view.findViewById(R.id.receiptDateExt);
        receiptNumberText = view.findViewById(R.id.receiptNumber);
        Button dateBtn = view.findViewById(R.id.receiptDateBtn);
        RelativeLayout uploaderHolder = view.findViewById(R.id.receiptPicUploader);
        uploadStateHolder = view.findViewById(R.id.receiptUploadStateHolder);
        uploadStateText = view.findViewById(R.id.receiptUploadStateTxt);
        descriptionText = view.findViewById(R.id.receiptDescriptionExt);
        submitButton = view.findViewById(R.id.receiptSubmitBtn);
        imageChooser = view.findViewById(R.id.imageChooser);
        LinearLayout chooseFromGallery = view.findViewById(R.id.chooseFromGallery);
        LinearLayout chooseFromCamera = view.findViewById(R.id.chooseFromCamera);
        ImageView closeChooser = view.findViewById(R.id.closeChooser);
        receiptHolder = view.findViewById(R.id.receiptHolder);


        dateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Allows years from 1300 up to the current year. The choice is written as
                // year/month/day with no zero padding; for example, 1402, 7 and 5 give 1402/7/5.
                new ir.hamsaa.persiandatepicker.PersianDatePickerDialog(context)
                        .setPositiveButtonString(getString(R.string.ok))
                        .setNegativeButton(getString(R.string.canceled))
                        .setTodayButton(getString(R.string.today))
                        .setTodayButtonVisible(true)
                        .setMaxYear(ir.hamsaa.persiandatepicker.PersianDatePickerDialog.THIS_YEAR)
                        .setMinYear(1300)
                        .setActionTextColor(Color.GRAY)
                        .setListener(new ir.hamsaa.persiandatepicker.api.PersianPickerListener() {
                            @Override
                            public void onDateSelected(ir.hamsaa.persiandatepicker.api.PersianPickerDate date) {
                                dateText.setText(String.format("%s/%s/%s", date.getPersianYear(), date.getPersianMonth(), date.getPersianDay()));
                            }

                            @Override
                            public void onDismissed() {
                            }
                        })
                        .show();

            }
        });

        uploaderHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only shows the camera and gallery options; choosing one of them or pressing
                // close hides them again.
                imageChooser.setVisibility(View.VISIBLE);
            }
        });

        chooseFromCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickImageFromCamera();
            }
        });

        chooseFromGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickImageFromGallery();
            }
        });

        closeChooser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imageChooser.setVisibility(View.GONE);
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitReceipt();
            }
        });
    }

    /**
     * Reads the selected ids and every text field into one Receipt; null text yields 0 for the
     * amount and an empty string for the other fields.
     */
    private void submitReceipt() {
        //2.selected bank id
        int validBankId = 0;
        // The spinner has no child views until an adapter with items has been laid out. So if the
        // bank list failed, was empty or has not yet arrived, validBankId stays 0 rather than
        // reading a missing selection.
        if (bankSpinner.getChildCount() > 0) {
            SpinnerItem selectedBank = (SpinnerItem) bankSpinner.getSelectedItem();
            validBankId = selectedBank.id;
        }

        //3. payment type id
        int paymentTypeId = ((SpinnerItem) paymentTypeSpinner.getSelectedItem()).id;

        //4. amount
        int amount = 0;
        if (amountText.getText() != null) {
            // With null text the amount stays 0; otherwise the text goes through
            // IdParser.parseInt.
            amount = IdParser.parseInt(amountText.getText().toString());
        }

        //5. receipt date
        String receiptDate = "";
        if (dateText.getText() != null) {
            receiptDate = dateText.getText().toString();
        }

        //6. receipt number
        String receiptNumber = "";
        if (receiptNumberText.getText() != null) {
            receiptNumber = receiptNumberText.getText().toString();
        }

        //7. description
        String description = "";
        if (descriptionText.getText() != null) {
            description = descriptionText.getText().toString();
        }

        //8. receipt image
        Receipt receipt = new Receipt(paymentTypeId,validBankId, amount, receiptDate, receiptNumber, description, attachedFile);

        // Only a receipt that validate accepts is sent.
        if (receipt.validate(getContext())) {
            sendReceipt(receipt);
        }
    }

    /**
     * Hides the chooser and registers the image callback on the activity before starting the
     * camera, so the callback is in place when the result returns; the camera result is the image
     * Uri itself.
     */
    private void pickImageFromCamera() {
        imageChooser.setVisibility(View.GONE);
        activity.setImageCallback(new ResponseCallback() {
            @Override
            public void onResult(ApiResponse result) {
                // The result may arrive after the fragment has left its activity, when its views
                // and getString can no longer be used.
                if (!isAdded()) return;

                // A failed pick leaves attachedFile and the upload state unchanged.
                if (!result.success) {

                } else {
                    Uri uri = (Uri) result.result;
                    showAttachedFile(uri);
                }
            }

            @Override
            public void onResponse(String message) {

            }
        });

        activity.startCamera();
    }

    /**
     * Same order as pickImageFromCamera; the gallery returns an Intent, and the image Uri is taken
     * from its data.
     */
    private void pickImageFromGallery() {
        imageChooser.setVisibility(View.GONE);
        activity.setImageCallback(new ResponseCallback() {
            @Override
            public void onResult(ApiResponse result) {
                if (!isAdded()) return;
                if (!result.success) {

                } else {
                    Intent data = (Intent) result.result;
                    showAttachedFile(data.getData());

                }
            }

            @Override
            public void onResponse(String message) {

            }
        });

        activity.startGallery();
    }

    /**
     * Fetches the categories that serve as the bank list; the answer goes to showBanks.
     */
    private void loadBanks() {
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onResult(ApiResponse result) {
                showBanks(result);
            }

            @Override
            public void onResponse(String message) {

            }
        };

        Category3.fetchCategories(context, callback);
    }

    /**
     * Hides the loader and makes the form holder visible whether or not the fetch succeeded, so a
     * failed fetch still shows the form with an empty bank spinner.
     */
    private void showBanks(ApiResponse result) {
        if (!isAdded()) return;

        ViewUtils.hideView(rootView, R.id.component_loader_container);
        receiptHolder.setVisibility(View.VISIBLE);

        if (!result.success) {
            if (result.errors != null && result.errors.size() > 0) {
                for (String errorMessage : result.errors) {
                    // errors are not displayed
                }
            }

        } else {
            List<Category3> bankList = (List<Category3>) result.result;

            // A null or empty list leaves the bank spinner without an adapter, so submitReceipt
            // then reads bank id 0.
            if (bankList == null || bankList.size() == 0) return;

            List<SpinnerItem> spinnerItems = new ArrayList<>();
            for (Category3 bank : bankList) {
                SpinnerItem item = new SpinnerItem();
                // The item's id is the category id, which submitReceipt later sends as the bank
                // id.
                item.id = bank.id;
                // A bank with a null or empty name falls back to the display name of its gateway
                // type. The same text is used for both title and label.
                item.title = bank.name != null && !bank.name.equals("")
                        ? bank.name
                        : PaymentGateway.typeName(bank.type, context);

                item.label = bank.name != null && !bank.name.equals("")
                        ? bank.name
                        : PaymentGateway.typeName(bank.type, context);

                spinnerItems.add(item);
            }

            SpinnerItemAdapter adapter = new SpinnerItemAdapter(context, spinnerItems);
            bankSpinner.setAdapter(adapter);
        }
    }

    /**
     * Undoes sendReceipt's loader and sending label for every answer. On failure the entered
     * values stay for another try; on success a toast is shown and the screen is left through
     * onBackPressed.
     */
    private void handleSubmitResult(ApiResponse result) {
        // getString needs the fragment to be attached, and the answer may come after the user has
        // left.
        if (!isAdded()) return;

        ViewUtils.hideView(rootView, R.id.component_loader_container);
        submitButton.setText(getString(R.string.submitReceiptString));


        if (!result.success) {
            if (result.errors != null && result.errors.size() > 0) {
                for (String errorMessage : result.errors) {
                    // errors are not displayed
                }
            }

        } else {
            ViewUtils.showToast(getContext(),getString(R.string.Receipt_successfully_submited));
            activity.onBackPressed();
        }
    }

    /**
     * Keeps the Uri for the next submit and shows the attached state; the image is not previewed.
     */
    private void showAttachedFile(Uri image) {
        this.attachedFile = image;
        uploadStateHolder.setVisibility(View.VISIBLE);
        uploadStateText.setText(getString(R.string.fileAttached));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated into rootView, which the loader helpers use to find the loader container.
        rootView = inflater.inflate(R.layout.fragment_frg_submit_recepits, container, false);

        activity.setToolbarTitle(getString(R.string.receipt_submited));

        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Binding comes first because loadBanks and populatePaymentTypes write to the spinners and
        // the form holder that bindViews assigns.
        bindViews(view);

        loadBanks();

        populatePaymentTypes();
    }
}
