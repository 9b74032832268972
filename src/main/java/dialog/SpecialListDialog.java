/*
 * Shows the parent fragment's special categories in a list, fetching them only when the parent
 * holds none yet. onAttach binds the parent as listener, and onCreateView asks it for the cached
 * list. loadPrices stores a fetched list on the parent and in the adapter. A pick forwards the
 * category id and name and closes the dialog.
 */
package dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.parse.R;

import app.adapter.SpecialCategoryAdapter;
import app.callback.ResponseCallback;
import app.model.ApiResponse;
import app.model.ProductOptionGroup;
import app.util2.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the special order categories to ask a price for; the list is kept on the parent fragment
 * (getPrices/setPrices) and loaded once. Picking one reports its id and name and closes.
 */
public class SpecialListDialog extends DialogFragment implements SpecialCategoryAdapter.SpecialCategoryListener {

    /**
     * The parent fragment, set in onAttach and cleared in onDetach. onCreateView uses it without a
     * null check because that method runs between the two.
     */
    private OnSpecialSelectListener listener;
    private SpecialCategoryAdapter adapter;

    public interface OnSpecialSelectListener {
        List<ProductOptionGroup> getPrices();

        void setPrices(List<ProductOptionGroup> prices);

        void onItemSelected(int id, String name);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (getParentFragment() instanceof OnSpecialSelectListener) {
            listener = (OnSpecialSelectListener) getParentFragment();
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnSpecialSelectListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_special_list, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.dialog_special_list_recycle);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Null means the categories were never loaded; any list, even an empty one, is used as it
        // is and skips the fetch.
        List<ProductOptionGroup> prices = listener.getPrices();
        // The adapter starts with an empty list until loadPrices supplies one.
        adapter = new SpecialCategoryAdapter(getContext(), prices != null ? prices : new ArrayList<ProductOptionGroup>(), this);
        recyclerView.setAdapter(adapter);
        if (prices == null)
            loadPrices();

        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().setCanceledOnTouchOutside(true);
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        }
        return view;
    }

    private void loadPrices() {
        ProductOptionGroup.fetchAll(getContext(), new ResponseCallback() {
            @Override
            public void onResult(ApiResponse result) {
                // A reply that arrives after the dialog has left is dropped, since listener is
                // null by then and the views are gone.
                if (!isAdded())
                    return;
                if (result.success) {
                    List<ProductOptionGroup> prices = (List<ProductOptionGroup>) result.result;
                    // Saving the list on the parent first lets a reopened dialog reuse it instead
                    // of fetching again.
                    listener.setPrices(prices);
                    adapter.setItems(prices);
                } else {
                    // On failure each message in result.errors is shown as a toast. The parent
                    // still holds null, so the next opening fetches again.
                    for (String error : result.errors)
                        ViewUtils.showToast(getContext(), error);
                }
            }

            @Override
            public void onResponse(String message) {
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            // Full width and wrapped height, set once super.onStart has shown the dialog.
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onSpecialCategorySelected(int categoryId, String categoryName) {
        if (listener != null)
            listener.onItemSelected(categoryId, categoryName);
        // The dialog closes even when no listener is attached.
        dismiss();
    }
}
