/*
 * Common RecyclerView.ViewHolder base; each subclass must implement recycle to reset its own
 * views.
 */
package app.ui.holder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class BaseHolder extends RecyclerView.ViewHolder {

    public BaseHolder(View view) {
        super(view);
    }

    public abstract void recycle();
}
