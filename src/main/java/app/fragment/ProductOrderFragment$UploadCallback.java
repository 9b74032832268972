/*
 * Handles the answer to a product file upload for one view and reports its progress. A success
 * stores the uploaded file in `orderData`, marks the view as uploaded and records a positive page
 * count in `fileCounts`. A failure drops that count, removes the progress row and shows the
 * server's errors, or a generic upload error when there are none. Either way the view is made
 * tappable again so another file can be chosen.
 */
package app.fragment;

import android.view.ViewManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talsatra.app.talsatra.core.component.persian.PersianTextView;
import com.parse.R;

import b1.ViewUtils;
import h1.ResponseCallback;
import app.model.ApiResult;
import app.model.UploadedFile;

import java.util.List;

class ProductOrderFragment$UploadCallback implements ResponseCallback {
    final ProductOrderFragment outer;
    final int viewId;
    final PersianTextView progressText;

    ProductOrderFragment$UploadCallback(ProductOrderFragment outer, int viewId, PersianTextView progressText) {
        this.outer = outer;
        this.viewId = viewId;
        this.progressText = progressText;
    }

    @Override
    public void onResult(ApiResult apiResult) {
        if (!outer.isAdded())
            return;
        outer.rootView.findViewById(viewId).setOnClickListener(new ProductOrderFragment$ItemClickListener(this));
        if (apiResult.success) {
            UploadedFile response = (UploadedFile) apiResult.result;
            outer.orderData.setFile(viewId, response);
            TextView stateText = (PersianTextView) outer.rootView.findViewWithTag(String.valueOf(viewId) + "_state_text");
            if (stateText != null) {
                stateText.setText(outer.getString(R.string.selected_uploaded));
            }

            // Only a positive count is stored, so a zero-count response leaves any earlier count
            // for this view in place.
            if (response.count > 0) {
                outer.fileCounts.put(viewId, response.count);
                outer.updateFileCount();
            }
        } else {
            // The total file count is refreshed only when this view had a recorded count to
            // remove.
            if (outer.fileCounts.containsKey(viewId)) {
                outer.fileCounts.remove(Integer.valueOf(viewId));
                outer.updateFileCount();
            }

            // Remove progress bar view
            RelativeLayout stateContainer = (RelativeLayout) outer.rootView.findViewWithTag(String.valueOf(viewId)
                    + "_state_container");
            if (stateContainer != null) {
                ((ViewManager) stateContainer.getParent()).removeView(stateContainer);
            }

            List<String> errorMessages = apiResult.errors;
            if (errorMessages != null && errorMessages.size() > 0) {
                for (String message : apiResult.errors) {
                    ViewUtils.showToast(outer.context, message);
                }
            } else {
                ViewUtils.showToast(outer.context, outer.getString(R.string.error_file_upload));
            }
        }
    }

    @Override
    public void onProgress(Integer progress) {
        if (!outer.isAdded())
            return;
        // Shows the sending label followed by the percentage, for example `progress` 40 gives
        // "<sending text> - 40 %"; `%%` prints a literal percent sign.
        progressText.setText(String.format("%s - %s %%", outer.getString(R.string.in_sending), String.valueOf(progress)));
    }

    @Override
    public void onError(String message) {
    }
}
