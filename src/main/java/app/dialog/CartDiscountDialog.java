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

import util.ViewUtils;

/**
 * Tapping anywhere on the content closes the dialog.
 */
public class CartDiscountDialog extends DialogFragment {

    private String discountName;
    /**
     * Stays 0.0 when no arguments are given, and is shown as a zero discount.
     */
    private double discountAmount = 0.0;
    private PersianTextView discountTxt;

    public CartDiscountDialog() {
        // Required empty public constructor
    }

    public static CartDiscountDialog newInstance(String name, double amount) {
        CartDiscountDialog myFragment = new CartDiscountDialog();

        Bundle args = new Bundle();
        args.putString("discountName", name);
        args.putDouble("discountAmount", amount);
        myFragment.X2(args);

        return myFragment;
    }

    private void bindView(View view) {
        discountTxt = (PersianTextView) view.findViewById(R.id.discountTxt);

        // The amount is narrowed to float for formatPrice, which can lose precision on large
        // values. The label text follows the formatted price.
        String discountStr = String.format("%s %s", ViewUtils.formatPrice(a(),
                (float) discountAmount,true),"تخفیف");
        discountTxt.setText(discountStr);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                p3();
            }
        });

    }

    @Override
    public void O1(Bundle savedInstanceState) {
        super.O1(savedInstanceState);
        if (Q0() != null) {
            discountName = Q0().getString("discountName");
            discountAmount = Q0().getDouble("discountAmount");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cart_discount_dialog, container, false);
        bindView(view);
        if (r3() != null && r3().getWindow() != null) {

            r3().setCanceledOnTouchOutside(true);

            r3().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            r3().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

        }
        return view;
    }

    @Override
    public void l2() {
        super.l2();
        Dialog dialog = r3();
        if (dialog != null && dialog.getWindow() != null) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);

            // A transparent background lets only the layout's own shape show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        }
    }

}
