/*
 * Collects a bank check's details from a form, attaches an optional image from camera or gallery,
 * and submits them as a Receipt. onViewCreated sets the toolbar title and calls bindViews, which
 * wires the date picker, the image chooser and the submit button. submitCheck reads every text
 * field into a Receipt and runs validate; only then does sendCheck show the loader and call save.
 * handleSubmitResult later hides the loader and leaves the screen on success. The image pickers
 * share attachedFile with submitCheck: a picked image is stored there and read at the next submit.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.callback.ResponseCallback;
import app.model.ApiResponse;
import app.model.Receipt;

import app.util2.IdParser;
import app.util2.ViewUtils;

import com.talsatra.app.talsatra.core.component.persian.PersianButton;
import com.talsatra.app.talsatra.core.component.persian.PersianText;
import com.talsatra.app.talsatra.core.component.persian.PersianTextView;
import com.parse.R;

public class CheckSubmitFragment extends BaseMainFragment{
    private PersianText bankNameText;
    private PersianText branchCodeText;
    private PersianText amountText;
    private PersianText dateText;
    private PersianText accountOwnerText;
    private PersianText accountNumberText;
    private PersianText receiptNumberText;
    private PersianText descriptionText;
    private PersianButton submitButton;
    private RelativeLayout uploadStateHolder;
    private PersianTextView uploadStateText;
    private LinearLayout imageChooser;
    /**
     * Null until a camera or gallery pick succeeds; a later pick replaces it, and submitCheck
     * passes whatever it holds, null included, to the Receipt.
     */
    private Uri attachedFile;

    /**
     * Hides the chooser and registers the result callback on the activity, and only then starts
     * the camera, so the callback is in place before any result can come back. A camera result
     * carries the image Uri directly in result.result.
     */
    private void pickImageFromCamera() {
        imageChooser.setVisibility(View.GONE);
        activity.setImageCallback(new ResponseCallback() {
            @Override
            public void onResult(ApiResponse result) {
                // The result can arrive after the fragment has left its activity; the views and
                // strings used below need it to be attached.
                if (!isAdded()) return;

                // A failed pick leaves attachedFile and the upload state as they were.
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
     * Same order as pickImageFromCamera, but the gallery result carries an Intent, and the picked
     * image's Uri is read from its data.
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
     * Runs for every save answer. It first undoes what sendCheck set up, hiding the loader and
     * restoring the submit label, whether or not the save succeeded. On failure the form keeps its
     * entered values so the user can submit again.
     */
    private void handleSubmitResult(ApiResponse result) {
        // getString needs an attached fragment, and the answer may come back after the user has
        // left the screen.
        if (!isAdded()) return;

        ViewUtils.hideView(rootView, R.id.component_loader_container);
        submitButton.setText(getString(R.string.submitCheckString));


        if (!result.success) {
            if (result.errors != null && result.errors.size() > 0) {
                for (String errorMessage : result.errors) {
                    // errors are not displayed
                }
            }

        } else {
            ViewUtils.showToast(getContext(),getString(R.string.check_successfully_submited));
            // Leaves this screen after a successful submit, as a back press would.
            activity.onBackPressed();
        }
    }

    /**
     * Records the picked Uri for the next submit and shows the attached state; the image itself is
     * not previewed here.
     */
    private void showAttachedFile(Uri image) {
        this.attachedFile = image;
        uploadStateHolder.setVisibility(View.VISIBLE);
        uploadStateText.setText(R.string.file_attached_successfully);
    }

    /**
     * The callback only forwards to handleSubmitResult, so all result handling stays in one place.
     */
    private void sendCheck(Receipt receipt) {
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onResult(ApiResponse result) {
                handleSubmitResult(result);
            }

            @Override
            public void onResponse(String message) {
            }
        };

        // Label and loader change before save is called, so they are already showing while the
        // request is pending.
        submitButton.setText(getString(R.string.in_sending));
        ViewUtils.showView(rootView, R.id.component_loader_container);

        // save returns true when nothing was sent (no shop or no user saved); then the login opens.
        // When it returns false the loader stays up until a result comes back.
        if (receipt.save(getContext(), callback)) {
            activity.showLogin();
        }
    }

    /**
     * Must run after the layout is inflated, since it looks up every field by id in the given
     * view. The date button, the uploader and the chooser options stay local because only their
     * listeners use them.
     */
    private void bindViews(View view) {
        bankNameText = view.findViewById(R.id.checkBankNameExt);
        branchCodeText = view.findViewById(R.id.checkBranchCodeExt);
        amountText = view.findViewById(R.id.checkAmountExt);
        Button dateBtn = view.findViewById(R.id.checkDateBtn);
        dateText = view.findViewById(R.id.checkDateExt);
        accountOwnerText = view.findViewById(R.id.checkAccountOwner);
        accountNumberText = view.findViewById(R.id.accountNumberExt);
        receiptNumberText = view.findViewById(R.id.receiptNumberExt);
        RelativeLayout uploaderHolder = view.findViewById(R.id.receiptPicUploader);
        uploadStateHolder = view.findViewById(R.id.receiptUploadStateHolder);
        uploadStateText = view.findViewById(R.id.checkUploadStateTxt);
        descriptionText = view.findViewById(R.id.checkDescriptionExt);
        submitButton = view.findViewById(R.id.checkSubmitBtn);
        imageChooser = view.findViewById(R.id.imageChooser);
        LinearLayout chooseFromGallery = view.findViewById(R.id.chooseFromGallery);
        LinearLayout chooseFromCamera = view.findViewById(R.id.chooseFromCamera);
        ImageView closeChooser = view.findViewById(R.id.closeChooser);


        dateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker allows years from 1300 up to the current year and writes the choice
                // as year/month/day with no zero padding; for example, year 1402, month 7, day 5
                // gives 1402/7/5.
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
                // Opening the chooser only shows the camera and gallery options; picking one of
                // them or pressing close hides it again.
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
                submitCheck();
            }
        });
    }

    /**
     * Gathers every field into one Receipt. A field whose getText is null contributes 0 for the
     * amount and an empty string for the others, so no null text reaches the Receipt.
     */
    private void submitCheck() {
        //4. amount
        int amount = 0;
        if (amountText.getText() != null) {
            // With null text the amount stays 0; otherwise the text goes through
            // IdParser.parseInt.
            amount = IdParser.parseInt(amountText.getText().toString());
        }

        //6. bank name
        String bankName = "";
        if (bankNameText.getText() != null) {
            bankName = bankNameText.getText().toString();
        }
        //7. check date
        String receiptDate = "";
        if (dateText.getText() != null) {
            receiptDate = dateText.getText().toString();
        }

        //8. branch code
        String branchCode = "";
        if (branchCodeText.getText() != null) {
            branchCode = branchCodeText.getText().toString();
        }

        //9. account owner
        String accountOwner = "";
        if (accountOwnerText.getText() != null) {
            accountOwner = accountOwnerText.getText().toString();
        }
        //10. accountNumber
        String accountNumber = "";
        if (accountNumberText.getText() != null) {
            accountNumber = accountNumberText.getText().toString();
        }

        //11. receiptNumber
        String receiptNumber = "";
        if (receiptNumberText.getText() != null) {
            receiptNumber = receiptNumberText.getText().toString();
        }


        //12. description
        String description = "";
        if (descriptionText.getText() != null) {
            description = descriptionText.getText().toString();
        }
        //13. checkImage
        Receipt receipt = new Receipt(1,amount, bankName, receiptDate, branchCode, accountOwner, accountNumber, receiptNumber, description,attachedFile);

        // Nothing is sent unless validate accepts the receipt; whatever it reports on rejection is
        // left to Receipt.
        if (receipt.validate(getContext())) {
            sendCheck(receipt);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept in rootView because later steps, such as showing and hiding
        // the loader, look their views up through it.
        rootView = inflater.inflate(R.layout.fragment_dialog_submit_check, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        activity.setToolbarTitle(getString(R.string.submit_check));
        bindViews(view);
    }
}
