/*
 * Runs a multi-page product order inside a ViewPager: it loads the product, collects choices
 * reported by the child pages, gets a price summary and then adds the order to the cart. Child
 * pages push values in (size, count, punch, lifa and white selections, option groups) through the
 * listener methods and read them back through getters, so all pages share this fragment's fields.
 * The pager opens on page 6 and the next button walks the indexes downward, checking and saving
 * each OrderStep page first. Page 1 sends the order for pricing, and page 0 either submits it or
 * asks the user to log in. Each network call shows the loader first, and its handler hides it
 * again if the fragment is still added.
 */
package app.product.order;

import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.adapter.OrderPagerAdapter;
import app.banner.BannerDetailsFragment;
import app.banner.BannerFileSelectFragment;
import app.banner.BannerGalleryFragment;
import app.banner.BannerImageSizeFragment;
import app.banner.BannerSpecialOptionsFragment;
import app.banner.PriceSummaryFragment;
import app.banner.ProductOptionsFragment;
import app.dialog.CartAddDialog;
import app.dialog.LoginRegisterDialog;
import app.fragment.BaseMainFragment;
import app.fragment.Validatable;
import app.model.ApiResponse;
import app.model.GalleryCategory;
import app.model.ImageSpec;
import app.model.MediaFile;
import app.model.MediaSize;
import app.model.OrderItem;
import app.model.PriceSummary;
import app.model.Product2;
import app.model.ProductOptionDetail;
import app.model.User;
import app.callback.CallbackHelper;
import app.callback.ResponseCallback;
import app.util2.IdParser;
import app.util2.ViewUtils;
import e1.CornerType;

import com.talsatra.app.talsatra.core.component.OptionGroup.OptionItem;
import com.talsatra.app.talsatra.core.component.persian.PersianButton;
import com.talsatra.app.talsatra.core.component.widget.CustomSwipeViewPager;
import com.parse.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ProductOrderFragment extends BaseMainFragment implements BannerFileSelectFragment.UploadListener, BannerGalleryFragment.GalleryListener, BannerImageSizeFragment.SizeListener, BannerDetailsFragment.DetailsListener, PriceSummaryFragment.PriceSummaryListener, ProductOptionsFragment.OnOptionsChangedListener, BannerSpecialOptionsFragment.OptionsListener, CartAddDialog.CartAddListener, Validatable {
    /**
     * Lifa selections keyed by id. setLifaValue stores only checked ids, so size() is the number
     * of checked sides shown in the order summary.
     */
    private SparseBooleanArray checkedOptions = new SparseBooleanArray();
    /**
     * Punch counts keyed by id, filled by setPunchValue. A "0" is deleted rather than stored, so
     * size() counts only the sides that have punches.
     */
    private SparseIntArray countSelections = new SparseIntArray();
    private String category;
    /**
     * Order quantity from setCount. It stays 0 until a page calls setCount, while onAccept resets
     * it to 1.
     */
    private int quantity;
    private CustomSwipeViewPager viewPager;
    private OrderPagerAdapter pagerAdapter;
    private PersianButton nextButton;
    private Product2 product;
    private int productId;
    private List<GalleryCategory> productList;
    private MediaFile location;
    private String size;
    /**
     * Punch mode from setPunchMode, sent with both order requests. It is 2 until a page changes
     * it.
     */
    private int sortOrder = 2;
    /**
     * Set through setCustomMode and reported back unchanged by isLocked.
     */
    private boolean submitted;
    private CardView priceUpdateHolder;
    /**
     * White counts keyed by position, kept like countSelections: "0" deletes the entry and any
     * other string is parsed and stored.
     */
    private SparseIntArray optionCounts = new SparseIntArray();
    /**
     * Price summary from the last successful saveOrder response, which pages read through
     * getPriceBreakdown. onAccept clears it.
     */
    private PriceSummary selectedOption;
    /**
     * Four-punch text appended to size when the order is submitted. It stays null until
     * setPunchFourEnabled runs.
     */
    private String punchOption;
    /**
     * Width, height and flags of the printed image. onSizeSelected and onAccept replace the whole
     * object, while setWidth, setHeight and onFileUploaded edit it in place.
     */
    private MediaSize orderDetails = new MediaSize();
    private String productTitle;
    /**
     * Option groups last reported through onOptionsSelected. getOrderItems turns each one into
     * summary rows.
     */
    private List<OptionItem> optionGroups = new ArrayList<>();

    /**
     * The argument is the only way the id reaches onCreate. Without arguments, productId stays 0.
     */
    public static ProductOrderFragment newInstance(int id) {
        ProductOrderFragment fragment = new ProductOrderFragment();
        Bundle b = new Bundle();
        b.putInt("product_id", id);
        fragment.setArguments(b);
        return fragment;
    }

    /**
     * Builds a new adapter over the same product for the given page set, which rebuilds the
     * pager's pages. Callers must pick the current item afterwards.
     */
    private void setPagerAdapter(int type) {
        pagerAdapter = null;
        pagerAdapter = new OrderPagerAdapter(getChildFragmentManager(), product, 1, type);
        viewPager.setAdapter(pagerAdapter);
    }

    /**
     * Sends the order without a file. On success, handleOptionsResult stores the returned price
     * summary and moves the pager to page 0.
     */
    private void saveOrder() {
        ResponseCallback responseCallback = new ResponseCallback() {
            @Override
            public void onResult(ApiResponse response) {
                handleOptionsResult(response);
            }

            @Override
            public void onResponse(String message) {

            }

            @Override
            public void onCode(Integer type) {
                // Status codes go to the shared CallbackHelper; plain messages get no handling in
                // this callback.
                CallbackHelper.handleCode(this, type);
            }
        };
        // The loader stays visible until handleOptionsResult calls toggleProgress.
        onUploadStarted();
        Product2.addWithoutFile(
                productId,
                category,
                quantity,
                size,
                orderDetails,
                countSelections,
                checkedOptions,
                optionCounts,
                sortOrder,
                optionGroups,
                context,
                responseCallback
        );
    }

    /**
     * Adds the order together with the uploaded file details; the punch text is appended to the
     * description when four punches are on.
     */
    private void submitOrder() {
        ResponseCallback responseCallback = new ResponseCallback() {
            @Override
            public void onResult(ApiResponse response) {
                handleAddToCartResult(response);
            }

            @Override
            public void onResponse(String message) {

            }

            @Override
            public void onCode(Integer type) {
                CallbackHelper.handleCode(this, type);
            }
        };
        onUploadStarted();
        // The description is size followed by punchOption, with null read as empty. For example,
        // size "x" with punchOption "" gives "x", and both null give "".
        Product2.addWithFile(
                productId,
                product,
                productTitle,
                category,
                quantity,
                (size != null ? size : "") + (punchOption != null ? punchOption : ""),
                orderDetails,
                countSelections,
                checkedOptions,
                optionCounts,
                sortOrder,
                optionGroups,
                context,
                responseCallback
        );
    }

    /**
     * Status 3 shows the price-update holder and returns before any adapter is set. The pager
     * stays empty and the next button keeps its current visibility.
     */
    private void showProduct(Product2 response) {
        if (response.status == 3) {
            priceUpdateHolder.setVisibility(View.VISIBLE);
            return;
        }
        activity.setToolbarTitle(response.name);
        pagerAdapter = new OrderPagerAdapter(getChildFragmentManager(), response, 1, 0);
        viewPager.setAdapter(pagerAdapter);
        // Keeps two pages on each side of the current one alive.
        viewPager.setOffscreenPageLimit(2);
        // Index 6 is the first step; the next button moves toward 0, so the order is filled from
        // high indexes to low.
        viewPager.setCurrentItem(6);
        viewPager.setAllowedSwipeDirection(CornerType.right);
        // hide next button
        nextButton.setVisibility(View.GONE);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Page 0 is the final step, and its label depends on whether the user is logged
                // in, matching the label the login dialog callback sets.
                if (i == 0) {
                    nextButton.setText(User.isLoggedIn(context) ? "افزودن به سبد خرید" : "ورود");
                } else {
                    nextButton.setText("بعدی");
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
                // 2 is ViewPager.SCROLL_STATE_SETTLING. Once a swipe settles, the button shows
                // only on pages 0 to 3; landing on page 5 hides it and landing on page 3 shows it.
                if (i == 2) {
                    nextButton.setVisibility(viewPager.getCurrentItem() <= 3 ? View.VISIBLE : View.GONE);
                }
            }
        });
    }

    /**
     * Collects the special options whose group key matches, in product order, and returns an empty
     * list when none match. Unlike hasProductOption, it expects product and its specialOptions to
     * be set.
     */
    private List<ProductOptionDetail> filterOptions(String key) {
        List<ProductOptionDetail> items = new ArrayList<>();
        for (int i = 0; i < product.specialOptions.size(); i++) {
            if (product.specialOptions.get(i).optionGroupKey.equals(key))
                items.add(product.specialOptions.get(i));
        }
        return items;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null)
            productId = getArguments().getInt("product_id");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // loadProduct starts before onViewCreated binds the views. showProduct needs viewPager and
        // nextButton, so the product result must arrive after bindViews has run.
        rootView = inflater.inflate(R.layout.fragment_frg_banner_main, container, false);
        loadProduct();
        return rootView;
    }

    private void loadProduct() {

        ResponseCallback productResult = new ResponseCallback() {
            @Override
            public void onResult(ApiResponse response) {
                handleProductResult(response);
            }

            @Override
            public void onResponse(String message) {

            }

            @Override
            public void onCode(Integer type) {
                CallbackHelper.handleCode(this, type);
            }
        };
        onUploadStarted();
        Product2.fetchProduct(productId, context, productResult);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        bindViews();
    }

    private void bindViews() {
        viewPager = rootView.findViewById(R.id.viewPager);
        nextButton = rootView.findViewById(R.id.nextBtn);
        priceUpdateHolder = rootView.findViewById(R.id.productUpdatePriceHolder);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() != null)
                    ViewUtils.hideKeyboard(getActivity());
                // Page 0 skips step validation and goes straight to submitting or logging in.
                if (viewPager.getCurrentItem() == 0) {
                    onNextClicked();
                    return;
                }
                // The visible page is checked as an OrderStep. Invalid input leaves the pager
                // where it is.
                Fragment fragment = pagerAdapter.getItem(viewPager.getCurrentItem());
                if (fragment instanceof OrderStep) {
                    OrderStep step = (OrderStep) fragment;
                    if (step.isValid()) {
                        step.save();
                        // Page 1 is where the order is priced. Moving on to page 0 is left to
                        // handleOptionsResult, so a failed request keeps the user on page 1.
                        if (viewPager.getCurrentItem() == 1) {
                            saveOrder();
                        } else {
                            viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
                        }
                    }
                } else {
                    // Pages that are not OrderSteps move one index down without any check.
                    viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
                }
            }
        });
    }

    /**
     * A logged-in user submits the order directly. Otherwise a login dialog opens; its result
     * updates the button label and, if login succeeded, runs saveOrder.
     */
    private void onNextClicked() {
        if (User.isLoggedIn(context)) {
            submitOrder();
        } else {
            LoginRegisterDialog fragment = new LoginRegisterDialog();
            ResponseCallback responseCallback = new ResponseCallback() {
                @Override
                public void onResult(ApiResponse response) {
                    // The dialog result can arrive after the fragment is detached; returning early
                    // avoids touching views and context.
                    if (!isAdded()) return;
                    boolean logged = User.isLoggedIn(context);
                    nextButton.setText(!logged ? "ورود" : "افزودن به سبد خرید");
                    if (logged)
                        saveOrder();
                }

                @Override
                public void onResponse(String message) {

                }

                @Override
                public void onCode(Integer type) {
                    CallbackHelper.handleCode(this, type);
                }
            };
            fragment.setResultListener(responseCallback);
            fragment.show(getChildFragmentManager(), "dialog_login");
        }
    }

    /**
     * Shows the added-to-cart dialog and moves to the cart; error strings are shown as toasts.
     */
    private void handleAddToCartResult(ApiResponse response) {
        // A detached fragment skips all UI work, including hiding the loader.
        if (!isAdded()) return;
        toggleProgress();
        if (response.success) {
            showAddToCartDialog();
            activity.openCart();
        } else {
            // Each error string becomes its own toast. A failure with no errors only hides the
            // loader.
            if (response.errors != null && response.errors.size() > 0) {
                for (String er : response.errors) {
                    ViewUtils.showToast(context, er);
                }
            }
        }
    }

    private void handleOptionsResult(ApiResponse response) {
        if (!isAdded()) return;
        toggleProgress();
        if (response.success) {
            // The cast assumes this request's result is a PriceSummary.
            selectedOption = (PriceSummary) response.result;

            // Moves to the final page only after a successful pricing.
            viewPager.setCurrentItem(0);
        } else {
            if (response.errors != null && response.errors.size() > 0) {
                for (String er : response.errors) {
                    ViewUtils.showToast(context, er);
                }
            }
        }
    }

    private void handleProductResult(ApiResponse response) {
        if (!isAdded()) return;
        toggleProgress();
        // An exception from the cast or from showProduct is shown as a toast with its message. A
        // success with a null result only hides the loader.
        try {
            if (response.success) {
                if (response.result != null) {
                    product = (Product2) response.result;
                    showProduct(product);
                }
            }
        } catch (Exception e) {
            ViewUtils.showToast(context, e.getMessage());
        }
    }

    private void showAddToCartDialog() {
        CartAddDialog cartAddDialog = new CartAddDialog();
        cartAddDialog.show(getChildFragmentManager(), "dialog_added_cart");
    }

    @Override
    public void setTitle(String title) {
        category = title;
    }

    @Override
    public PriceSummary getPriceBreakdown() {
        return selectedOption;
    }

    @Override
    public void setCustomMode(boolean custom) {
        submitted = custom;
    }

    @Override
    public void setPunchFourEnabled(boolean enabled) {
        // Uses an empty string when disabled, so the concatenation in submitOrder adds nothing.
        punchOption = enabled ? getString(R.string.four_punch_selected) : "";
    }

    @Override
    public SparseIntArray getPunchCounts() {
        return countSelections;
    }

    @Override
    public void setDescription(String details) {
        size = details;
    }

    @Override
    public SparseBooleanArray getLifaSelections() {
        return checkedOptions;
    }

    @Override
    public void setWhiteValue(int position, String whiteCount) {
        // "0" removes the position so the summary counts only nonzero sides. For example, "4"
        // stores 4, and a later "0" removes it.
        if (whiteCount.equals("0"))
            optionCounts.delete(position);
        else
            optionCounts.put(position, IdParser.parseInt(whiteCount));

    }

    @Override
    public void onCancel() {
        activity.onBackPressed();
    }

    @Override
    public List<GalleryCategory> getGalleries() {
        return productList;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulling the pager lets onNoFileSelected detect a destroyed view; the other callbacks use
        // it without a check.
        viewPager = null;
        pagerAdapter = null;
    }

    @Override
    public void onFileUploaded(ImageSpec imageSpec) {
        // Copies the image size, sets enabled from isJpg and always marks it checked, then
        // switches to page set 2 at page 3.
        orderDetails.setHeight(imageSpec.getHeight());
        orderDetails.setWidth(imageSpec.getWidth());
        orderDetails.setEnabled(imageSpec.isJpg());
        orderDetails.setChecked(true);
        productTitle = imageSpec.getTarget();
        setPagerAdapter(2);
        viewPager.setCurrentItem(3);
        nextButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onNoFileSelected() {
        // After onDestroyView the pager is null, so the call is ignored.
        if (viewPager != null) {
            setPagerAdapter(1);
            viewPager.setCurrentItem(3);
            nextButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onGallerySelected() {
        // Shows the loader even though no request starts here, then switches to page set 1 at page
        // 5.
        onUploadStarted();
        setPagerAdapter(1);
        viewPager.setCurrentItem(5);
    }

    @Override
    public void setGalleries(List<GalleryCategory> list) {
        productList = list;
    }

    @Override
    public void onSizeSelected(MediaSize selectedSize) {
        // Keeps the caller's object itself, so setEnabled(true) and later setWidth or setHeight
        // calls also change the caller's copy.
        orderDetails = selectedSize;
        orderDetails.setEnabled(true);
        viewPager.setCurrentItem(3);
    }

    @Override
    public MediaSize getSelectedSize() {
        return orderDetails;
    }

    @Override
    public List<ProductOptionDetail> getBannerItems(String key) {
        return filterOptions(key);
    }

    @Override
    public boolean hasBannerOption(String key) {
        return hasProductOption(key);
    }

    @Override
    public SparseIntArray getWhiteCounts() {
        return optionCounts;
    }

    @Override
    public void setWidth(double width) {
        orderDetails.setWidth(width);
    }

    @Override
    public void setHeight(double height) {
        orderDetails.setHeight(height);
    }

    @Override
    public MediaFile getProduct() {
        return location;
    }

    @Override
    public void onOptionsSelected(List<OptionItem> options) {
        optionGroups = options;
    }

    @Override
    public List<OrderItem> getOrderItems() {
        // Builds summary rows in a fixed order: dimensions, quantity, one or more rows per option
        // group, then lifa, punch and white counts when present.
        List<OrderItem> orderItems = new ArrayList<>();
        if (orderDetails != null) {
            double width = orderDetails.width, height = orderDetails.height;
            // %s prints each double with its toString; for example, width 2.5 and height 1.0 give
            // "2.5" and "1.0".
            String desc = String.format(Locale.getDefault(), "%s در %s متر", width, height);
            OrderItem imageSize = new OrderItem("ابعاد", desc);
            orderItems.add(imageSize);
        }
        OrderItem orderCount = new OrderItem("تعداد", String.valueOf(quantity));
        orderItems.add(orderCount);
        for (int i = 0; i < optionGroups.size(); i++) {
            OptionItem item = optionGroups.get(i);
            // Position 8 holds a list and adds one row per element, each repeating the label and
            // description. Three elements give three identical rows, and a null list adds none.
            if (item.getPosition() == 8) {
                List<?> dpis = (List<?>) item.getValue();
                if (dpis != null) {
                    for (int j = 0; j < dpis.size(); j++) {
                        orderItems.add(new OrderItem(item.getLabel(), item.getDescription()));
                    }
                }
            } else if (item.getPosition() == 5) {
                // Position 5 shows its raw value as text instead of the description.
                orderItems.add(new OrderItem(item.getLabel(), String.valueOf(item.getValue())));
            } else
                orderItems.add(new OrderItem(item.getLabel(), item.getDescription()));
        }
        // The row shows how many entries there are, not their summed counts; two checked ids give
        // "2" followed by the suffix.
        if (checkedOptions.size() > 0) {
            OrderItem lifaOption = new OrderItem("لیفه", checkedOptions.size() + " طرف ");
            orderItems.add(lifaOption);
        }
        if (countSelections.size() > 0) {
            OrderItem punchOption = new OrderItem("پانچ", countSelections.size() + " طرف ");
            orderItems.add(punchOption);
        }
        if (optionCounts.size() > 0) {
            OrderItem whiteOption = new OrderItem("سفیدی", optionCounts.size() + " طرف ");
            orderItems.add(whiteOption);
        }
        return orderItems;
    }

    @Override
    public void setLifaValue(int id, boolean checked) {
        // An unchecked id is deleted rather than stored as false, so size() counts only checked
        // ids.
        if (checked) checkedOptions.put(id, true);
        else checkedOptions.delete(id);
    }

    @Override
    public void setPunchValue(int id, String punchCount) {
        // Same rule as setWhiteValue: "0" removes the id and any other string is parsed and
        // stored.
        if (punchCount.equals("0"))
            countSelections.delete(id);
        else
            countSelections.put(id, IdParser.parseInt(punchCount));
    }

    @Override
    public void setPunchMode(int mode) {
        sortOrder = mode;
    }

    // steps the pager one page forward unless it is on its last page
    @Override
    public boolean isValid() {
        // There is no adapter before showProduct succeeds. getCount() - 1 is the last index, so
        // the method returns false on the last page or when no adapter is set.
        if (viewPager.getAdapter() != null && viewPager.getCurrentItem() != pagerAdapter.getCount() - 1) {
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
            return true;
        }
        return false;
    }

    @Override
    public void setCount(int count) {
        quantity = count;
    }

    @Override
    public boolean isLocked() {
        return submitted;
    }

    @Override
    public void onImagePicked(MediaFile mediaFile) {
        location = mediaFile;
        viewPager.setCurrentItem(4);

    }

    @Override
    public void onAccept() {
        // Clears every order field and rebuilds the same start layout as showProduct: page set 0,
        // page 6 and a hidden next button. Quantity becomes 1 here, not 0.
        category = null;
        quantity = 1;
        size = null;
        punchOption = null;
        location = null;
        orderDetails = new MediaSize();
        countSelections = new SparseIntArray();
        optionCounts = new SparseIntArray();
        checkedOptions = new SparseBooleanArray();
        optionGroups = new ArrayList<>();
        selectedOption = null;
        setPagerAdapter(0);
        viewPager.setCurrentItem(6);
        nextButton.setVisibility(View.GONE);
    }

    @Override
    public void onUploadStarted() {
        // toggleProgress only hides this loader, so calling either method again never flips it
        // back.
        ViewUtils.showView(rootView, R.id.component_loader_container);
    }

    @Override
    public void toggleProgress() {
        ViewUtils.hideView(rootView, R.id.component_loader_container);
    }

    /**
     * Returns false while no product is loaded or it has no special options, and true on the first
     * matching group key.
     */
    private boolean hasProductOption(String key) {
        if (product != null && product.specialOptions != null)
            for (int i = 0; i < product.specialOptions.size(); i++) {
                if (product.specialOptions.get(i).optionGroupKey.equals(key)) {
                    return true;
                }
            }
        return false;
    }
}
