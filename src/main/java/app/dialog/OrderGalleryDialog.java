/*
 * Lets the user browse gallery media by category in a full-screen dialog and pick an item.
 * onCreateView binds the views and fetches the categories under the selected item's gallery
 * category. The result fills a spinner, and each spinner selection fetches that category's media
 * files into a grid of squares. Picks made in the grid replace selectedItem, and on dismissal the
 * caller's result listener receives a blank response. setSelectedItem must be called before the
 * view is created, because loadGalleries reads its galleryCategoryId.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Spinner;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talsatra.app.talsatra.core.component.persian.PersianButton;
import com.parse.R;

import app.callback.ResponseCallback;
import app.model.ApiResponse;
import app.model.GalleryCategory;
import app.model.MediaFile;
import app.model.ProductCategory;
import app.model.SpinnerItem;
import app.util2.ViewUtils;
import app.adapter.SelectableGalleryAdapter;
import app.adapter.SpinnerItemAdapter;

import java.util.ArrayList;
import java.util.List;

public class OrderGalleryDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Starts as the caller's selection and is replaced whenever the grid adapter calls
     * attachSelection.
     */
    private GalleryCategory selectedItem;
    private Context context;
    private View rootView;
    private ResponseCallback resultListener;

    /**
     * Supplied by the caller and passed into each new grid adapter.
     */
    private androidx.fragment.app.FragmentManager fragmentManager;

    private PersianButton closeButton;
    private RecyclerView recyclerView;

    private Spinner spinner;

    private void loadGalleries() {

        ResponseCallback responseCallback = new ResponseCallback() {
            @Override
            public void onResult(ApiResponse response) {
                handleGalleries(response);
            }

            @Override
            public void onResponse(String errorMessage) {

            }
        };
        // selectedItem must be non-null here; the response is delivered to handleGalleries.
        ProductCategory.fetchCategories(selectedItem.galleryCategoryId, context, responseCallback);
    }

    private void loadGalleryItems(int categoryId) {
        ResponseCallback responseCallback = new ResponseCallback() {
            @Override
            public void onResult(ApiResponse response) {
                handleGalleryItems(response);
            }

            @Override
            public void onResponse(String errorMessage) {

            }
        };
        MediaFile.fetchByCategory(categoryId, context, responseCallback);
    }


    /**
     * Handles the fetch categories API call result.
     */
    private void handleGalleries(ApiResponse result) {
        if (!isAdded()) {
            return;
        }
        ViewUtils.hideView(rootView, R.id.component_loader_container);
        if (result.success) {
            // result.result must hold a List<ProductCategory>; it is turned into one flat list so
            // that every category becomes a single spinner row.
            List<ProductCategory> items = ProductCategory.flattenWithIndent((List<ProductCategory>) result.result, "-", 0);

            ArrayList<SpinnerItem> flattenListSpinnerItem = new ArrayList<>();
            for (ProductCategory item : items) {
                SpinnerItem spinnerItem = new SpinnerItem();
                spinnerItem.id = item.id;
                spinnerItem.name = item.name;
                // Both name and label take the category name.
                spinnerItem.label = item.name;
                flattenListSpinnerItem.add(spinnerItem);
            }
            SpinnerItemAdapter adapter = new
                    SpinnerItemAdapter(context, flattenListSpinnerItem);
            spinner.setAdapter(adapter);
            // Android spinners also report their initial selection, so the first category's items
            // load without any user action.
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    SpinnerItem item = (SpinnerItem) parent.getItemAtPosition(position);
                    // Each new selection starts another fetch, and its result replaces whatever
                    // the grid showed.
                    loadGalleryItems(item.id);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        } else {
            if (result.errors != null && result.errors.size() > 0) {
                for (String msg : result.errors)
                    ;
            }
        }
    }

    /**
     * Handles the fetch gallery items API call result.
     */
    private void handleGalleryItems(ApiResponse result) {
        if (!isAdded()) {
            return;
        }
        // The grid is cleared first, so a failed or empty response leaves it empty instead of
        // showing the previous category.
        recyclerView.setAdapter(null);
        recyclerView.setLayoutManager(null);
        ViewUtils.hideView(rootView, R.id.component_loader_container);
        if (result.success) {
            // A successful response with no result stops here, leaving the grid empty.
            if (result.result == null) {
                return;
            }
            List<MediaFile> items = (List<MediaFile>) result.result;
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            // The anonymous subclass hooks attachSelection so that a pick in the grid updates this
            // dialog's selectedItem.
            SelectableGalleryAdapter mAdapter = new SelectableGalleryAdapter(context, items
                    , selectedItem, fragmentManager) {
                @Override
                public void attachSelection(GalleryCategory category) {
                    selectedItem = category;
                }
            };

            // Fit as many square items per row as the dialog width allows.
            float gridItemWidth = getResources().getDimension(R.dimen.gallery_item_width);
            float separateWidth = getResources().getDimension(R.dimen.menu_item_margin);
            float parentWidth = rootView.getWidth();

            // numOfItem is how many whole item widths fit the dialog, and newItemWidth spreads the
            // width left after numOfItem + 2 margins evenly. For example, a width of 1080 with
            // 300-wide items and 20-wide margins gives 3 columns of (1080 - 100) / 3 = 326.
            // rootView must already be laid out and at least one item wide, because
            // GridLayoutManager rejects a span count of 0.
            int numOfItem = (int) (parentWidth / gridItemWidth);
            int newItemWidth = (int) ((parentWidth - (separateWidth * (numOfItem + 2))) / numOfItem);

            // Items are square, with height equal to width.
            mAdapter.setFixedHeight(newItemWidth);
            mAdapter.setFixedWidth(newItemWidth);

            // Replaces the LinearLayoutManager set a few lines earlier, using one column per
            // fitted item.
            recyclerView.setLayoutManager(new GridLayoutManager(context, numOfItem));

            recyclerView.setAdapter(mAdapter);
        } else {
            if (result.errors != null && result.errors.size() > 0) {
                for (String msg : result.errors)
                    ;
            }
        }
    }

    private void bindViews() {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.frg_order_gallery_recycle);
        spinner = (Spinner) rootView.findViewById(R.id.frg_order_gallery_spinner);
        closeButton = (PersianButton) rootView.findViewById(R.id.frg_order_gallery_btn_close);
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        }
        // The close button is handled by this class's onClick.
        closeButton.setOnClickListener(this);
    }

    /**
     * Must be set before items load, since each grid adapter receives it when it is created.
     */
    public void setFragmentManager(androidx.fragment.app.FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();

        if (id == R.id.frg_order_gallery_btn_close) {
            dismiss();
        }
    }

    public void setResultListener(ResponseCallback listener) {
        this.resultListener = listener;
    }

    public void setSelectedItem(GalleryCategory selectedItem) {
        this.selectedItem = selectedItem;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflates with the context stored in onCreate, so onCreate must have run first.
        rootView = LayoutInflater.from(context).inflate(
                R.layout.frg_order_gallery, container, false);
        bindViews();
        // Categories load asynchronously, and handleGalleries checks isAdded before touching the
        // views.
        loadGalleries();

        if (getDialog() != null && getDialog().getWindow() != null) {

            getDialog().setCanceledOnTouchOutside(true);
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        }
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // MATCH_PARENT in both directions makes this dialog fill the screen.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (resultListener != null) {
            // A new ApiResponse with default field values is passed on every dismissal.
            resultListener.onResult(new ApiResponse());
        }
    }
}
