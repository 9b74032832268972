/*
 * Handles the server answer to an option file upload for a single view. On either outcome it
 * re-arms the view's click handler, updates the option's selected state in `orderData` and
 * recomputes the price. A failure also removes the progress row found by the view's tag and shows
 * each server error as a toast. Progress events are passed on to `CallbackHelper.notifyProgress`.
 */
package app.fragment;

import android.view.ViewManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talsatra.app.talsatra.core.component.persian.PersianTextView;
import com.parse.R;

import b1.ViewUtils;
import h1.CallbackHelper;
import h1.ResponseCallback;
import app.model.ApiResult;

import java.util.List;

class ProductOrderFragment$OptionUploadCallback implements ResponseCallback {
    final ProductOrderFragment outer;
    final int viewId;

    ProductOrderFragment$OptionUploadCallback(ProductOrderFragment outer, int viewId) {
        this.outer = outer;
        this.viewId = viewId;
    }

    @Override
    public void onResult(ApiResult apiResult) {
        if (!outer.isAdded())
            return;
        // Re-attaching the click listener lets the user tap the same option view again to choose
        // another file, whether or not this upload worked.
        outer.rootView.findViewById(viewId).setOnClickListener(new ProductOrderFragment$OptionClickListener(this));
        if (apiResult.success) {
            outer.orderData.setSelected(viewId, true, apiResult.result);
            // Views are found by tag, built from the view id plus a fixed suffix, so the tag
            // strings must match the ones given when the views were created.
            TextView stateText = (PersianTextView) outer.rootView.findViewWithTag(String.valueOf(viewId) + "_state_text_option");
            if (stateText != null) {
                stateText.setText(outer.getString(R.string.selected_uploaded));
            }
        } else {
            outer.orderData.setSelected(viewId, false, null);

            // Remove progress bar view
            RelativeLayout stateContainer = (RelativeLayout) outer.rootView.findViewWithTag(String.valueOf(viewId)
                    + "_state_container_option");
            if (stateContainer != null) {
                ((ViewManager) stateContainer.getParent()).removeView(stateContainer);
            }

            List<String> errorMessages = apiResult.errors;
            if (errorMessages != null && errorMessages.size() > 0) {
                for (String message : apiResult.errors) {
                    ViewUtils.showToast(outer.context, message);
                }
            }
        }

        // The price is recomputed after either outcome because the option's selected state has
        // just changed.
        outer.updatePrice();
    }

    @Override
    public void onProgress(Integer progress) {
        CallbackHelper.notifyProgress(this, progress);
    }

    @Override
    public void onError(String message) {
    }
}
