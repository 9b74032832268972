/*
 * Builds the home screen from three independent loads: a banner pager, a horizontal row of static
 * page entries, and one titled horizontal row per product category. Each loader creates a
 * ResponseCallback. When the matching static cache field already holds data, the loader feeds that
 * callback a synthetic successful ApiResponse synchronously; otherwise it fetches, and the same
 * callback stores the result in the static field. Because the caches are static, later instances
 * show stored data without a request. onCreateView binds views before loading, since every
 * callback writes into views found there.
 */
package app.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.adapter.StaticPageAdapter;
import app.adapter.MenuAdapter;
import app.adapter.TabPagerAdapter;
import app.callback.CallbackHelper;
import app.callback.ResponseCallback;
import app.model.ApiResponse;
import app.model.Category2;
import app.model.Company;
import app.model.Page;
import app.model.Product;
import app.model.SiteSummary;
import app.model.Slide;
import app.model.Attribute;
import app.util2.ViewUtils;

import com.talsatra.app.talsatra.core.component.persian.PersianTextView;
import com.talsatra.app.talsatra.core.component.widget.pagerIndicator.ViewPagerIndicator;
import com.parse.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The application main-fragment with an image pager slider to show banner items
 */
public class MainFragment extends BaseMainFragment {

    private ViewPager viewPager;
    private ViewPagerIndicator viewPagerIndicator;
    private RecyclerView staticPagesRecycler;
    private StaticPageAdapter categoryAdapter;
    private LinearLayout categoriesContainer;

    /**
     * Static caches shared by every instance. Banners and categories count as cached only when
     * non-empty, and appConfig whenever it is non-null.
     */
    public static List<Slide> banners;
    /**
     * Rebuilt on each appConfig result, so it holds the synthetic type entries followed by the
     * server's static pages.
     */
    public static List<Page> staticPages;
    public static SiteSummary appConfig;
    public static List<Category2> categories;

    private void addStaticPageTypes(int articleCount, int newsCount, int templateCount) {
        // Synthetic entries come first, with types 2, 3 and 4 for articles, news and templates,
        // each added only when its count is positive. For example, counts 5, 0, 1 start the list
        // with articles and then templates.
        if (articleCount > 0)
            staticPages.add(new Page(getString(R.string.articles), 2));

        if (newsCount > 0)
            staticPages.add(new Page(getString(R.string.news), 3));

        if (templateCount > 0)
            staticPages.add(new Page(getString(R.string.templates), 4));
    }

    private void loadCategories() {
        ResponseCallback categoryCallback = new ResponseCallback() {
            @Override
            public void onResult(ApiResponse response) {
                // The same detach guard is used by all three loaders, since a callback may run
                // after the fragment has left.
                if (!isAdded()) return;
                ViewUtils.hideView(rootView, R.id.progressBar);

                if (response.success) {
                    List<Category2> categoryList = (List<Category2>) response.result;
                    // The cache is assigned even when the result is null, so a null result leads
                    // to a fresh fetch next time.
                    categories = categoryList;
                    if (categoryList == null) return;
                    renderCategories(categoryList);
                } else {
                    // Only the first error is toasted.
                    if (response.errors.size() > 0) {
                        String err = response.errors.get(0);
                        ViewUtils.showToast(context, err);
                    }
                }
            }

            @Override
            public void onCode(Integer code) {
                CallbackHelper.handleCode(this, code);
            }

            @Override
            public void onResponse(String message) {
            }
        };

        // cache check
        if (categories != null && categories.size() > 0) {
            // A synthetic successful response replays the cached list through the normal callback,
            // so cached and fetched data render the same way; the progress bar is not shown on
            // this path.
            ApiResponse res = new ApiResponse();
            res.success = true;
            res.result = categories;
            categoryCallback.onResult(res);
            return;
        }

        // The progress bar is shown only for a network fetch, and the callback hides it whatever
        // the outcome.
        ViewUtils.showView(rootView, R.id.progressBar);
        Category2.fetchCategories(context, categoryCallback);
    }

    private void loadBanners() {
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onResult(ApiResponse response) {
                if (!isAdded()) return;
                if (response.success) {
                    List<Slide> slides = (List<Slide>) response.result;
                    banners = slides;
                    // With no slides, no adapter is set and the pager stays empty.
                    if (slides == null || slides.size() == 0) return;
                    List<SlideShowItemFragment> pageFragments = new ArrayList<>();

                    // Creates one page fragment per slide, in slide order, and gives each its
                    // image path and slide before the pager creates its view.
                    for (Slide sp : banners) {
                        SlideShowItemFragment slideShowItemFragment = new SlideShowItemFragment();
                        slideShowItemFragment.setImageUrl(sp.pic);
                        slideShowItemFragment.setItem(sp);
                        pageFragments.add(slideShowItemFragment);
                    }

                    // Uses the child fragment manager so the slide fragments follow this
                    // fragment's lifecycle; the indicator is bound only after the adapter is set.
                    TabPagerAdapter pageAdapter = new TabPagerAdapter(getChildFragmentManager(), pageFragments);
                    viewPager.setAdapter(pageAdapter);
                    viewPagerIndicator.setViewPager(viewPager);
                } else {
                    if (response.errors.size() > 0) {
                        String err = response.errors.get(0);
                        ViewUtils.showToast(context, err);
                    }
                }
            }

            @Override
            public void onCode(Integer code) {
                CallbackHelper.handleCode(this, code);
            }

            @Override
            public void onResponse(String message) {
            }
        };

        // cache check
        if (banners != null && banners.size() > 0) {
            ApiResponse res = new ApiResponse();
            res.success = true;
            res.result = banners;
            callback.onResult(res);
            return;
        }

        Slide.fetchSlides(context, callback);
    }

    private void loadAppConfig() {
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onResult(ApiResponse response) {
                if (!isAdded()) return;
                if (response.success) {
                    appConfig = (SiteSummary) response.result;
                    // A new list is built on every result, including cached replays, so the type
                    // entries are never appended twice.
                    staticPages = new ArrayList<>();
                    addStaticPageTypes(appConfig.getArticleCount(), appConfig.getNewsCount(), appConfig.getTemplateCount());
                    staticPages.addAll(appConfig.getStaticPages());

                    // With nothing to list, the row is hidden and no adapter is set.
                    if (staticPages == null || staticPages.size() < 1) {
                        staticPagesRecycler.setVisibility(View.GONE);
                        return;
                    }

                    categoryAdapter = new StaticPageAdapter(
                            context,
                            staticPages,
                            new StaticPageAdapter.OnPageToggleListener() {
                                @Override
                                public void onPageToggle(int index) {
                                    // Toggling a page scrolls the row so that entry comes into
                                    // view.
                                    staticPagesRecycler.smoothScrollToPosition(index);
                                }
                            });
                    // Horizontal with reverseLayout set to true, so the first entry sits at the
                    // right edge and the row runs right to left.
                    staticPagesRecycler.setLayoutManager(
                            new LinearLayoutManager(
                                    context, LinearLayoutManager.HORIZONTAL, true)
                    );
                    staticPagesRecycler.setAdapter(categoryAdapter);

                } else {
                    if (response.errors.size() > 0) {
                        String err = response.errors.get(0);
                        ViewUtils.showToast(context, err);
                    }
                }
            }

            @Override
            public void onCode(Integer code) {
                CallbackHelper.handleCode(this, code);
            }

            @Override
            public void onResponse(String message) {
            }
        };

        // cache check
        if (appConfig != null) {
            ApiResponse res = new ApiResponse();
            res.success = true;
            res.result = appConfig;
            callback.onResult(res);
            return;
        }

        Page.fetchSettings(context, callback);
    }

    private void renderCategories(List<Category2> categoryList) {
        if (categoryList == null) return;
        // Each category becomes one section whose items are its subcategories followed by its
        // products, all mapped onto Attribute.
        for (int i = 0, limit = categoryList.size(); i < limit; i++) {
            Category2 category = categoryList.get(i);
            List<Attribute> gridItems = new ArrayList<>();
            if (category.categories != null) {
                for (Category2 subCategory : category.categories) {
                    Attribute attribute = new Attribute();
                    attribute.id = subCategory.id;
                    attribute.name = subCategory.name;
                    // order tags the kind of item: 2 for a subcategory, and for a product 1 when
                    // its type is 1, otherwise 3.
                    attribute.order = 2;
                    // The image path is carried in type, and the quick order name in label.
                    attribute.type = subCategory.imagePath;
                    attribute.label = subCategory.quickOrderName;
                    // Any exception while copying showTable is swallowed, leaving active at its
                    // default.
                    try {
                        attribute.active = subCategory.showTable;
                    } catch (Exception e){
                        // do nothing
                    }
                    gridItems.add(attribute);
                }
            }
            if (category.products != null) {
                for (Product product : category.products) {
                    Attribute attribute = new Attribute();
                    attribute.id = product.productId;
                    attribute.name = product.name;
                    attribute.order = product.type == 1 ? 1 : 3;
                    attribute.type = product.imagePath;
                    gridItems.add(attribute);
                }
            }
            // A category with no subcategories and no products gets no section.
            if (gridItems.size() > 0)
                addCategorySection(category.name, gridItems);
        }
    }

    private void addCategorySection(String title, List<Attribute> items) {
        if (items == null) return;

        // 10 dp converted to pixels, used for the title padding and its top margin.
        int margin = (int) ViewUtils.dpToPx(context, 10);
        PersianTextView titleText = new PersianTextView(context);
        titleText.setText(title);
        titleText.setTextSize(15f);
        titleText.setTypeface(titleText.getTypeface(), Typeface.BOLD);
        titleText.setPadding(margin, margin, margin, 0);
        titleText.setGravity(Gravity.RIGHT);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT. The container assigns LinearLayout params,
        // and the cast below relies on that.
        categoriesContainer.addView(titleText, -1, -2);

        LinearLayout.LayoutParams txtParams
                = (LinearLayout.LayoutParams) titleText.getLayoutParams();
        txtParams.topMargin = margin;
        txtParams.bottomMargin = 0;

        // Company id 920 gets center-cropped items 200 dp tall; any other id gets fit-center items
        // 150 dp tall.
        int companyId = Integer.parseInt(Company.getCompanyId(context));
        ImageView.ScaleType scaleType = companyId == 920 ? ImageView.ScaleType.CENTER_CROP :
                ImageView.ScaleType.FIT_CENTER;

        int margin2 = companyId == 920 ? 200 : 150;
        MenuAdapter categoryAdapter = new MenuAdapter(context, items, scaleType);
        categoryAdapter.setFixedHeight((int) ViewUtils.dpToPx(context, margin2));

        RecyclerView categoryRecycler = new RecyclerView(context);
        categoryRecycler.setLayoutManager(
                new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, true)
        );
        categoryRecycler.setAdapter(categoryAdapter);
        // The row height is the item height plus 20 dp, for example 150 + 20 = 170 dp.
        categoriesContainer.addView(
                categoryRecycler,
                -1,
                (int) ViewUtils.dpToPx(context, (margin2 + 20))
        );
    }

    private void bindViews() {
        viewPager = rootView.findViewById(R.id.frg_main_vp);
        viewPagerIndicator = rootView.findViewById(R.id.frg_main_vp_indicator);
        staticPagesRecycler = rootView.findViewById(R.id.frg_main_rv_static_pages);
        categoriesContainer = rootView.findViewById(R.id.frg_main_ll_container);
        FrameLayout vpParent = rootView.findViewById(R.id.frg_main_fl_vp_container);

        // Takes half the screen width in dp and converts it to pixels as the pager height, so the
        // banner is half as tall as the screen is wide. A 360 dp wide screen gives 180 dp.
        int width = (int) ViewUtils.getScreenSizeDp(context)[0] / 2;
        int height = (int) ViewUtils.dpToPx(context, width);

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) vpParent.getLayoutParams();
        params.height = height;
        vpParent.setLayoutParams(params);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {

        rootView = LayoutInflater.from(context)
                .inflate(R.layout.frg_main, container, false);

        bindViews();
        // All three loads start after bindViews, because cached data is rendered synchronously
        // into those views.
        loadBanners();
        loadAppConfig();
        loadCategories();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            // Clears the pager's child views; any exception thrown here is ignored.
            viewPager.removeAllViews();
        } catch (Exception e) {
            // do nothing
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Company company = Company.loadCachedCompany(context);
        // Collapses any expanded static page entry on return, and retitles the toolbar from the
        // cached company when one is stored.
        if (categoryAdapter != null) categoryAdapter.collapseAll();
        if (company != null) activity.setToolbarTitle(company.name);
    }


}
