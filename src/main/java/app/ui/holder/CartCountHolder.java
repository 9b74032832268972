/*
 * Holds the views of one editable cart row: delete and plus/minus controls, a count field with its
 * watcher, item texts, a count spinner and a container. bindViews fills every field from the row
 * view. recycle detaches the click listeners and the watcher, then sets most fields to null.
 * Because of that, bindViews, which is public here, must run again before the fields are used, or
 * calls on them throw NullPointerException.
 */
package app.ui.holder;

import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.talsatra.app.talsatra.core.component.persian.PersianText;
import com.talsatra.app.talsatra.core.component.persian.PersianTextView;
import com.parse.R;

public class CartCountHolder extends BaseHolder {

    public FrameLayout deleteLayout;
    public Button decreaseButton;
    public Button increaseButton;
    public PersianText countNumber;
    /**
     * Never assigned here. Callers must store the exact watcher they add to countNumber, because
     * removeTextChangedListener removes only that instance.
     */
    public TextWatcher countWatcher;

    public PersianTextView itemTitle;
    public PersianTextView itemPrice;
    public PersianTextView itemOptions;
    public PersianTextView depositAmount;
    public Spinner countSpinner;
    public LinearLayout nonStaticCountContainer;


    public CartCountHolder(View view) {
        super(view);

        bindViews(view);
    }

    @Override
    public void recycle() {
        deleteLayout.setOnClickListener(null);
        deleteLayout = null;

        decreaseButton.setOnClickListener(null);
        decreaseButton = null;

        increaseButton.setOnClickListener(null);
        increaseButton = null;

        countNumber.removeTextChangedListener(countWatcher);
        countNumber = null;

        itemTitle = null;
        itemPrice = null;
        itemOptions = null;
        countSpinner = null;
        nonStaticCountContainer = null;
    }

    public void bindViews(View view) {
        deleteLayout = view.findViewById(R.id.deleteHolder);
        decreaseButton = view.findViewById(R.id.decreaseBtnCount);
        increaseButton = view.findViewById(R.id.increaseCountBtn);
        countNumber = view.findViewById(R.id.cartCountNumber);

        itemTitle = view.findViewById(R.id.cartItemTitle);
        itemPrice = view.findViewById(R.id.cartItemPrice);
        itemOptions = view.findViewById(R.id.cartItemOptions);
        countSpinner = view.findViewById(R.id.countSpinner);
        nonStaticCountContainer = view.findViewById(R.id.nonStaticCountHolder);
        depositAmount = view.findViewById(R.id.depositAmountTxt);
    }
}
