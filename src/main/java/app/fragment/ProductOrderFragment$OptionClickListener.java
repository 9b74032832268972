package app.fragment;

import android.view.View;

import app.model.ProductFileOption;

/**
 * Lets the user choose a new file for an option view after its upload finishes.
 */
class ProductOrderFragment$OptionClickListener implements View.OnClickListener {
    final ProductOrderFragment$OptionUploadCallback callback;

    ProductOrderFragment$OptionClickListener(ProductOrderFragment$OptionUploadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        callback.outer.pendingOptionViewId = callback.viewId;
        // The lookup uses pendingImageViewId, not the pendingOptionViewId set just above, so the
        // option found depends on the last file view that was clicked.
        ProductFileOption data = callback.outer.findFileOption(callback.outer.pendingImageViewId);
        callback.outer.showFileChooserFor(data.name);
    }
}
