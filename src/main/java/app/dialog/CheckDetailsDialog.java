/*
 * Shows the fields of one Receipt describing a check, and opens the receipt picture full screen on
 * request. newInstance puts the Receipt into the arguments as a Serializable and onCreate reads it
 * back into checkInfo. onCreateView only inflates and styles the window; onViewCreated then finds
 * the views and fills them from checkInfo, so bindViews must run before bindData. The parent
 * fragment has to implement the CheckDetailsListener interface, which declares no methods, or
 * attaching throws.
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
import android.widget.LinearLayout;

import androidx.fragment.app.DialogFragment;

import com.talsatra.app.talsatra.core.component.persian.PersianTextView;
import com.parse.R;

import app.model.Receipt;
import app.util2.ViewUtils;

public class CheckDetailsDialog  extends DialogFragment {
    private static final String ARG_PARAM1 = "param1";

    /**
     * Read from the arguments in onCreate; bindData uses it without a null check, so the dialog
     * needs a Receipt passed through newInstance.
     */
    private Receipt checkInfo;
    private PersianTextView bankNameView;
    private PersianTextView bankBranchCodeView;
    private PersianTextView checkAmountView;
    private PersianTextView checkDateView;
    private PersianTextView checkOwnerView;
    private PersianTextView accountNumberView;
    private PersianTextView checkDescriptionView;
    private PersianTextView receiptImageView;
    private LinearLayout receiptImageHolder;

    /**
     * Copies each Receipt field into its text view; the amount goes through
     * ViewUtils.formatPriceDouble with its flag set to true.
     */
    private void bindData() {
        bankNameView.setText(checkInfo.getBank());
        bankBranchCodeView.setText(checkInfo.getBranchCode());
        checkAmountView.setText(ViewUtils.formatPriceDouble(getContext(), checkInfo.getAmount(), true));
        checkDateView.setText(checkInfo.getReceiptDate());
        checkOwnerView.setText(checkInfo.getAccountOwner());
        accountNumberView.setText(checkInfo.getAccountNumber());
        checkDescriptionView.setText(checkInfo.getDescription());

        // The picture row shows only when the picture path is neither null nor empty; otherwise
        // its holder is hidden.
        if (checkInfo.getPicture() != null && !checkInfo.getPicture().equals("")) {
            receiptImageHolder.setVisibility(View.VISIBLE);
            receiptImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The full-screen dialog gets the picture path appended to a fixed base
                    // address, set before show so its loadImage has the URL when its view is
                    // built.
                    ImageFullScreenDialog dialog = new ImageFullScreenDialog();
                    dialog.setImageUrl("https://client.example/" +
                            checkInfo.getPicture());
                    // Shown through the getChildFragmentManager() manager under the tag "dialog_image_full_screen".
                    dialog.show(
                            getChildFragmentManager(), "dialog_image_full_screen");
                }
            });
        } else {
            receiptImageHolder.setVisibility(View.GONE);
        }
    }

    /**
     * Declares no methods; the parent fragment only has to implement it for onAttach to pass.
     */
    public interface CheckDetailsListener {

    }

    public static CheckDetailsDialog newInstance(Receipt checkInfo) {
        CheckDetailsDialog fragment = new CheckDetailsDialog();
        Bundle args = new Bundle();
        // Receipt has to be Serializable for putSerializable; arguments survive re-creation of the
        // dialog, unlike plain fields.
        args.putSerializable(ARG_PARAM1, checkInfo);
        fragment.setArguments(args);
        return fragment;
    }

    public CheckDetailsDialog() {
        // Required empty public constructor
    }

    /**
     * Finds every view bindData writes to; the image label is a PersianTextView that serves as the
     * tap target.
     */
    private void bindViews(View rootView) {
        bankNameView = (PersianTextView) rootView.findViewById(R.id.bankNameTxt);
        bankBranchCodeView = (PersianTextView) rootView.findViewById(R.id.bankBranchCodeTxt);
        checkAmountView = (PersianTextView) rootView.findViewById(R.id.checkAmontTxt);
        checkDateView = (PersianTextView) rootView.findViewById(R.id.checkDateTxt);
        checkOwnerView = (PersianTextView) rootView.findViewById(R.id.checkOwnerTxt);
        accountNumberView = (PersianTextView) rootView.findViewById(R.id.accountNumberTxt);
        checkDescriptionView = (PersianTextView) rootView.findViewById(R.id.checkDescriptionTxt);
        receiptImageView = (PersianTextView) rootView.findViewById(R.id.receiptImageTxt);
        receiptImageHolder = (LinearLayout) rootView.findViewById(R.id.receiptImageHolder);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only the parent fragment is checked; the listener is stored but no method is called on
        // it.
        if (getParentFragment() instanceof CheckDetailsListener) {
            listener = (CheckDetailsListener) getParentFragment();
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            checkInfo = (Receipt) getArguments().getSerializable(ARG_PARAM1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dialog_check_details, container, false);
        // Window styling is done here because the title feature must be requested before the
        // content is set.
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            getDialog().setCanceledOnTouchOutside(true);
            getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        }
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Releases the parent fragment reference held since onAttach.
        listener = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Declared after the methods but set in onAttach and cleared in onDetach.
     */
    private CheckDetailsListener listener;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The views are bound here, after onCreateView has returned the inflated layout, and
        // filled straight away from checkInfo.
        bindViews(view);
        bindData();
    }
}
