/*
 * Hosts the app's single-activity shell: a right-side navigation drawer, a toolbar with
 * notification and cart badges, an image-picker overlay, and one fragment container that every
 * screen is swapped into. Navigation goes through show methods, most of which compare and set an
 * integer page code in currentPage to ignore a repeated request and then call showFragment.
 * showFragment replaces the container, pushes a named back-stack entry, reports the screen to
 * analytics and refreshes the cart count. onBackPressed maps the name of the new top entry back to
 * its page code, so the duplicate checks stay in step after going back. The setup methods look up
 * views and must run after a layout with these ids exists, and the saved user decides which drawer
 * items and badges show.
 */
package app.main;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.talsatra.app.talsatra.core.component.persian.PersianButton;
import com.talsatra.app.talsatra.core.component.persian.PersianTextView;
import com.talsatra.app.talsatra.view.activity.ActivitySearchCompany;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.parse.R;
import com.squareup.picasso.Picasso;

import font.FontStyle;

import app.callback.ResponseCallback;

import app.util2.ViewUtils;

import dashboard.DashboardFragment;

import app.model.ApiResponse;
import app.model.Address;
import app.model.AskPriceItem;
import app.model.Company;
import app.model.Notification2;
import app.model.Order2;
import app.model.Page;
import app.model.ProductOption2;
import app.model.Ticket2;
import app.model.Transaction;
import app.model.User;
import app.model.UserInfo;

import app.fragment.CategoryFragment;
import app.fragment.ChargeFragment;
import app.fragment.ContactUsFragment;
import app.fragment.CreditFragment;
import app.fragment.FastCategoryFragment;
import app.fragment.FinancialOrdersFragment;
import app.fragment.LoginFragment;
import app.fragment.MainFragment;
import app.fragment.NotificationFragment;
import app.fragment.ProductCategoryFragment;
import app.fragment.ProductOrderFragment;
import register.RegisterHostFragment;
import app.fragment.CheckSubmitFragment;
import app.fragment.ReceiptSubmitFragment;
import app.fragment.TransactionListFragment;
import app.fragment.Validatable;
import app.fragment.BillOrderListFragment;

import app.orders.OrderListFragment;
import app.orders.OrderDetailFragment;
import app.password.ChangePasswordFragment;
import app.password.ForgotPasswordFragment;
import app.password.MobileActivationFragment;
import app.password.PasswordRecoveryWaysFragment;
import pricelist.DynamicPriceListFragment;
import pricelist.PriceListFragment;
import app.orders2.SendOrdersFragment;
import e2.ArticlesFragment;
import e2.NewsFragment;
import e2.StaticPageFragment;
import e2.TemplatesFragment;
import app.ticket.CreateTicketFragment;
import app.ticket.TicketDetailFragment;
import app.ticket.TicketListFragment;
import app.askprice.AskPriceDetailFragment;
import app.askprice.AskPriceFormFragment;
import app.askprice.AskPriceListFragment;
import cart.CartDetailsFragment;
import cart.CartFragment;
import cart.CartHistoryFragment;
import app.order.finalize.FinalizeCartFragment;
import app.ui.address.AddressEditFragment;
import app.ui.address.AddressListFragment;
import app.network.MediaFileManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * Serves as the click listener for the toolbar menu icon and every drawer item, and as the
 * register host's listener; fragments call its public show methods to move between screens.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener, RegisterHostFragment.RegisterHostListener {
    /**
     * Request codes passed to startActivityForResult; onActivityResult tells gallery results from
     * camera results by these values, and single and multiple gallery picks share REQUEST_GALLERY.
     */
    public static int REQUEST_GALLERY = 1000;
    public static int REQUEST_CAMERA = 1100;
    /**
     * Permission request codes; onRequestPermissionsResult reacts only to the first two, showing a
     * toast when the first grant result is a denial.
     */
    public static int REQUEST_STORAGE_PERMISSION = 1001, REQUEST_CAMERA_PERMISSION = 1002, REQUEST_CODE_3 = 1003, REQUEST_CODE_4 = 1004;
    /**
     * Code of the screen last pushed by a show method, and 0 before the first navigation. Guarded
     * show methods return early when it already holds their own code. The codes are plain literals
     * repeated in the show methods and in onBackPressed, so a new screen needs its code in both
     * places to keep the guard right after going back.
     */
    protected int currentPage = 0;
    /**
     * Local copy of the cart size shown in the badge; onCartCountResult sets it from the server,
     * and incrementCartCount and decrementCartCount adjust it between refreshes.
     */
    public int cartItemCount = 0;
    /**
     * True from the start to the end of the zoom-out half of the badge animation; animateCartCount
     * skips new animations while it is set.
     */
    private boolean isAnimating = false;
    protected AppCompatActivity activity;
    protected Context context;
    protected Toolbar toolbar;
    protected PersianTextView toolbarTitleText;
    protected DrawerLayout drawerLayout;
    protected ImageView notificationImage, menuImage;
    protected FrameLayout notificationContainer;
    protected PersianTextView notificationCountText;
    protected LinearLayout loginContainer, profileContainer;
    protected RelativeLayout loginLayout, mainLayout, priceListLayout, chargeLayout, dashboardLayout, orderListLayout, askPriceLayout,
            messageBoxLayout, creditAccountLayout, moneyBagLayout, contactUsLayout, logoutLayout, categoriesLayout, categoriesFastLayout, registerLayout,
            changeCompanyLayout, sendOrdersLayout, billOrderListLayout;
    private RelativeLayout basketListLayout, financialLayout, addressLayout;
    protected ScrollView scrollView;
    protected PersianButton loginButton;
    protected PersianTextView userNameText, companyNameText;
    protected ImageView companyProfileImage, companyImage;
    private FrameLayout cartContainer;
    private PersianTextView cartCountText;
    /**
     * Absolute path of the file handed to the camera app; createImageFile writes it before the
     * capture starts, and onActivityResult reads it to compress and return the photo.
     */
    private String cameraImagePath;
    /**
     * Receiver of the picked or captured image; showImageChooser or setImageCallback sets it, and
     * onActivityResult invokes it with a successful ApiResponse.
     */
    private ResponseCallback imageCallback;
    /**
     * Set by the caller of showImageChooser; when true, the gallery intent asks for several items.
     */
    private boolean allowMultipleImages;
    private ImageView closeChooserButton;
    private LinearLayout imageChooserLayout, chooseFromGalleryLayout, chooseFromCameraLayout;
    private PersianTextView imageChooserTitle;
    protected TextView versionText;
    /**
     * Built once on first use and then reused; the zoom-out listener is attached anew for each
     * animation and removed when it ends.
     */
    private ScaleAnimation zoomOutAnimation, zoomInAnimation;
    private FirebaseAnalytics analytics;
    private boolean paymentPending;

    /**
     * Support fragment manager taken in onCreate; every navigation and back-stack method reads it,
     * so none of them may run before onCreate.
     */
    protected FragmentManager fragmentManager;

    /**
     * Pops down to the bottom back-stack entry and marks page 1 without pushing anything, so the
     * main screen shown is whatever entry popAllFragments leaves. The duplicate check comes after
     * the pop, so even a repeated call still clears the pages stacked above it.
     */
    public void showMain() {
        popAllFragments();

        // Check for duplicate request
        if (currentPage == 1) {
            return;
        }

        // Change current page
        currentPage = 1;
    }

    /**
     * Works like showMain, but when fromBackStack is true it also pushes a fresh MainFragment
     * under the name frg_main. popBackStack calls it with true when there is nothing left to pop,
     * so a screen exists again. Nothing is pushed when currentPage is already 1.
     */
    public void showMainWithBack(boolean fromBackStack) {
        popAllFragments();

        // Check for duplicate request
        if (currentPage == 1) {
            return;
        }

        // Change current page
        currentPage = 1;

        // Show fragment
        if (fromBackStack) {
            showFragment(new MainFragment(), "frg_main");
        }
    }

    /**
     * A second call while page 5 is current returns before pushing, so no duplicate dashboard
     * entry lands on the back stack.
     */
    public void showDashboard() {
        // Check for duplicate request
        if (currentPage == 5) return;

        // Change current page
        currentPage = 5;

        // Show fragment
        showFragment(new DashboardFragment(), "frg_dashboard");
    }

    /**
     * This method and several others push the fragment before recording the page code;
     * showFragment never reads currentPage, so this order gives the same result as setting the
     * code first.
     */
    public void showAddressList() {
        if (currentPage == 34) {
            return;
        }

        // Show fragment
        showFragment(new AddressListFragment(), "frg_address_list");

        // Change current page
        currentPage = 34;
    }

    public void showCartHistory() {
        if (currentPage == 35) {
            return;
        }

        // Show fragment
        showFragment(new CartHistoryFragment(), "frg_cart_history");

        // Change current page
        currentPage = 35;
    }

    /**
     * The option goes to the fragment factory. The guard compares only the page code, so while
     * page 38 is current, a second dynamic list with a different option is ignored.
     */
    public void showDynamicList(ProductOption2 option) {
        // Check for duplicate request
        if (currentPage == 38) return;

        // Change current page
        currentPage = 38;

        // Show fragment
        showFragment(DynamicPriceListFragment.newInstance(option), "frg_dynamic_list");
    }

    /**
     * The argument goes to the fragment unchanged; the drawer passes 4.
     */
    public void showFinancial(int bomKala) {
        if (currentPage == 40) return;
        currentPage = 40;
        showFragment(FinancialOrdersFragment.newInstance(bomKala), "frg_financial");
    }

    public void showBillOrders() {
        if (currentPage == 37) return;
        currentPage = 37;
        showFragment(new BillOrderListFragment(), "frg_bill_order_list");
    }

    public void showNewAddressForm() {
        // Check for duplicate request
        if (currentPage == 33) {
            return;
        }

        // Change current page
        currentPage = 33;

        // Show fragment
        showFragment(new AddressEditFragment(), "frg_new_address");
    }

    /**
     * No duplicate check: each call pushes another CheckSubmitFragment entry, and back walks
     * through each of them.
     */
    public void showSubmitCheck() {
        currentPage = 41;
        showFragment(new CheckSubmitFragment(), "frg_submit_check");
    }

    /**
     * Unguarded like showSubmitCheck, so repeated calls stack receipt forms.
     */
    public void showSubmitReceipt() {
        currentPage = 42;
        showFragment(new ReceiptSubmitFragment(), "frg_submit_receipt");
    }

    /**
     * Shares page code 33 with showNewAddressForm, so while either address form is current, a
     * request for the other is ignored.
     */
    public void showNewAddressWithItem(Address address) {
        if (currentPage == 33) {
            return;
        }
        currentPage = 33;
        showFragment(AddressEditFragment.newInstance(address), "frg_new_address");
    }

    /**
     * The drawer calls this with 2; the value goes to the fragment factory unchanged.
     */
    public void showSendOrders(int sendType) {
        if (currentPage == 43) return;
        currentPage = 43;
        showFragment(SendOrdersFragment.newInstance(sendType), "frg_send_orders");
    }

    /**
     * Uses the ProductOrderFragment from the app.product.order package, not the imported one that
     * showProductOrder uses. The two screens keep separate page codes (44 and 18) and separate
     * back-stack names.
     */
    public void showProductBanner(int productId) {
        // Check for duplicate request
        if (currentPage == 44) return;

        // Change current page
        currentPage = 44;

        // Show product banner fragment
        showFragment(app.product.order.ProductOrderFragment.newInstance(productId), "frg_product_banner");
    }

    /**
     * The user info goes into the fragment factory; page code 29 guards against pushing the
     * recovery screen twice.
     */
    public void showPasswordRecovery(UserInfo userInfo) {
        // Check for duplicate request
        if (currentPage == 29) {
            return;
        }

        // Change current page
        currentPage = 29;

        // Show fragment
        showFragment(PasswordRecoveryWaysFragment.newInstance(userInfo), "frg_password_recovery");
    }

    public void showForgotPassword() {
        // Check for duplicate request
        if (currentPage == 28) {
            return;
        }

        // Change current page
        currentPage = 28;

        // Show fragment
        showFragment(new ForgotPasswordFragment(), "frg_forgot_password");
    }

    public void showLogin() {
        // Check for duplicate request
        if (currentPage == 4) {
            return;
        }

        // Change current page
        currentPage = 4;

        // Show login fragment
        showFragment(new LoginFragment(), "frg_login");
    }

    /**
     * Unguarded, so every call pushes a new order list; onBackPressed restores code 6 from the
     * name frg_order.
     */
    public void showOrders() {
        // Change current page
        currentPage = 6;

        // Show fragment
        showFragment(new OrderListFragment(), "frg_order");
    }

    /**
     * The order id is set through a setter before showFragment, so it is in place when the
     * transaction commits. There is no guard, so opening several orders in a row stacks a detail
     * entry for each. The name frg_order_detail is not mapped back to a code in onBackPressed.
     */
    public void showOrderDetail(int orderId) {
        // Change current page
        currentPage = 7;

        // Show fragment
        OrderDetailFragment fragment = new OrderDetailFragment();
        fragment.setOrderId(orderId);
        showFragment(fragment, "frg_order_detail");
    }

    public void showChangePassword() {
        // Check for duplicate request
        if (currentPage == 30) {
            return;
        }

        // Change current page
        currentPage = 30;

        // Show fragment
        showFragment(new ChangePasswordFragment(), "frg_change_password");
    }

    public void showAskPrice() {
        // Check for duplicate request
        if (currentPage == 8) {
            return;
        }

        // Change current page
        currentPage = 8;

        // Show fragment
        showFragment(new AskPriceListFragment(), "frg_ask_price_list");
    }

    /**
     * The codes here do not follow method order: the create form is 10, while the detail screen is
     * 9.
     */
    public void showAskPriceCreate(int categoryId, String title) {
        // Check for duplicate navigations
        if (currentPage == 10) {
            return;
        }

        // Change current page
        currentPage = 10;

        // Show fragment
        showFragment(AskPriceFormFragment.newInstance(categoryId, title), "frg_ask_price_create");
    }

    /**
     * While one ask-price detail is current, opening a different id is ignored until the page code
     * changes.
     */
    public void showAskPriceDetail(int askPriceId) {
        // Check for duplicate requests
        if (currentPage == 9) {
            return;
        }

        // Change current page
        currentPage = 9;

        // Show fragment
        AskPriceDetailFragment fragment = new AskPriceDetailFragment();
        fragment.setAskPriceId(askPriceId);
        showFragment(fragment, "frg_ask_price_detail");
    }

    public void showTicketList() {
        // Check for duplicate requests
        if (currentPage == 11) {
            return;
        }

        // Change current page
        currentPage = 11;

        // Show fragment
        showFragment(new TicketListFragment(), "frg_ticket_list");
    }

    public void showTicketCreate() {
        // Check for duplicate navigations
        if (currentPage == 13) {
            return;
        }

        // Change current page
        currentPage = 13;

        // Show fragment
        showFragment(new CreateTicketFragment(), "frg_ticket_create");
    }

    /**
     * Passes the id through a setter like showOrderDetail, but this screen is guarded by code 12.
     */
    public void showTicketDetail(int ticketId) {
        // Check for duplicate navigations
        if (currentPage == 12) {
            return;
        }

        // Change current page
        currentPage = 12;

        // Show fragment
        TicketDetailFragment fragment = new TicketDetailFragment();
        fragment.setTicketId(ticketId);
        showFragment(fragment, "frg_ticket_detail");
    }

    /**
     * Records code 14 only after pushing; onBackPressed maps frg_transaction_list back to the same
     * code.
     */
    public void showTransactions() {
        if (currentPage == 14) {
            return;
        }

        // Show fragment
        showFragment(new TransactionListFragment(), "frg_transaction_list");

        // Change current page
        currentPage = 14;
    }

    public void showCategoryList() {
        // Check for duplicate requests
        if (currentPage == 22) {
            return;
        }

        // Change current page
        currentPage = 22;

        // Show fragment
        showFragment(new CategoryFragment(), "frg_category_list");
    }

    /**
     * No guard, so each call pushes a new category screen. openCategory and openBrand both route
     * here, and openCategory passes a null title.
     */
    public void showProductCategory(int categoryId, String title) {
        // Change current page
        currentPage = 17;

        // Show fragment
        ProductCategoryFragment fragment = new ProductCategoryFragment();
        fragment.setCategoryId(categoryId);
        fragment.setTitle(title);
        showFragment(fragment, "frg_product_category");
    }

    /**
     * Unfiltered fast category view, guarded by code 100.
     */
    public void showProductCategoryFast() {
        if (currentPage == 100) return;
        currentPage = 100;
        showFragment(new FastCategoryFragment(), "frg_product_category_fast");
    }

    /**
     * Shares code 100 with showProductCategoryFast, so a filtered request made while the
     * unfiltered fast view is current returns without pushing.
     */
    public void showProductCategoryFastFiltered(int categoryId, String categoryFullName) {
        if (currentPage == 100) return;
        currentPage = 100;

        FastCategoryFragment fragment = new FastCategoryFragment();
        fragment.setCategory(categoryId, categoryFullName);
        showFragment(fragment, "frg_product_category_fast");
    }

    /**
     * Unguarded. Code 18 is one of the pages that openCart leaves, by popping one entry, before it
     * shows the cart.
     */
    public void showProductOrder(int productId) {
        // Show fragment
        ProductOrderFragment fragment = new ProductOrderFragment();
        fragment.setProductId(productId);
        showFragment(fragment, "frg_product_order");

        // Change current page
        currentPage = 18;
    }

    public void showCredit() {
        if (currentPage == 15) {
            return;
        }

        // Show fragment
        showFragment(new CreditFragment(), "frg_credit");

        // Change current page
        currentPage = 15;
    }

    public void showCharge() {
        // Check for duplicate request
        if (currentPage == 27) {
            return;
        }

        // Change current page
        currentPage = 27;

        // Show fragment
        showFragment(new ChargeFragment(), "frg_charge");
    }

    public void showContactUs() {
        // Check for duplicate request
        if (currentPage == 45) {
            return;
        }

        // Change current page
        currentPage = 45;

        // Show fragment
        showFragment(new ContactUsFragment(), "frg_contact_us");
    }

    public void showRegister() {
        // Check for duplicate request
        if (currentPage == 2) {
            return;
        }

        // Change current page
        currentPage = 2;

        // Show register fragment
        showFragment(new RegisterHostFragment(), "frg_register");
    }

    public void showNotifications() {
        // Check for duplicate request
        if (currentPage == 26) {
            return;
        }

        // Change current page
        currentPage = 26;

        // Show notification fragment
        showFragment(new NotificationFragment(), "frg_notifications");
    }

    /**
     * Unguarded, and shares code 16 with showPageItem, so after this runs, showPageItem calls are
     * ignored until the page changes.
     */
    public void showStaticPage(int categoryId) {
        // Show static page fragment
        StaticPageFragment fragment = new StaticPageFragment();
        fragment.setCategoryId(categoryId);
        showFragment(fragment, "frg_static_page");
        // Change current page
        currentPage = 16;
    }

    /**
     * Guarded by code 16; the page object reaches the fragment through setPage instead of a
     * category id.
     */
    public void showPageItem(Page page) {
        // Check for duplicated requests
        if (currentPage == 16) {
            return;
        }

        // Show details
        StaticPageFragment fragment = new StaticPageFragment();
        fragment.setPage(page);
        showFragment(fragment, "frg_static_page");
        currentPage = 16;
    }

    public void showNewsPage() {
        // Check for duplicate request
        if (currentPage == 47) {
            return;
        }

        // Show news fragment
        showFragment(new NewsFragment(), "frg_news_page");

        // Change current page
        currentPage = 47;
    }

    public void showArticle() {
        // Check for duplicate request
        if (currentPage == 46) {
            return;
        }

        // Show articles fragment
        showFragment(new ArticlesFragment(), "frg_article_page");

        // Change current page
        currentPage = 46;
    }

    public void showTemplatePage() {
        // Check for duplicate request
        if (currentPage == 48) {
            return;
        }

        // Show templates fragment
        showFragment(new TemplatesFragment(), "frg_template_page");

        // Change current page
        currentPage = 48;
    }

    /**
     * The mobile number is set on the fragment before it is pushed; onBackPressed does not restore
     * code 3.
     */
    public void showMobileActivation(String mobile) {
        // Check for duplicate request
        if (currentPage == 3) {
            return;
        }

        // Change current page
        currentPage = 3;

        // Show activation fragment
        MobileActivationFragment fragment = new MobileActivationFragment();
        fragment.setMobile(mobile);
        showFragment(fragment, "frg_mobile_activation");
    }

    public void showPriceList() {
        // Check for duplicate request
        if (currentPage == 25) {
            return;
        }

        showFragment(new PriceListFragment(), "frg_price_list");

        // Change current page
        currentPage = 25;
    }

    /**
     * Code 32 is one of the pages that openCart pops before it pushes the cart.
     */
    public void showFinalizeCart() {
        // Check for duplicate request
        if (currentPage == 32) {
            return;
        }

        // Change current page
        currentPage = 32;

        // Show cart
        showFragment(new FinalizeCartFragment(), "frg_finalize_cart");
    }

    /**
     * Unguarded; the order id is handed to the cart detail screen as its cart id.
     */
    public void showCartDetail(int orderId) {
        // Change current page
        currentPage = 36;

        // Show fragment
        CartDetailsFragment fragment = new CartDetailsFragment();
        fragment.setCartId(orderId);
        showFragment(fragment, "frg_cart_detail");

    }

    // Slide routes (SlideShowItemFragment): each goes to the screen that shows that kind of item.
    public void openCategory(int categoryId) {
        // A null title reaches setTitle on the category fragment for this route.
        showProductCategory(categoryId, null);
    }

    public void openBrand(int brandId, String name) {
        showProductCategory(brandId, name);
    }

    public void openPage(int pageId) {
        showStaticPage(pageId);
    }

    public void openProduct(int productId, String name) {
        showProductOrder(productId);
    }

    // This activity has no tabs, so there is nothing to select.
    public void selectTab(int tab) {
    }

    public void setPaymentPending(boolean paymentPending) {
        this.paymentPending = paymentPending;
    }

    /**
     * RegisterHostFragment calls this once the mobile is activated. Activation has already saved
     * the new user, so only the register page is left; the pop is not immediate because the host
     * still uses its child fragments after this call.
     */
    @Override
    public void register(String username, String password) {
        popBackStack(1);
    }

    /**
     * Resets state after logout or a company switch. When the companyId resource is 1, it clears
     * the saved company and the static caches held by MainFragment and CategoryFragment, then
     * hands over to the company search screen and finishes. Otherwise the activity stays: it hides
     * both badges, marks the ticket, ask-price and transaction caches stale, rebuilds the drawer
     * from the saved user and returns to main.
     */
    public void changeCompany() {
        int companyId = getResources().getInteger(R.integer.companyId);
        if (companyId == 1) {
            Company.saveCompanyId(0, this.context);
            Company.saveCompanyInfo("", this.context);
            // Clear all model caches
            MainFragment.categories = null;
            MainFragment.staticPages = null;
            MainFragment.appConfig = null;
            MainFragment.banners = null;
            CategoryFragment.categories = null;
            // The notification container is looked up again here, but cartContainer is not, so
            // setupDrawer or setupCart must have bound it before this method runs.
            this.notificationContainer = (FrameLayout) findViewById(R.id.activity_main_toolbar_fl_container_notification);
            this.notificationContainer.setVisibility(View.GONE);
            this.cartContainer.setVisibility(View.GONE);
            Ticket2.cacheValid = false;
            AskPriceItem.cacheLoaded = false;
            Transaction.cacheLoaded = false;
            // finish runs right after startActivity, so this activity is not left behind the
            // search screen; the return skips the rebuild below.
            startActivity(new Intent(this, ActivitySearchCompany.class));
            finish();
            return;
        }
        this.notificationContainer = (FrameLayout) findViewById(R.id.activity_main_toolbar_fl_container_notification);
        this.notificationContainer.setVisibility(View.GONE);
        this.cartContainer.setVisibility(View.GONE);
        Ticket2.cacheValid = false;
        AskPriceItem.cacheLoaded = false;
        Transaction.cacheLoaded = false;
        // setupDrawer reads the saved user again, so after a logout the drawer switches to its
        // signed-out items.
        setupDrawer();
        showMain();
    }

    public void logout() {
        logoutWithCallback(new ResponseCallback() {
            @Override
            public void onResult(ApiResponse response) {

            }

            @Override
            public void onResponse(String message) {

            }
        });
    }

    /**
     * changeCompany runs as soon as User.logout returns, without waiting for the callback, so the
     * drawer rebuild sees whatever user state logout has saved by then.
     */
    public void logoutWithCallback(ResponseCallback callback) {
        User.logout(getApplicationContext(), callback);
        changeCompany();
    }

    /**
     * Picks the drawer header logo from the build's companyId resource. Four specific ids either
     * skip loading or use a bundled drawable; any other id loads the cached company's header logo
     * from the server when its path is set and non-empty. Each Picasso request fits the image
     * inside 1024×768, keeps its aspect ratio and only shrinks it, never enlarging a smaller
     * image.
     */
    public void loadCompanyLogo() {
        int companyId = getResources().getInteger(R.integer.companyId);
        if (companyId == 1239) {
            return;
        }
        if (companyId == 60) {
            Picasso.get().load(R.drawable.logo_jad).resize(1024, 768).centerInside().onlyScaleDown().into(this.companyImage);
            return;
        } else if (companyId == 179) {
            Picasso.get().load(R.drawable.ic_logo_white).resize(1024, 768).centerInside().onlyScaleDown().into(this.companyImage);
            return;
        } else if (companyId == 586) {
            return;
        } else {
            // A null cached company, or a null or empty logo path, leaves companyImage showing
            // whatever it already has.
            Company company = Company.loadCachedCompany(this.context);
            if (!(company == null || company.settingHeaderLogo == null)) {
                if (!company.settingHeaderLogo.equalsIgnoreCase("")) {
                    Picasso.get().load("https://client.example/" + company.settingHeaderLogo).resize(1024, 768).centerInside().onlyScaleDown().into(this.companyImage);
                }
            }
        }
    }

    /**
     * Looks up and wires every drawer view, then shows either the signed-in or the signed-out set
     * of items. It returns at once when the layout has no drawer, which leaves every drawer field
     * null; closeDrawer checks drawerLayout for that reason. changeCompany calls it again after
     * login state changes, and the listeners are simply set again.
     */
    public void setupDrawer() {
        drawerLayout = (DrawerLayout) findViewById(R.id.activity_main_drawer);
        if (drawerLayout == null) {
            return;
        }

        // Setup header
        scrollView = (ScrollView) findViewById(R.id.drawer_sv_container);

        // Version
        versionText = (TextView) findViewById(R.id.appVersionTxt);

        // Setup items
        loginLayout = (RelativeLayout) findViewById(R.id.drawer_rl_container_drawer_item_login);
        dashboardLayout = (RelativeLayout) findViewById(R.id.drawer_rl_container_drawer_item_dashboard);
        basketListLayout = (RelativeLayout) findViewById(R.id.drawer_rl_container_drawer_item_basket_list);
        orderListLayout = (RelativeLayout) findViewById(R.id.drawer_rl_container_drawer_item_order_list);
        categoriesLayout = (RelativeLayout) findViewById(R.id.drawer_rl_container_drawer_item_categories);
        categoriesFastLayout = (RelativeLayout) findViewById(R.id.drawer_rl_container_drawer_item_categories_fast);
        billOrderListLayout = (RelativeLayout) findViewById(R.id.drawer_rl_container_drawer_item_bill_order_list);
        sendOrdersLayout = (RelativeLayout) findViewById(R.id.drawer_rl_container_drawer_item_send_orders);
        financialLayout = (RelativeLayout) findViewById(R.id.drawer_rl_container_drawer_item_financial);
        askPriceLayout = (RelativeLayout) findViewById(R.id.drawer_rl_container_drawer_item_ask_price);
        messageBoxLayout = (RelativeLayout) findViewById(R.id.drawer_rl_container_drawer_item_message_box);
        addressLayout = (RelativeLayout) findViewById(R.id.drawer_rl_container_drawer_item_address);
        creditAccountLayout = (RelativeLayout) findViewById(R.id.drawer_rl_container_drawer_item_credit_account);
        moneyBagLayout = (RelativeLayout) findViewById(R.id.drawer_rl_container_drawer_item_money_bag);
        contactUsLayout = (RelativeLayout) findViewById(R.id.drawer_rl_container_drawer_item_contact_us);
        logoutLayout = (RelativeLayout) findViewById(R.id.drawer_rl_container_drawer_item_logout);
        changeCompanyLayout = (RelativeLayout) findViewById(R.id.drawer_rl_container_drawer_item_change_company);
        loginButton = (PersianButton) findViewById(R.id.drawer_btn_drawer_item_header_login);
        registerLayout = (RelativeLayout) findViewById(R.id.drawer_rl_container_drawer_item_register);
        mainLayout = (RelativeLayout) findViewById(R.id.drawer_rl_container_drawer_item_main);
        priceListLayout = (RelativeLayout) findViewById(R.id.drawer_rl_container_drawer_item_price_list);
        chargeLayout = (RelativeLayout) findViewById(R.id.drawer_rl_container_drawer_item_charge);

        // Login container
        loginContainer = (LinearLayout) findViewById(R.id.drawer_ll_container_login);

        // Profile container
        profileContainer = (LinearLayout) findViewById(R.id.drawer_ll_container_profile);

        // Profile info
        userNameText = (PersianTextView) findViewById(R.id.drawer_txt_user);
        companyNameText = (PersianTextView) findViewById(R.id.drawer_txt_company);
        companyProfileImage = (ImageView) findViewById(R.id.drawer_img_company_profile);
        companyImage = (ImageView) findViewById(R.id.drawer_img_company);
        // cartContainer is bound here as well as in setupCart. setupCart returns before binding
        // when no user is saved, so this is what lets changeCompany hide the cart badge for a
        // signed-out user.
        cartContainer = (FrameLayout) findViewById(R.id.containerCart);

        // Setup click listeners
        loginButton.setOnClickListener(this);
        loginLayout.setOnClickListener(this);
        registerLayout.setOnClickListener(this);
        mainLayout.setOnClickListener(this);
        dashboardLayout.setOnClickListener(this);
        billOrderListLayout.setOnClickListener(this);
        sendOrdersLayout.setOnClickListener(this);
        financialLayout.setOnClickListener(this);
        orderListLayout.setOnClickListener(this);
        basketListLayout.setOnClickListener(this);
        askPriceLayout.setOnClickListener(this);
        messageBoxLayout.setOnClickListener(this);
        creditAccountLayout.setOnClickListener(this);
        moneyBagLayout.setOnClickListener(this);
        contactUsLayout.setOnClickListener(this);
        logoutLayout.setOnClickListener(this);
        // The change-company item only responds to clicks when the companyId resource is 1, and
        // its visibility is toggled below only under the same condition.
        if (getResources().getInteger(R.integer.companyId) == 1) {
            changeCompanyLayout.setOnClickListener(this);
        }
        categoriesLayout.setOnClickListener(this);
        categoriesFastLayout.setOnClickListener(this);
        priceListLayout.setOnClickListener(this);
        chargeLayout.setOnClickListener(this);
        addressLayout.setOnClickListener(this);

        this.versionText.setText(String.format("%s : %s", new Object[]{getString(R.string.appVersion), "2.5.8"}));
        User user = User.getSavedUser(this.context);
        // A missing user or a non-positive userId counts as signed out: account items are hidden,
        // and the login and register entries are shown.
        if (user == null || user.userId <= 0) {
            this.profileContainer.setVisibility(View.GONE);
            this.dashboardLayout.setVisibility(View.GONE);
            this.orderListLayout.setVisibility(View.GONE);
            this.billOrderListLayout.setVisibility(View.GONE);
            this.sendOrdersLayout.setVisibility(View.GONE);
            this.financialLayout.setVisibility(View.GONE);
            this.basketListLayout.setVisibility(View.GONE);
            this.messageBoxLayout.setVisibility(View.GONE);
            this.creditAccountLayout.setVisibility(View.GONE);
            this.moneyBagLayout.setVisibility(View.GONE);
            this.logoutLayout.setVisibility(View.GONE);
            this.chargeLayout.setVisibility(View.GONE);
            this.addressLayout.setVisibility(View.GONE);
            this.registerLayout.setVisibility(View.VISIBLE);
            this.loginLayout.setVisibility(View.VISIBLE);
            if (getResources().getInteger(R.integer.companyId) == 1) {
                this.changeCompanyLayout.setVisibility(View.VISIBLE);
            }
            this.loginContainer.setVisibility(View.VISIBLE);
        } else {
            this.registerLayout.setVisibility(View.GONE);
            this.loginLayout.setVisibility(View.GONE);
            if (getResources().getInteger(R.integer.companyId) == 1) {
                this.changeCompanyLayout.setVisibility(View.GONE);
            }
            this.loginContainer.setVisibility(View.GONE);
            this.addressLayout.setVisibility(View.VISIBLE);
            this.profileContainer.setVisibility(View.VISIBLE);
            this.billOrderListLayout.setVisibility(View.VISIBLE);
            this.sendOrdersLayout.setVisibility(View.VISIBLE);
            this.financialLayout.setVisibility(View.VISIBLE);
            this.dashboardLayout.setVisibility(View.VISIBLE);
            this.orderListLayout.setVisibility(View.VISIBLE);
            this.basketListLayout.setVisibility(View.VISIBLE);
            this.askPriceLayout.setVisibility(View.VISIBLE);
            this.messageBoxLayout.setVisibility(View.VISIBLE);
            this.creditAccountLayout.setVisibility(View.VISIBLE);
            this.moneyBagLayout.setVisibility(View.VISIBLE);
            this.logoutLayout.setVisibility(View.VISIBLE);
            this.chargeLayout.setVisibility(View.VISIBLE);
            // The signed-in branch reads settingName from the cached company directly, so a
            // company must already be cached whenever a user is saved.
            Company company = Company.loadCachedCompany(this.context);
            this.companyNameText.setText(company.settingName);
            this.userNameText.setText(user.name);
            // Refreshes the session from the drawer setup; on success it only reads the saved user
            // again.
            User.refreshSession(this.context, new ResponseCallback() {
                @Override
                public void onResult(ApiResponse response) {
                    if (response.success) {
                        User.getSavedUser(context);
                    }
                }

                @Override
                public void onResponse(String message) {

                }
            });
        }
        // Runs in both branches, after companyImage has been bound above.
        loadCompanyLogo();
    }

    /**
     * Binds the toolbar and installs it as the support action bar with title, logo, home and up
     * all hidden, so the page title shows through toolbarTitleText instead. It returns when the
     * layout has no toolbar, leaving toolbarTitleText null, which setToolbarTitle allows for.
     */
    public void setupToolbar() {
        // Find views
        toolbar = findViewById(R.id.activity_main_toolbar);
        if (toolbar == null) return;
        menuImage = (ImageView)findViewById(R.id.activity_main_toolbar_img_menu);

        // Replace toolbar and hide its title
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayUseLogoEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        // Add click listeners
        menuImage.setOnClickListener(this);

        // Find title text
        toolbarTitleText = (PersianTextView)findViewById(R.id.activity_main_toolbar_txt_page_title);
    }
    /**
     * Binds the notification badge views and, for a signed-in user, requests the unseen count;
     * onNotificationCount decides visibility from the answer.
     */
    public void setupNotification() {
        User user = User.getSavedUser(this.context);
        this.notificationImage = (ImageView) findViewById(R.id.activity_main_toolbar_img_notification);
        this.notificationContainer = (FrameLayout) findViewById(R.id.activity_main_toolbar_fl_container_notification);
        this.notificationCountText = (PersianTextView) findViewById(R.id.activity_main_toolbar_txt_notification_count);
        if (user == null || user.userId <= 0) {
            // Don't show anything to anonymous users
        } else {
            // Show user notification count as badge on top of the icon
            Notification2.fetchUnseenCount(this.context, new ResponseCallback() {
                @Override
                public void onResult(ApiResponse response) {
                    onNotificationCount(response);
                }

                @Override
                public void onResponse(String message) {

                }
            });
        }
        // The badge starts hidden for every user; only onNotificationCount, given a positive
        // count, makes it visible.
        this.notificationContainer.setVisibility(View.GONE);
    }

    /**
     * Called from every showFragment, so the cart count is requested from the server again on each
     * navigation. It returns before binding anything when no user is saved, which leaves
     * cartCountText null for signed-out users. The badge first shows the local cartItemCount until
     * onCartCountResult replaces it.
     */
    public void setupCart() {
        if (User.getSavedUser(this.context) == null) return;
        this.cartContainer = (FrameLayout) findViewById(R.id.containerCart);
        this.cartCountText = (PersianTextView) findViewById(R.id.cartItemCount);
        this.cartContainer.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                openCart();
            }
        });
        this.cartCountText.setText(String.valueOf(this.cartItemCount));
        ResponseCallback cartCountCallback = new ResponseCallback() {
            @Override
            public void onResult(ApiResponse response) {
                onCartCountResult(response);
            }

            @Override
            public void onResponse(String message) {

            }
        };
        Order2.getCartCount(this.context, cartCountCallback);
    }

    public void prepareCallback() {
        new ResponseCallback() {
            @Override
            public void onResult(ApiResponse response) {

            }

            @Override
            public void onResponse(String message) {

            }
        };
    }

    /**
     * The result is unboxed as an Integer. A failed response, or a count of 0 or less, hides the
     * badge; a positive count shows it and makes a tap open the notification list.
     */
    public void onNotificationCount(ApiResponse response) {
        if (response.success) {
            int unseenCount = (int) response.result;
            if (unseenCount > 0) {
                setNotificationCount(unseenCount);
                this.notificationContainer.setVisibility(View.VISIBLE);
                this.notificationContainer.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        showNotifications();
                    }
                });
                return;
            }
        }
        this.notificationContainer.setVisibility(View.GONE);
    }

    /**
     * Checks the saved user again, because the user may have logged out while the request was
     * pending. On success the count is stored even when it is zero; only a positive count shows
     * the badge, and anything else hides it.
     */
    private void onCartCountResult(ApiResponse response) {
        if (User.getSavedUser(this.context) == null) return;
        if (response.success) {
            int count = (int) response.result;
            this.cartItemCount = count;
            if (count > 0) {
                setCartCount(count);
                this.cartContainer.setVisibility(View.VISIBLE);
                this.cartContainer.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        openCart();
                    }
                });
                return;
            }
        }
        this.cartContainer.setVisibility(View.GONE);
    }

    private void setCartCount(int count) {
        this.cartItemCount = count;
        this.cartCountText.setText(String.valueOf(count));
    }

    /**
     * Cart entry point from the badge. From finalize-cart (32), product order (18) or product
     * banner (44), it first queues a pop of one entry. popBackStack does not change currentPage,
     * so the guard below still sees the old code. For example, from page 18 the pop is queued, 18
     * is not 31, CartFragment is pushed and the code becomes 31.
     */
    public void openCart() {
        // Leave order related pages before showing the cart
        int page = currentPage;
        if (page == 32 || page == 18 || page == 44) {
            popBackStack(1);
        }

        // Check for duplicate request
        if (currentPage == 31) {
            return;
        }

        // Show cart fragment
        showFragment(new CartFragment(), "frg_user_cart");

        // Change current page
        currentPage = 31;
    }

    /**
     * Called when an item is added locally. It shows the hidden badge again (visibility 8 is
     * View.GONE) and wires its click before raising the count; the text itself changes only when
     * the zoom-out animation ends.
     */
    public void incrementCartCount() {
        if (this.cartContainer.getVisibility() == 8) {
            this.cartContainer.setVisibility(View.VISIBLE);
            this.cartContainer.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    openCart();
                }
            });
        }
        this.cartItemCount++;
        animateCartCount();
    }

    /**
     * Hides the badge and removes its click once the count drops below 1; the animation still runs
     * on the hidden label.
     */
    public void decrementCartCount() {
        int i = this.cartItemCount - 1;
        this.cartItemCount = i;
        if (i < 1) {
            this.cartContainer.setVisibility(View.GONE);
            this.cartContainer.setOnClickListener(null);
        }
        animateCartCount();
    }

    /**
     * Animates cart item count label.
     */
    private void animateCartCount() {
        // Starts only when no zoom-out exists yet or none is running. A call made during an
        // animation is skipped, but the count it changed still shows, because the end handler
        // reads cartItemCount when it runs.
        if (zoomOutAnimation == null || !isAnimating) {
            if (zoomOutAnimation == null || zoomInAnimation == null) {
                // Both animations scale around the view's centre, out from full size to 40% and
                // back in. Each lasts 150 ms with fill-after, so the label holds the final scale.
                zoomOutAnimation = new ScaleAnimation(1f, 0.4f, 1f, 0.4f, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
                zoomInAnimation = new ScaleAnimation(0.4f, 1f, 0.4f, 1f, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
            }
            zoomOutAnimation.setDuration(150);
            zoomInAnimation.setDuration(150);
            zoomOutAnimation.setFillAfter(true);
            zoomOutAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
            zoomInAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
            zoomInAnimation.setFillAfter(true);
            zoomOutAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    isAnimating = true;
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The text is updated at the smallest scale, between the two halves, so the
                    // new number appears as the label grows back.
                    cartCountText.startAnimation(zoomInAnimation);
                    setCartCount(cartItemCount);
                    // Removing the listener here makes every call to animateCartCount install a
                    // fresh one. zoomIn has no listener, so isAnimating is already false while the
                    // zoom-in half runs, and a call during it starts a new zoom-out.
                    zoomOutAnimation.setAnimationListener(null);
                    isAnimating = false;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            cartCountText.startAnimation(zoomOutAnimation);
        }
    }

    /**
     * Binds the chooser overlay and its three actions. It must run before showImageChooser,
     * hideImageChooser or onBackPressed, because each of them uses imageChooserLayout without a
     * null check.
     */
    public void setupImageChooser() {
        this.imageChooserLayout = (LinearLayout) findViewById(R.id.imageChooser);
        this.chooseFromGalleryLayout = (LinearLayout) findViewById(R.id.chooseFromGallery);
        this.chooseFromCameraLayout = (LinearLayout) findViewById(R.id.chooseFromCamera);
        this.closeChooserButton = (ImageView) findViewById(R.id.closeChooser);
        this.imageChooserTitle = (PersianTextView) findViewById(R.id.imageChooserTitle);

        // Setup click listeners
        this.chooseFromCameraLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                onChooseCamera();
            }
        });
        this.chooseFromGalleryLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                onChooseGallery();
            }
        });
        this.closeChooserButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                imageChooserLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Hides the overlay and launches the camera; the callback stored by showImageChooser stays in
     * place for onActivityResult.
     */
    private void onChooseCamera() {
        this.imageChooserLayout.setVisibility(View.GONE);
        setImageCallback(imageCallback);
        startCamera();
    }

    /**
     * The allowMultipleImages flag recorded by showImageChooser decides which gallery intent is
     * sent; both intents use REQUEST_GALLERY.
     */
    private void onChooseGallery() {
        this.imageChooserLayout.setVisibility(View.GONE);
        setImageCallback(imageCallback);
        if (allowMultipleImages) {
            startMultiGallery();
        } else {
            startGallery();
        }
    }

    /**
     * createTempFile inserts generated characters between the prefix and the .jpg suffix inside
     * the MediaFileManager storage directory, so two captures in the same millisecond still get
     * distinct files. An IOException here propagates to startCamera, which catches it.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = String.format("img_%s", System.currentTimeMillis());
        MediaFileManager mediaFileManager = new MediaFileManager(this);
        File output = File.createTempFile(timeStamp, ".jpg", new File(mediaFileManager.getStorageDirectory()));

        // Remember the path for the camera result
        this.cameraImagePath = output.getAbsolutePath();
        return output;
    }

    /**
     * Pops synchronously until one entry remains. For example, with 4 entries the loop runs for i
     * = 4, 3 and 2, which is three pops. With 0 or 1 entries nothing is popped. currentPage is not
     * touched here; the callers set it.
     */
    public void popAllFragments() {
        // Remove all fragments from stack
        int stackSize = this.fragmentManager.getBackStackEntryCount();
        if (stackSize > 0) {
            for (int i = stackSize; i != 1; i--) {
                fragmentManager.popBackStackImmediate();
            }
        }
    }

    /**
     * Pops up to count entries. popBackStack only queues each pop, so the entry count read on
     * later passes still includes the pending pops. When the count is already 0, the main screen
     * is pushed again instead. currentPage is left for the caller to adjust.
     */
    public void popBackStack(int count) {
        for (int i = 0; i < count; i++) {
            if (fragmentManager != null) {
                if (fragmentManager.getBackStackEntryCount() == 0) {
                    // Return back to main screen
                    showMainWithBack(true);
                    return;
                } else {
                    fragmentManager.popBackStack();
                }
            }
        }
    }

    /**
     * Each check stands alone, but the ids differ, so at most one action runs per click. After any
     * id, even one that matched nothing, closeDrawer toggles the drawer, which closes it when the
     * click came from the open drawer.
     */
    private void onDrawerItemClicked(int id) {
        // Login
        if (id == R.id.drawer_btn_drawer_item_header_login) {
            showLogin();
        }
        if (id == R.id.drawer_rl_container_drawer_item_login) {
            showLogin();
        }

        // Register new user
        if (id == R.id.drawer_rl_container_drawer_item_register) {
            showRegister();
        }

        // Main
        if (id == R.id.drawer_rl_container_drawer_item_main) {
            showMain();
        }

        // Address
        if (id == R.id.drawer_rl_container_drawer_item_address) {
            showAddressList();
        }

        // Dashboard
        if (id == R.id.drawer_rl_container_drawer_item_dashboard) {
            showDashboard();
        }

        // Bill order list
        if (id == R.id.drawer_rl_container_drawer_item_bill_order_list) {
            showBillOrders();
        }

        // Send orders
        if (id == R.id.drawer_rl_container_drawer_item_send_orders) {
            showSendOrders(2);
        }

        // Financial
        if (id == R.id.drawer_rl_container_drawer_item_financial) {
            showFinancial(4);
        }

        // Order list
        if (id == R.id.drawer_rl_container_drawer_item_order_list) {
            showOrders();
        }

        // Basket list
        if (id == R.id.drawer_rl_container_drawer_item_basket_list) {
            showCartHistory();
        }

        // Ask price
        if (id == R.id.drawer_rl_container_drawer_item_ask_price) {
            showAskPrice();
        }

        // Message box
        if (id == R.id.drawer_rl_container_drawer_item_message_box) {
            showTicketList();
        }

        // Credit account
        if (id == R.id.drawer_rl_container_drawer_item_credit_account) {
            showTransactions();
        }

        // Money bag
        if (id == R.id.drawer_rl_container_drawer_item_money_bag) {
            showCredit();
        }

        // Category page
        if (id == R.id.drawer_rl_container_drawer_item_categories) {
            showCategoryList();
        }
        if (id == R.id.drawer_rl_container_drawer_item_categories_fast) {
            showProductCategoryFast();
        }

        // Price list
        if (id == R.id.drawer_rl_container_drawer_item_price_list) {
            showPriceList();
        }

        // Charge
        if (id == R.id.drawer_rl_container_drawer_item_charge) {
            showCharge();
        }

        // Contact us
        if (id == R.id.drawer_rl_container_drawer_item_contact_us) {
            showContactUs();
        }

        // Logout
        if (id == R.id.drawer_rl_container_drawer_item_logout) {
            logoutWithCallback(new ResponseCallback() {
                @Override
                public void onResult(ApiResponse response) {

                }

                @Override
                public void onResponse(String message) {

                }
            });
        }

        // Change company
        if (id == R.id.drawer_rl_container_drawer_item_change_company) {
            changeCompany();
        }
        closeDrawer();
    }

    /**
     * A toggle rather than only a close: an open drawer on the right edge is closed, and a closed
     * one is opened. The menu icon relies on this to open the drawer. The keyboard is hidden
     * either way, using the activity field set in onCreate.
     */
    public void closeDrawer() {
        if (this.drawerLayout == null) return;
        if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
            this.drawerLayout.closeDrawer(Gravity.RIGHT);
        } else {
            this.drawerLayout.openDrawer(Gravity.RIGHT);
        }
        ViewUtils.hideKeyboard(this.activity);
    }

    public void setNotificationCount(int count) {
        this.notificationCountText.setText(String.valueOf(count));
    }

    public void setToolbarTitle(String title) {
        if (this.toolbarTitleText != null) this.toolbarTitleText.setText(title);
    }

    public void setImageCallback(ResponseCallback callback) {
        this.imageCallback = callback;
    }

    /**
     * The camera app writes the photo to the FileProvider Uri for the file made by
     * createImageFile. The authority string must match a provider declared for this app, or
     * getUriForFile throws. An IOException while creating the file is only printed, and no camera
     * is launched.
     */
    public void startCamera() {
        // Retrieve onActivityResult after capturing image
        try {
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, "com.parse.provider", createImageFile()));
            startActivityForResult(Intent.createChooser(cameraIntent, getString(R.string.choose_image_from_gallery)), REQUEST_CAMERA);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void startGallery() {
        // Trigger gallery selector
        Intent intent = new Intent();
        intent.setType("*/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, getString(R.string.choose_image_from_gallery)), REQUEST_GALLERY);
    }

    /**
     * With EXTRA_ALLOW_MULTIPLE, the result Intent may carry several items in its ClipData instead
     * of a single data Uri, so the callback has to check both.
     */
    public void startMultiGallery() {
        Intent intent = new Intent();
        intent.setType("*/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        startActivityForResult(Intent.createChooser(intent, getString(R.string.choose_image_from_gallery)), REQUEST_GALLERY);
    }

    /**
     * Entry point for fragments that need an image. It stores the callback and the multiple-pick
     * mode, sets the title (null becomes empty) and shows the overlay; nothing is launched until
     * the user picks camera or gallery.
     */
    public void showImageChooser(boolean allowMultipleImages, ResponseCallback callback, String title) {
        this.imageCallback = callback;
        this.allowMultipleImages = allowMultipleImages;
        this.imageChooserTitle.setText(title == null ? "" : title);
        this.imageChooserLayout.setVisibility(View.VISIBLE);
    }

    public void hideImageChooser() {
        this.imageChooserLayout.setVisibility(View.GONE);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed picks are dropped without notifying the callback.
        if (resultCode != RESULT_OK) return;
        // For a gallery pick, the whole result Intent becomes the response result, and the
        // callback extracts the Uris itself.
        if (requestCode == REQUEST_GALLERY) {
            if (this.imageCallback == null || data == null) {
                return;
            }

            // Pass image info to image callback
            ApiResponse info = new ApiResponse();
            info.success = true;
            info.result = data;
            this.imageCallback.onResult(info);
        } else if (requestCode == REQUEST_CAMERA && this.imageCallback != null) {
            // Send result to image callback
            ApiResponse info2 = new ApiResponse();
            // This branch depends on cameraImagePath from createImageFile. The captured file is
            // compressed again in place before its file Uri is handed to the callback.
            info2.success = true;

            // Compress captured image in place
            File cameraImageFile = new File(this.cameraImagePath);
            // A sample size of 2 halves each side (a 4000×3000 photo decodes to 2000×1500), and
            // the result is saved as JPEG at quality 70 over the same path.
            compressImage(cameraImageFile, 2, 70, this.cameraImagePath);
            info2.result = Uri.fromFile(cameraImageFile);
            this.imageCallback.onResult(info2);
        }
    }

    /**
     * Decodes output at 1/inSampleSize per side and writes it as JPEG at the given quality to
     * cameraImagePath. The input stream is closed before the output stream opens, which matters
     * when both paths name the same file, because opening a FileOutputStream truncates it. If
     * output is still larger than 50000 KB afterwards, it recurses with double the sample size and
     * a quarter of the quality; for example, 2 and 70 become 4 and 17. Any exception is reported
     * to Crashlytics and printed.
     */
    public void compressImage(File output, int inSampleSize, int quality, String cameraImagePath) {
        // Compress image
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = inSampleSize;
            FileInputStream inputStream = new FileInputStream(output);

            Bitmap selectedBitmap = null;
            selectedBitmap = BitmapFactory.decodeStream(inputStream, null, options);
            inputStream.close();

            FileOutputStream destFile = new FileOutputStream(cameraImagePath);
            if (selectedBitmap != null) {
                selectedBitmap.compress(Bitmap.CompressFormat.JPEG, quality, destFile);
            }
            destFile.close();

            // length() is in bytes, so dividing by 1024 gives KB; the limit of 50000 KB is about
            // 49 MB.
            long filesize = output.length() / 1024;
            if (filesize > 50000) {
                compressImage(output, inSampleSize * 2, quality / 4, cameraImagePath);
            }

            // The bitmap is recycled only after any recursive call, and that call decodes from the
            // file on disk, not from this bitmap.
            if (selectedBitmap != null) {
                selectedBitmap.recycle();
            }
        } catch (Exception ex) {
            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(ex);
            ex.printStackTrace();
        }
    }

    /**
     * All navigation funnels through here. The container's fragment is replaced and the
     * transaction is added to the back stack under name, or custom_tag when name is null;
     * onBackPressed later matches that name to restore currentPage. commit is asynchronous, so the
     * new fragment is not yet attached when this returns. The name also goes to analytics as the
     * screen name, and setupCart refreshes the cart badge.
     */
    public void showFragment(Fragment fragment, String name) {
        // Replace current fragment and add it to back stack
        this.fragmentManager.beginTransaction().replace(R.id.activity_main_frg_container, fragment).addToBackStack(name != null ? name : "custom_tag").commit();

        // Notify analytics
        this.analytics.setCurrentScreen(this, name, null);

        // Show number of items in cart
        setupCart();
    }

    /**
     * The menu icon toggles the drawer and returns; any other id, which comes from a drawer item
     * or the header login button, goes to onDrawerItemClicked.
     */
    @Override
    public void onClick(View view) {
        // Get view id
        int id = view.getId();

        // Check if it's open navigation button
        if (id == R.id.activity_main_toolbar_img_menu) {
            closeDrawer();
            return;
        }

        // Check if it's an item in drawer
        onDrawerItemClicked(id);
    }

    /**
     * Prepares shared state only: the context and activity fields, the fragment manager,
     * analytics, and a global font setting. No views are looked up here, so the setup and show
     * methods need a layout with these ids in place first.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = this;
        this.activity = this;

        // Get fragment manager
        fragmentManager = getSupportFragmentManager();

        // Connect to analytics service
        this.analytics = FirebaseAnalytics.getInstance(context);

        // Apply custom font
        Typeface typeface = Typeface.createFromAsset(getAssets(), "IRANSansMobile.ttf");
        // Applies the bundled font asset at text size 14 through the FontStyle configuration, with
        // override enabled.
        FontStyle.Config.getInstance().setStyleEnabled(true).setTypeface(typeface).setTextSize(14).setOverrideEnabled(true).apply();
        // A builder with no options yields a VM policy with no detections, replacing whatever VM
        // policy was in effect before this call.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_STORAGE_PERMISSION) {
            if (grantResults != null && grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                ViewUtils.showToast(this.context, getString(R.string.alert_please_allow_access));
            }
        }
        if (requestCode == REQUEST_CAMERA_PERMISSION) {
            if (grantResults != null && grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                ViewUtils.showToast(this.context, getString(R.string.alert_please_allow_access));
            }
        }
    }

    // Allow exiting from application
    public void onBackPressed() {
        // Back is handled in layers. An open drawer is closed; with no fragments at all, the
        // activity finishes; a visible image chooser (visibility 0 is View.VISIBLE) is hidden; a
        // Validatable fragment whose isValid returns true consumes the press. Only then does the
        // default handling pop the top entry.
        if (this.drawerLayout != null && this.drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
            closeDrawer();
            return;
        }

        // Check for currently pushed fragments inside activity main
        List<Fragment> fragments = this.fragmentManager.getFragments();

        // If there are no more fragments, just finish
        if (fragments.size() == 0) {
            finish();
            return;
        }
        // The last fragment in the manager's list is taken as the one on top.
        Fragment fragment = fragments.get(fragments.size() - 1);
        // If image chooser is visible, hide it first
        if (this.imageChooserLayout.getVisibility() == 0) {
            this.imageChooserLayout.setVisibility(View.GONE);
            return;
        }
        // isValid returning true means the fragment handled back itself, so nothing is popped.
        if (fragment instanceof Validatable) {
            Validatable validatableFragment = (Validatable) fragment;
            if (validatableFragment.isValid()) {
                return;
            }
        }

        // After the default pop, an empty stack finishes the activity. Otherwise the top entry's
        // name is mapped back to its page code, so the duplicate guards match the screen now
        // showing. Names not mapped here, such as frg_order_detail, frg_ticket_detail and
        // frg_static_page, leave currentPage unchanged. For example, popping a ticket list that
        // sat on frg_dashboard sets currentPage to 5.
        super.onBackPressed();

        // Restore current page from back stack
        int stackSize = this.fragmentManager.getBackStackEntryCount();
        if (stackSize == 0) {
            finish();
            return;
        }
        // A null name leaves currentPage as it is; showFragment always supplies a name,
        // substituting custom_tag for null, and custom_tag matches none of the checks below.
        String stackName = this.fragmentManager.getBackStackEntryAt(stackSize - 1).getName();
        if (stackName == null) return;
        if (stackName.equals("frg_product_order")) {
            // Restore page
            this.currentPage = 18;
        }
        if (stackName.equals("frg_article_page")) {
            // Restore page
            this.currentPage = 46;
        }
        if (stackName.equals("frg_news_page")) {
            // Restore page
            this.currentPage = 47;
        }
        if (stackName.equals("frg_template_page")) {
            // Restore page
            this.currentPage = 48;
        }
        if (stackName.equals("frg_product_banner")) {
            // Restore page
            this.currentPage = 44;
        }
        if (stackName.equals("frg_dashboard")) {
            this.currentPage = 5;
        }
        if (stackName.equals("frg_credit")) {
            this.currentPage = 15;
        }
        if (stackName.equals("frg_transaction_list")) {
            this.currentPage = 14;
        }
        if (stackName.equals("frg_charge")) {
            this.currentPage = 27;
        }
        if (stackName.equals("frg_contact_us")) {
            this.currentPage = 45;
        }
        if (stackName.equals("frg_notifications")) {
            this.currentPage = 26;
        }
        if (stackName.equals("frg_register")) {
            this.currentPage = 2;
        }
        if (stackName.equals("frg_product_category_fast")) {
            this.currentPage = 100;
        }
        if (stackName.equals("frg_dynamic_list")) {
            this.currentPage = 38;
        }
        if (stackName.equals("frg_category_list")) {
            this.currentPage = 22;
        }
        if (stackName.equals("frg_send_orders")) {
            this.currentPage = 43;
        }
        // frg_main maps to 1, the same code showMainWithBack records when it pushes MainFragment.
        if (stackName.equals("frg_main")) {
            this.currentPage = 1;
        }
        if (stackName.equals("frg_financial")) {
            this.currentPage = 40;
        }
        if (stackName.equals("frg_user_cart")) {
            this.currentPage = 31;
        }
        if (stackName.equals("frg_cart_history")) {
            this.currentPage = 35;
        }
        if (stackName.equals("frg_address_list")) {
            this.currentPage = 34;
        }
        if (stackName.equals("frg_product_order_review")) {
            this.currentPage = 20;
        }
        if (stackName.equals("frg_bill_order_list")) {
            this.currentPage = 37;
        }
        if (stackName.equals("frg_login")) {
            this.currentPage = 4;
        }
        if (stackName.equals("frg_forgot_password")) {
            this.currentPage = 28;
        }
        if (stackName.equals("frg_price_list")) {
            this.currentPage = 25;
        }
        if (stackName.equals("frg_password_recovery")) {
            this.currentPage = 29;
        }
        if (stackName.equals("frg_order")) {
            this.currentPage = 6;
        }
        if (stackName.equals("frg_finalize_cart")) {
            this.currentPage = 32;
        }
        if (stackName.equals("frg_ask_price_list")) {
            this.currentPage = 8;
        }
        if (stackName.equals("frg_ticket_list")) {
            this.currentPage = 11;
        }
        if (stackName.equals("frg_cart_detail")) {
            this.currentPage = 36;
        }
        if (stackName.equals("frg_product_category")) {
            this.currentPage = 17;
        }
    }
}
