package app.fragment;

import android.view.View;

import app.model.OptionGroup;
import app.model.ProductOption3;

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
        // The chooser is titled with the name of the option this view uploads for.
        for (OptionGroup group : callback.outer.orderData.options) {
            if (group.options == null) continue;
            for (ProductOption3 option : group.options) {
                if (option.id == callback.viewId) {
                    callback.outer.showFileChooserFor(option.optionName);
                    return;
                }
            }
        }
    }
}
