/*
 * Shows a discount amount in a small dialog that closes when its content is tapped. newInstance
 * packs the values into the fragment's arguments and onCreate reads them back into fields.
 * onCreateView inflates the layout and fills the text from those fields. onStart then stretches
 * the window to full width over a transparent background, so only the layout's own shape is
 * visible.
 */
package app.dialog;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.DialogFragment;

import com.talsatra.app.talsatra.core.component.persian.PersianTextView;
import com.parse.R;

import app.util2.ViewUtils;

public class CartDiscountDialog extends DialogFragment {

    private String discountName;
    /**
     * Stays 0.0 when the fragment has no arguments, so the text then shows a formatted zero.
     */
    private double discountAmount = 0.0;
    private PersianTextView discountTxt;

    public CartDiscountDialog() {
        // Required empty public constructor
    }

    /**
     * Values travel in the arguments Bundle rather than constructor parameters so they survive the
     * framework recreating the fragment; the keys must match the ones read in onCreate.
     */
    public static CartDiscountDialog newInstance(String name, double amount) {
        CartDiscountDialog myFragment = new CartDiscountDialog();

        Bundle args = new Bundle();
        args.putString("discountName", name);
        args.putDouble("discountAmount", amount);
        myFragment.setArguments(args);

        return myFragment;
    }

    private void bindView(View view) {
        discountTxt = (PersianTextView) view.findViewById(R.id.discountTxt);

        // The double amount is narrowed to float before formatting, then a fixed suffix word is
        // appended after a single space.
        String discountStr = String.format("%s %s", ViewUtils.formatPrice(getContext(),
                (float) discountAmount,true),"تخفیف");
        discountTxt.setText(discountStr);
        // Tapping anywhere on the root view closes the dialog.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            discountName = getArguments().getString("discountName");
            discountAmount = getArguments().getDouble("discountAmount");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cart_discount_dialog, container, false);
        bindView(view);
        if (getDialog() != null && getDialog().getWindow() != null) {

            getDialog().setCanceledOnTouchOutside(true);

            // requestFeature has to run before the window's content is installed, which is why it
            // is here and not in onStart.
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

        }
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            // Sizing happens in onStart, once the dialog window exists, so the full width is not
            // replaced by the default dialog size.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);

            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        }
    }

}
