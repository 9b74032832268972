/*
 * Shows the fields of one Receipt, read-only, in a full-width dialog. newInstance stores the
 * receipt as a Serializable argument and onCreate reads it back. onViewCreated then binds the
 * views and fills them, so the receipt must be present by that point. When the receipt has a
 * picture, tapping its label opens the picture in a full-screen image dialog.
 */
package app.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import androidx.fragment.app.DialogFragment;

import com.talsatra.app.talsatra.core.component.persian.PersianTextView;
import com.parse.R;

import app.model.Receipt;
import app.util2.ViewUtils;

/**
 * A simple {@link DialogFragment} subclass.
 */
public class ReceiptDetailsDialog extends DialogFragment {
    /**
     * Must be non-null by onViewCreated, since bindReceipt reads it without a check.
     */
    private Receipt receipt;
    private PersianTextView bankTxt, typeTxt, amountTxt, dateTxt, numberTxt, descriptionTxt,
            imageTxt;
    private LinearLayout imageHolder;

    public ReceiptDetailsDialog() {
        // Required empty public constructor
    }


    public static ReceiptDetailsDialog newInstance(Receipt receipt) {
        ReceiptDetailsDialog myFragment = new ReceiptDetailsDialog();

        Bundle args = new Bundle();
        // Receipt must be Serializable to go into the Bundle, and the "check" key must match the
        // one read in onCreate.
        args.putSerializable("check", receipt);
        myFragment.setArguments(args);

        return myFragment;
    }

    private void bindViews(View view) {
        bankTxt = (PersianTextView) view.findViewById(R.id.receiptBankTxt);
        typeTxt = (PersianTextView) view.findViewById(R.id.receiptTypeTxt);
        amountTxt = (PersianTextView) view.findViewById(R.id.receiptAmountTxt);
        dateTxt = (PersianTextView) view.findViewById(R.id.receiptDateTxt);
        numberTxt = (PersianTextView) view.findViewById(R.id.receiptNumberTxt);
        descriptionTxt = (PersianTextView) view.findViewById(R.id.receiptDescriptionTxt);
        imageTxt = (PersianTextView) view.findViewById(R.id.receiptImageTxt);
        imageHolder = (LinearLayout) view.findViewById(R.id.receiptImageHolder);
    }

    private void bindReceipt() {
        bankTxt.setText(receipt.getBankName());
        // The type is shown as the label from Receipt.typeLabel rather than as its raw value.
        typeTxt.setText(Receipt.typeLabel(receipt.getType()));
        amountTxt.setText(ViewUtils.formatPrice(getContext(),receipt.getAmount(), true));
        dateTxt.setText(receipt.getReceiptDate());
        numberTxt.setText(receipt.getReceiptNumber());
        descriptionTxt.setText(receipt.getDescription());
        // The picture row is shown only for a non-null, non-empty picture value; otherwise GONE
        // removes it from the layout entirely.
        if (receipt.getPicture() != null && !receipt.getPicture().equals("")) {
            imageHolder.setVisibility(View.VISIBLE);
            imageTxt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ImageFullScreenDialog imageFullScreen = new ImageFullScreenDialog();
                    // The picture value is appended to a fixed base to form the image address.
                    imageFullScreen.setImageUrl("https://client.example/" + receipt.getPicture());
                    // The child fragment manager makes the image dialog belong to this dialog
                    // fragment.
                    imageFullScreen.show(getChildFragmentManager(), "dialog_image_full_screen");
                }
            });
        } else {
            imageHolder.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            receipt = (Receipt) getArguments().getSerializable("check");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dialog_receipt_details, container, false);
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

            getDialog().setCanceledOnTouchOutside(true);
            getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        }
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are looked up in the view returned by onCreateView before bindReceipt uses them.
        bindViews(view);
        bindReceipt();
    }

}
