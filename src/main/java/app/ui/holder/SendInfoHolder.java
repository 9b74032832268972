/*
 * Caches the five text views of one shipping-info row, looked up by id once at construction.
 * recycle clears nothing, so binding code must set each text on every bind.
 */
package app.ui.holder;

import android.view.View;

import com.talsatra.app.talsatra.core.component.persian.PersianTextView;
import com.parse.R;

public class SendInfoHolder extends BaseHolder {

    public PersianTextView sendType, city, sendPrice, trackingDate, trackingCode;

    public SendInfoHolder(View view) {
        super(view);

        bindViews(view);
    }

    private void bindViews(View view) {
        sendType = view.findViewById(R.id.sendTypeTxt);
        city = view.findViewById(R.id.cityTxt);
        trackingCode = view.findViewById(R.id.trackingCodeTxt);
        trackingDate = view.findViewById(R.id.trackingDateTxt);
        sendPrice = view.findViewById(R.id.sendPriceTxt);
    }

    @Override
    public void recycle() {

    }
}
