/*
 * Caches the text views, sample container and card of one dynamic item row by id at construction,
 * so binding code can fill and style them directly. recycle clears nothing, so texts, whatever was
 * put in sampleContainer and any listener on the card persist until the next bind replaces them.
 */
package app.ui.holder;

import android.view.View;
import android.widget.LinearLayout;

import androidx.cardview.widget.CardView;

import com.talsatra.app.talsatra.core.component.persian.PersianTextView;
import com.parse.R;

public class DynamicItemHolder extends BaseHolder {

    public PersianTextView title;
    public PersianTextView count;
    public PersianTextView size;
    public PersianTextView sizeTitle;
    public PersianTextView delivery;
    public PersianTextView price;
    public LinearLayout sampleContainer;
    public CardView card;

    public DynamicItemHolder(View view) {
        super(view);

        bindViews(view);
    }

    private void bindViews(View view) {
        // The title id is the same one DynamicImageHolder uses, so both row layouts share it.
        title = view.findViewById(R.id.dynamicTitleTxt);
        count = view.findViewById(R.id.dynamicCountTxt);
        size = view.findViewById(R.id.dynamicSizeTxt);
        delivery = view.findViewById(R.id.dynamicDeliveryTxt);
        price = view.findViewById(R.id.dynamicPriceTxt);
        sampleContainer = view.findViewById(R.id.sampleHolder);
        sizeTitle = view.findViewById(R.id.sizeTitleTxt);
        card = view.findViewById(R.id.dynamicItemCard);
    }

    @Override
    public void recycle() {

    }
}
