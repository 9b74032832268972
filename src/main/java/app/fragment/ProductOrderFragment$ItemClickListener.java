/*
 * Reopens the file chooser for an image-upload view once its upload has answered, saving the view
 * id in the fragment's pending slot and titling the chooser with the name of that view's file
 * option.
 */
package app.fragment;

import android.view.View;

import app.model.ProductFileOption;

class ProductOrderFragment$ItemClickListener implements View.OnClickListener {
    final ProductOrderFragment$UploadCallback callback;

    ProductOrderFragment$ItemClickListener(ProductOrderFragment$UploadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        callback.outer.pendingImageViewId = callback.viewId;
        ProductFileOption data = callback.outer.findFileOption(callback.outer.pendingImageViewId);
        callback.outer.showFileChooserFor(data.name);
    }
}
