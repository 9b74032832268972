/*
 * Builds a chain of drop-down spinners for drilling into the category tree and ordering a product
 * from it. A root spinner lists top-level categories. Picking a category fetches that category's
 * contents and appends a spinner of its subcategories and products, after removing any spinners
 * below the changed one. Picking a product shows the order button, which opens the order screen
 * for the product selected in `lastSpinnerId`. When `categoryId` is set, a category path is
 * fetched and replayed one level at a time, with each spinner preselecting the next element of the
 * path.
 */
package app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.talsatra.app.talsatra.core.component.persian.PersianButton;
import com.parse.R;

import app.util2.ViewUtils;
import app.callback.CallbackHelper;
import app.callback.ResponseCallback;
import app.model.ApiResponse;
import app.model.Category2;
import app.model.Attribute;
import app.model.Product;
import app.model.SpinnerItem;
import app.adapter.SpinnerItemAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Categories under all the root categories
 */
public class FastCategoryFragment extends BaseMainFragment {
    private PersianButton fastButton;
    private LinearLayout fastContainer;

    /**
     * Zero means there is no path to restore, so `onCreateView` loads only the top categories;
     * `setCategory` has to run before the view is created for a non-zero value to take effect.
     */
    private int categoryId = 0;
    private String categoryName = "";
    /**
     * Holds only the non-root spinners, keyed by view id; `spinnerIds` keeps the same ids in the
     * order the spinners were added (top to bottom), which the trimming in the selection listener
     * depends on.
     */
    private Map<Integer, Spinner> spinners;
    private List<Integer> spinnerIds;
    /**
     * The id of the spinner a product was last chosen in (before that, the most recently added
     * non-root spinner), which the order button reads its product from.
     */
    private int lastSpinnerId;
    /**
     * The category path being restored, loaded one level at a time so the spinners keep its order.
     */
    private List<Category2> restorePath;
    /**
     * Index into `restorePath` of the next level to load; `loadNextRestoreLevel` advances it and
     * clears the path once it runs past the end.
     */
    private int restoreIndex;

    /**
     * Padding stays in raw pixels, while `margin` is replaced by a 5 dp value converted to pixels
     * in `bindFastViews`.
     */
    private int padding = 7;
    private int margin = 5;
    /**
     * The root spinner always gets this fixed id; every other spinner gets a random id from
     * `ViewUtils.randomInt`, so the root can be told apart in the listener.
     */
    private int rootSpinnerId = 1;

    public FastCategoryFragment() {
        lastSpinnerId = 0;
        spinners = new HashMap<>();
        spinnerIds = new ArrayList<>();
    }

    /**
     * Categories go first with order 2 and products follow with order 1; the selection listener
     * uses that order to choose between fetching the next level and showing the order button.
     */
    private void showSubCategories(List<Category2> tempCategories, List<Product> tempProducts, int selected, String title) {
        List<Attribute> items5 = new ArrayList<>();
        if (tempCategories != null && tempCategories.size() > 0) {
            for (Category2 temp : tempCategories) {
                Attribute item = new Attribute();
                item.name = temp.name;
                item.id = temp.id;
                item.order = 2;
                item.label = temp.quickOrderName;
                items5.add(item);
            }
        }

        if (tempProducts != null && tempProducts.size() > 0) {
            for (Product temp : tempProducts) {
                Attribute item = new Attribute();
                item.name = temp.name;
                item.id = temp.productId;
                item.label = "";
                item.order = 1;
                items5.add(item);
            }
        }

        // A fresh id makes this spinner a new level, appended below the existing ones and tracked
        // in `spinners`/`spinnerIds`.
        int id = ViewUtils.randomInt();
        addSpinner(items5, id, selected, title);
    }

    private void loadRootCategories() {
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onResult(ApiResponse apiResult) {
                onFastCategoriesLoaded(apiResult);
            }

            @Override
            public void onProgress(Integer progress) {
                CallbackHelper.onProgress(this, progress);
            }

            @Override
            public void onResponse(String message) {
            }
        };

        Category2.fetchSubcategories(categoryId, context, callback);
        // The loader stays visible until `onFastCategoriesLoaded` hides it, unless that method
        // returns early because the fragment is no longer added.
        ViewUtils.showView(rootView, R.id.component_loader_container);
    }

    /**
     * Fills the root spinner only, and it has no section title, so its first row reads the generic
     * select text; an empty or null list adds no spinner at all.
     */
    private void showCategories(List<Category2> tempCategories, int nextCategoryId) {
        if (tempCategories == null || tempCategories.size() == 0)
            return;

        List<Attribute> items = new ArrayList<>();
        for (Category2 temp : tempCategories) {
            Attribute item = new Attribute();
            item.name = temp.name;
            item.id = temp.id;
            item.order = 2;
            item.label = temp.quickOrderName;
            items.add(item);
        }

        addSpinner(items, rootSpinnerId, nextCategoryId, "");
    }

    private void bindFastViews() {
        margin = (int) ViewUtils.dpToPx(context, 5);
        fastContainer = (LinearLayout) rootView.findViewById(R.id.frg_product_category_fast_container);
        fastButton = (PersianButton) rootView.findViewById(R.id.frg_product_category_fast_btn);
        fastButton.setVisibility(View.GONE);
        fastButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing happens until a non-root spinner exists, and also when no spinner in the
                // container has `lastSpinnerId`, for example after trimming has removed it.
                if (spinners.size() == 0)
                    return;

                Spinner lastSpinner = (Spinner) fastContainer.findViewById(lastSpinnerId);
                if (lastSpinner == null)
                    return;

                // The placeholder row has id 0, so the `productId > 0` test keeps the order screen
                // from opening when nothing real is selected.
                int productId = ((SpinnerItem) lastSpinner.getSelectedItem()).id;
                if (productId > 0)
                    activity.showProductOrder(productId);
            }
        });
    }

    /**
     * Prepends a placeholder row with id 0, labelled with the section title or the select text, so
     * every real row sits one position lower. For example, `selected` 42 with item ids [7, 42]
     * gives `selectedItem` 2. When several rows match, the last one wins, and no match leaves the
     * placeholder showing.
     */
    private void addSpinner(List<Attribute> tempItems, int id, int selected, String sectionTitle) {
        List<SpinnerItem> items = new ArrayList<>();
        SpinnerItem temp = new SpinnerItem();
        temp.id = 0;
        temp.value = "0";
        temp.label = (sectionTitle == null || sectionTitle.equalsIgnoreCase("")) ? getString(R.string.select) : sectionTitle;
        items.add(temp);

        int selectedItem = 0;
        for (int i = 0, length = tempItems.size(); i < length; i++) {
            Attribute tempItem = tempItems.get(i);
            SpinnerItem item = new SpinnerItem();
            item.value = String.valueOf(item.id = tempItem.id);
            item.label = tempItem.name;
            item.order = tempItem.order;
            item.title = tempItem.label;
            items.add(item);

            if (item.id == selected)
                selectedItem = i + 1;
        }

        SpinnerItemAdapter adapter = new SpinnerItemAdapter(context, items);
        Spinner spinner = new Spinner(context);
        spinner.setId(id);
        spinner.setAdapter(adapter);
        // The spinner is added before its layout params are read because the container only
        // attaches `LinearLayout.LayoutParams` on `addView`; the cast below depends on that.
        fastContainer.addView(spinner);
        spinner.setPadding(padding, padding, padding, padding);
        spinner.setBackgroundResource(R.drawable.btn_border_round_gray);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) spinner.getLayoutParams();
        params.rightMargin = margin;
        params.topMargin = margin;
        params.leftMargin = margin;
        params.bottomMargin = margin;
        spinner.setLayoutParams(params);

        if (selectedItem > 0)
            spinner.setSelection(selectedItem, false);

        // The root spinner is never tracked, so neither trimming nor clearing ever removes it from
        // the container.
        if (id != rootSpinnerId) {
            spinners.put(id, spinner);
            spinnerIds.add(id);
            lastSpinnerId = id;
        }

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int pos, long id) {
                // Selecting the placeholder row does nothing, so the levels below it and the order
                // button stay as they were.
                if (pos == 0)
                    return;

                SpinnerItem currentItem = (SpinnerItem) parent.getItemAtPosition(pos);
                int order = currentItem.order;
                if (order == 2) {
                    fastButton.setVisibility(View.GONE);
                    int currentId = parent.getId();
                    // A change in the root spinner discards every deeper level, because all of
                    // them hang under the previous top-level choice.
                    if (currentId == rootSpinnerId) {
                        if (spinners.size() > 0) {
                            for (int j = 0; j < spinnerIds.size(); j++) {
                                Integer spinnerId = spinnerIds.get(j);
                                Spinner temp = spinners.get(spinnerId);
                                fastContainer.removeView(temp);
                            }

                            spinners.clear();
                            spinnerIds.clear();
                        }
                    } else {
                        // Collects the ids after the changed spinner in `spinnerIds`. For example,
                        // with [A, B, C], changing B removes only C, and the new level is then
                        // appended after B.
                        List<Integer> tempIds = new ArrayList<>();
                        boolean found = false;
                        for (int j = 0; j < spinnerIds.size(); j++) {
                            Integer tempId = spinnerIds.get(j);
                            if (found) {
                                tempIds.add(tempId);
                            }

                            if (tempId == currentId) {
                                found = true;
                            }
                        }

                        for (int tempId : tempIds) {
                            Spinner temp = spinners.get(tempId);
                            fastContainer.removeView(temp);
                            spinners.remove(tempId);
                        }

                        spinnerIds.removeAll(tempIds);
                    }

                    // `(int) id` is the row id the adapter reports for the chosen row, and the
                    // category's quick-order name becomes the placeholder label of the next
                    // spinner.
                    loadChildCategories((int) id, 0, currentItem.title);
                } else {
                    // A product choice points the order button at this spinner, even when it is
                    // not the deepest one.
                    lastSpinnerId = parent.getId();
                    fastButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private void loadChildCategories(int id, final int selected, final String sectionTitle) {
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onResult(ApiResponse apiResult) {
                onChildCategoriesLoaded(apiResult, selected, sectionTitle);
            }

            @Override
            public void onProgress(Integer progress) {
                CallbackHelper.onProgress(this, progress);
            }

            @Override
            public void onResponse(String message) {
            }
        };

        Category2.fetchContents(id, context, callback);
        ViewUtils.showView(rootView, R.id.component_loader_container);
    }

    private void loadTopCategories(final int selected, final String sectionTitle) {
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onResult(ApiResponse apiResult) {
                onChildCategoriesLoaded(apiResult, selected, sectionTitle);
            }

            @Override
            public void onProgress(Integer progress) {
                CallbackHelper.onProgress(this, progress);
            }

            @Override
            public void onResponse(String message) {
            }
        };

        Category2.fetchCategories(context, callback);
        ViewUtils.showView(rootView, R.id.component_loader_container);
    }

    /**
     * The result is either a flat list of categories from the top-level fetch, which goes to the
     * root spinner, or a pair of [categories, products] from a category fetch, which becomes a new
     * level. The `isAdded` check sits outside the `try`, so a detached fragment stops the restore.
     * Any other outcome, including a failure, an empty result or a swallowed exception, still
     * reaches `finally` and advances the restore.
     */
    private void onChildCategoriesLoaded(ApiResponse apiResult, int selectedId, String sectionTitle) {
        if (!isAdded())
            return;

        ViewUtils.hideView(rootView, R.id.component_loader_container);
        try {
            if (!apiResult.success)
                return;

            List<Object> tempContents = (List<Object>) apiResult.result;
            if (tempContents == null || tempContents.size() <= 0)
                return;

            if (tempContents.get(0) instanceof Category2) {
                List<Category2> tempCategories = new ArrayList<>();
                for (Object tempContent : tempContents) {
                    Category2 tempCategory = (Category2) tempContent;
                    tempCategories.add(tempCategory);
                }

                showCategories(tempCategories, selectedId);
            } else {
                List<Category2> tempCategories = (List<Category2>) tempContents.get(0);
                List<Product> tempProducts = (List<Product>) tempContents.get(1);
                showSubCategories(tempCategories, tempProducts, selectedId, sectionTitle);
            }
        } catch (Exception ex) {
        } finally {
            loadNextRestoreLevel();
        }
    }

    /**
     * Loads path element i and preselects element i+1 in its spinner; the last element preselects
     * 0, so nothing is chosen. For a path [10, 20, 30] it loads 10 with 20 selected, then 20 with
     * 30 selected, then 30 with nothing selected, and then clears `restorePath`. Each call is made
     * from the previous response's `finally`, so the levels are appended in path order.
     */
    private void loadNextRestoreLevel() {
        if (restorePath == null || restoreIndex >= restorePath.size()) {
            restorePath = null;
            return;
        }

        int i = restoreIndex++;
        Category2 current = restorePath.get(i);
        int nextId = i + 1 < restorePath.size() ? restorePath.get(i + 1).id : 0;
        loadChildCategories(current.id, nextId, current.quickOrderName);
    }

    private void onFastCategoriesLoaded(ApiResponse apiResult) {

        if (!isAdded())
            return;

        ViewUtils.hideView(rootView, R.id.component_loader_container);
        if (!apiResult.success)
            return;

        // The fetched list is treated as the category path, starting at the top level.
        List<Category2> contents = (List<Category2>) apiResult.result;
        int len = contents.size();

        // Each level preselects the id of the next element in the path. The last level loads with
        // nothing preselected.
        // The levels load one after another, each after the previous response is shown.
        restorePath = len > 0 ? contents : null;
        restoreIndex = 0;
        // The root spinner is filled first with the path's first id preselected; the deeper levels
        // follow from `loadNextRestoreLevel` once this response is handled.
        loadTopCategories(contents.get(0).id, contents.get(0).quickOrderName);

    }

    public void setCategory(int categoryId, String categoryName) {
        this.categoryId = categoryId;
        this.categoryName = categoryName;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = LayoutInflater.from(context).inflate(R.layout.frg_product_category_fast, container, false);
        activity.setToolbarTitle(getString(R.string.page_title_categories_fast));

        bindFastViews();
        if (categoryId != 0)
            loadRootCategories();
        else
            loadTopCategories(0, "");

        return rootView;
    }
}
