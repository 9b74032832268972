/*
 * Shows the contents of one category as a grid of tiles: subcategories first, then products.
 * `setCategoryId` and `setTitle` must be called before the view is created, because `onCreateView`
 * reads them to set the title and fetch the contents. The fetched pair of [categories, products]
 * is mapped into `Attribute` items for `MenuAdapter`. The tile size and column count are worked
 * out from the screen width, and pull-to-refresh repeats the same fetch.
 */
package app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.talsatra.app.talsatra.core.component.persian.PersianTextView;
import com.parse.R;

import app.util2.ViewUtils;
import app.callback.CallbackHelper;
import app.callback.ResponseCallback;
import app.model.ApiResponse;
import app.model.Category2;
import app.model.Company;
import app.model.Attribute;
import app.model.Product;
import app.adapter.MenuAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Categories under a category
 */
public class ProductCategoryFragment extends BaseMainFragment implements View.OnClickListener {
    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView recycler;
    private PersianTextView emptyText;

    private String title;
    private int categoryId;

    private void loadCategories() {
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onResult(ApiResponse apiResult) {
                onCategoriesLoaded(apiResult);
            }

            @Override
            public void onProgress(Integer progress) {
                CallbackHelper.onProgress(this, progress);
            }

            @Override
            public void onResponse(String message) {
            }
        };

        Category2.fetchContents(categoryId, context, callback);
    }

    private void onCategoriesLoaded(ApiResponse apiResult) {

        // Guards against a response that arrives after the fragment is detached, when views and
        // resources are no longer usable.
        if (!isAdded())
            return;

        ViewUtils.hideView(rootView, R.id.component_loader_container);
        swipeRefresh.setRefreshing(false);
        try {
            if (!apiResult.success)
                return;

            // The result is expected as two lists, subcategories at index 0 and products at index
            // 1; any other shape throws and ends in the toast below.
            List<Object> contents = (List<Object>) apiResult.result;
            List<Category2> tempCategories = (List<Category2>) contents.get(0);
            List<Product> tempProducts = (List<Product>) contents.get(1);

            // The empty text shows only when both lists are empty; the grid is still rebuilt, with
            // no tiles.
            if (tempCategories.size() == 0 && tempProducts.size() == 0) {
                emptyText.setVisibility(View.VISIBLE);
            } else {
                emptyText.setVisibility(View.GONE);
            }

            List<Attribute> items = new ArrayList<>();
            if (tempCategories.size() > 0) {
                for (Category2 temp : tempCategories) {
                    Attribute item = new Attribute();
                    item.id = temp.id;
                    item.name = temp.name;
                    // `type` carries the image path for the adapter, and order 2 marks the tile as
                    // a category.
                    item.type = temp.imagePath;
                    item.order = 2;
                    item.label = temp.quickOrderName;
                    try {
                        item.active = temp.showTable;
                    } catch (Exception e) {
                    }
                    items.add(item);
                }
            }

            if (tempProducts.size() > 0) {
                for (Product temp : tempProducts) {
                    Attribute item = new Attribute();
                    item.id = temp.productId;
                    item.name = temp.name;
                    item.type = temp.imagePath;
                    // Products with type 1 get order 1 and all other product types get order 3, so
                    // the adapter can tell the two kinds apart.
                    item.order = temp.type == 1 ? 1 : 3;
                    items.add(item);
                }
            }

            // A company id that is not numeric throws here, so the catch shows a toast and no
            // adapter is set.
            int companyId = Integer.parseInt(Company.getCompanyId(context));
            // Company 920 gets cropped, taller tiles at 200 dp; every other company gets fitted
            // tiles at 150 dp.
            ImageView.ScaleType scaleType = companyId == 920 ? ImageView.ScaleType.CENTER_CROP : ImageView.ScaleType.FIT_CENTER;
            int dpValue = companyId == 920 ? 200 : 150;
            MenuAdapter adapter = new MenuAdapter(context, items, scaleType);
            adapter.setFixedHeight((int) ViewUtils.dpToPx(context, dpValue));

            // Calculate item width
            float menuItemWidth = getResources().getDimension(R.dimen.menu_item_width);
            float menuItemMargin = getResources().getDimension(R.dimen.menu_item_margin);
            float screenWidth = ViewUtils.getScreenSizeDp(context)[0];
            float screenWidthInPixels = ViewUtils.dpToPx(context, screenWidth);
            // The column count is the number of whole tiles that fit across the screen, and the
            // width then shares the space left after `columnCount + 2` margins. For example, 1080
            // px with 300 px tiles gives 3 columns, and with a 10 px margin each tile is (1080 -
            // 50) / 3 = 343 px wide.
            int columnCount = (int) (screenWidthInPixels / menuItemWidth);
            float width = (screenWidthInPixels - menuItemMargin * (columnCount + 2)) / columnCount;
            adapter.setFixedWidth((int) width);

            LayoutAnimationController animation = AnimationUtils.loadLayoutAnimation(getContext(), R.anim.layout_animation_slide_from_bottom);
            recycler.setLayoutAnimation(animation);
            recycler.setLayoutManager(new GridLayoutManager(context, columnCount));
            recycler.setAdapter(adapter);
        } catch (Exception ex) {
            ViewUtils.showToast(context, ex.getMessage());
        }

    }

    private void bindViews() {
        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.frg_product_category_swipe_refresh);
        recycler = (RecyclerView) rootView.findViewById(R.id.frg_product_category_recycle);
        emptyText = (PersianTextView) rootView.findViewById(R.id.noItemTxt);

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                ViewUtils.showView(rootView, R.id.component_loader_container);
                loadCategories();
            }
        });

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = LayoutInflater.from(context).inflate(R.layout.frg_product_category, container, false);
        // A title set through `setTitle` overrides the default categories page title.
        if (this.title != null)
            activity.setToolbarTitle(this.title);
        else
            activity.setToolbarTitle(getString(R.string.page_title_categories));

        bindViews();
        loadCategories();

        return rootView;
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    /**
     * Setters
     */

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
