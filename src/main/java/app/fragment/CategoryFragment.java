/*
 * Builds the categories screen at runtime. For each top-level category it adds a bold title and a
 * horizontal list mixing subcategories and products. Categories come from a static cache when it
 * holds any items; otherwise they are fetched, and the result is stored in that cache. Both paths
 * go through the same callback, which leads to showCategories and then addCategorySection for each
 * category that has entries. Image scale and height for every section depend on the cached company
 * id.
 */
package app.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talsatra.app.talsatra.core.component.persian.PersianTextView;
import com.parse.R;

import app.adapter.MenuAdapter;
import app.callback.CallbackHelper;
import app.callback.ResponseCallback;
import app.model.ApiResponse;
import app.model.Attribute;
import app.model.Category2;
import app.model.Company;
import app.model.Product;
import app.util2.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class CategoryFragment extends BaseMainFragment {
    /**
     * Static, so the list outlives this fragment and is shared by every instance. It is
     * overwritten by each successful fetch, even when that fetch returns null.
     */
    public static List<Category2> categories;
    private LinearLayout container;

    private void loadCategories() {
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onResponse(String message) {

            }

            @Override
            public void onResult(ApiResponse result) {
                // Covers a response that arrives after the fragment has been detached.
                if (!isAdded())
                    return;

                if (result.success) {
                    List<Category2> items = (List<Category2>) result.result;
                    // The cache is assigned before the null check, so a null result clears it and
                    // the next load fetches again.
                    CategoryFragment.categories = items;
                    if (items == null)
                        return;

                    showCategories(items);
                } else {
                    ViewUtils.hideView(rootView, R.id.component_loader_container);
                    if (result.errors.size() > 0) {
                        String error = result.errors.get(0);
                        ViewUtils.showToast(context, error);
                    }
                }
            }


            @Override
            public void onCode(Integer attempt) {
                CallbackHelper.handleCode(this, attempt);
            }
        };

        // reuse the cached categories when available
        if (categories != null && categories.size() > 0) {
            ApiResponse result = new ApiResponse();
            result.success = true;
            result.result = categories;
            callback.onResult(result);
        } else {
            Category2.fetchCategories(context, callback);
        }
    }

    private void showCategories(List<Category2> categories) {
        if (!isAdded())
            return;

        // The loader is hidden before the null check, so an empty response still removes it.
        ViewUtils.hideView(rootView, R.id.component_loader_container);

        if (categories == null)
            return;

        int count = categories.size();
        for (int i = 0; i < count; i++) {
            Category2 category = categories.get(i);
            List<Attribute> attributes = new ArrayList<>();
            //add sub categories to attributes
            List<Category2> subCategories = category.categories;
            if (subCategories != null) {
                for (Category2 subCategory : subCategories) {
                    Attribute c2Attribute = new Attribute();
                    c2Attribute.id = subCategory.id;
                    c2Attribute.name = subCategory.name;
                    // Subcategory entries get order 2. The image path goes in type and the
                    // description goes in label.
                    c2Attribute.order = 2;
                    c2Attribute.type = subCategory.imagePath;
                    c2Attribute.label = subCategory.description;
                    attributes.add(c2Attribute);
                }
            }
            //add products to attributes
            List<Product> products = category.products;
            if (products != null) {
                for (Product product : products) {
                    Attribute pAttribute = new Attribute();
                    pAttribute.id = product.productId;
                    pAttribute.name = product.name;
                    // Products with type 1 get order 1 and all other products get order 3.
                    // Products set no label.
                    pAttribute.order = product.type == 1 ? 1 : 3;
                    pAttribute.type = product.imagePath;
                    attributes.add(pAttribute);
                }
            }

            // A category with neither subcategories nor products adds no title or list.
            if (attributes.size() > 0) {
                addCategorySection(category.name, attributes);
            }
        }
    }

    private void addCategorySection(String title, List<Attribute> attributes) {
        if (attributes == null) return;

        // 10dp converted to pixels is used for the title's padding and top margin.
        int padding = (int) ViewUtils.dpToPx(this.context, 10);
        PersianTextView textView = new PersianTextView(this.context);
        textView.setText(title);
        textView.setTextSize(15);
        textView.setTypeface(textView.getTypeface(), Typeface.BOLD);
        textView.setPadding(padding, padding, padding, 0);
        textView.setGravity(Gravity.RIGHT);
        container.addView(textView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // addView has just given the title LinearLayout params, so the cast is valid and the
        // margins apply to that params object.
        LinearLayout.LayoutParams textParam = (LinearLayout.LayoutParams) textView.getLayoutParams();
        textParam.topMargin = padding;
        textParam.bottomMargin = 0;

        // parseInt throws if the stored company id is not numeric. Company 920 gets center-crop
        // images 250dp tall, and every other company gets fit-center images 150dp tall.
        int companyId = Integer.parseInt(Company.getCompanyId(this.context));
        ImageView.ScaleType imgScaleType = companyId == 920 ? ImageView.ScaleType.CENTER_CROP : ImageView.ScaleType.FIT_CENTER;
        int imgHeight = companyId == 920 ? 250 : 150;

        MenuAdapter adapter = new MenuAdapter(this.context, attributes, imgScaleType);
        adapter.setFixedHeight((int) ViewUtils.dpToPx(this.context, imgHeight));
        RecyclerView recyclerView = new RecyclerView(this.context);
        // The horizontal layout is reversed, so the first entry sits at the right edge and the
        // list scrolls leftward.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this.context, LinearLayoutManager.HORIZONTAL, true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // Each row is 20dp taller than its images. For example, a 150dp image gives a 170dp row.
        container.addView(recyclerView, ViewGroup.LayoutParams.MATCH_PARENT, (int) ViewUtils.dpToPx(this.context, imgHeight + 20));
    }

    private void initViews() {
        container = rootView.findViewById(R.id.frg_category_ll_container);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates with the activity context stored by the base class rather than the given
        // inflater. Passing false for attachToRoot returns the view without adding it, which the
        // fragment framework requires.
        rootView = LayoutInflater.from(context).inflate(R.layout.frg_category, container, false);
        activity.setToolbarTitle(getString(R.string.page_title_categories));
        initViews();
        loadCategories();

        return rootView;
    }
}
