/*
 * Walks the banner order wizard through its pager pages: file choice on 6, gallery on 5, preset
 * sizes on 4, details on 3, options on 2, lifa/white/punch on 1, and the price summary on 0. Tests
 * follow the gallery, upload and no-file starts, a login requested by the summary, and the
 * per-page input checks. Every page is reached with `waitForPage`, which reads the live fragment
 * from the pager adapter. Prices are checked on screen and then against the factor the server
 * stores when the order is added to the cart.
 */
package com.talsatra.app.talsatra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.adapter.OrderPagerAdapter;
import app.banner.BannerDetailsFragment;
import app.banner.BannerFileSelectFragment;
import app.banner.BannerGalleryFragment;
import app.banner.BannerImageSizeFragment;
import app.banner.BannerSpecialOptionsFragment;
import app.banner.PriceSummaryFragment;
import app.banner.ProductOptionsFragment;
import app.fragment.MainFragment;
import app.model.User;
import app.product.order.ProductOrderFragment;

import com.parse.R;
import com.talsatra.app.talsatra.view.activity.ActivityMain;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.List;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The banner order wizard: from the home screen's banner tile to the cart. */
public class BannerOrderTest extends AppTestBase {

    /**
     * The next button's text on the summary page when the user is logged in; a logged-out user
     * sees `LOG_IN` there instead.
     */
    private static final String ADD_TO_CART = "افزودن به سبد خرید";
    private static final String LOG_IN = "ورود";

    /**
     * Set by each test (`activity`) and by `openBannerTile` (`wizard`, `pager`); the page helpers
     * read them, so they work only after the wizard is open.
     */
    private ActivityMain activity;
    private ProductOrderFragment wizard;
    private ViewPager pager;

    /** A gallery design, a preset size, options, lifa and four punches, priced and added to the cart. */
    @Test
    public void galleryDesignIsPricedAndAddedToTheCart() throws Exception {
        activity = openShop("Blue Print House");
        login(activity, "banner-buyer", "banner-pass-1");
        openBannerTile();
        assertEquals("Street banner", text(activity.getWindow().getDecorView(), R.id.activity_main_toolbar_txt_page_title));
        // The next button stays hidden on the file page; a choice made there moves the pager
        // instead.
        assertEquals(View.GONE, next().getVisibility());

        click(page(6, BannerFileSelectFragment.class).findViewById(R.id.chooseFromGalleryBtn));
        View gallery = waitForPage(5, BannerGalleryFragment.class);
        RecyclerView designs = gallery.findViewById(R.id.galleryRecyclerview);
        waitFor("the designs", () -> designs.getAdapter().getItemCount() == 3);
        Spinner categories = gallery.findViewById(R.id.gallerySpinner);
        assertEquals(3, categories.getCount());
        // The first category shows all three designs; choosing the category at position 1 leaves
        // two.
        categories.setSelection(1);
        frames();
        assertEquals(2, designs.getAdapter().getItemCount());
        // Lays the list out so its first row exists as a child to click.
        row(designs, "");
        click(designs.getChildAt(0));
        // The design picker is a child fragment of the gallery page, found under this tag.
        waitFor("the design picker", () -> page(5).getChildFragmentManager().findFragmentByTag("dialog_added_cart") != null);
        Fragment picker = page(5).getChildFragmentManager().findFragmentByTag("dialog_added_cart");
        // The dialog's content lives in its own window, so it is searched from that window's decor
        // view.
        View pickerView = ((DialogFragment) picker).getDialog().getWindow().getDecorView();
        assertEquals("Big sale", text(pickerView, R.id.dialog_gallery_picker_txt_title));
        pickerView.findViewById(R.id.dialog_gallery_picker_btn_select).performClick();

        RecyclerView sizes = waitForPage(4, BannerImageSizeFragment.class).findViewById(R.id.availableSizeRecyclerview);
        // The preset sizes for the design are listed; choosing "3 x 1" moves straight to the
        // details page.
        assertNotNull(row(sizes, "1.5 x 0.5"));
        click(row(sizes, "3 x 1"));
        View details = waitForPage(3, BannerDetailsFragment.class);
        assertEquals(View.VISIBLE, next().getVisibility());
        // The chosen size fills width and height, and the width is locked against editing.
        assertEquals("3.0", text(details, R.id.orderWidthExt));
        assertEquals("1.0", text(details, R.id.orderHeightExt));
        assertFalse(details.findViewById(R.id.orderWidthExt).isEnabled());
        assertEquals("Banners", text(details, R.id.countTitleTxt));
        type(details, R.id.orderTitleExt, "Spring sale");
        type(details, R.id.orderCountExt, "2");
        type(details, R.id.orderDescriptionExt, "Hang it high");
        next().performClick();

        View options = waitForPage(2, ProductOptionsFragment.class);
        // `find` needs the exact label text, so it picks the material by name.
        find(options, "Backlit flex").performClick();
        next().performClick();
        View special = waitForPage(1, BannerSpecialOptionsFragment.class);
        special.findViewById(R.id.lifaHolder).performClick();
        RecyclerView lifa = special.findViewById(R.id.lifaRecyclerview);
        // Top and Bottom lifa are two sides, which the summary shows as its count of two and
        // prices over the 3 m width.
        row(lifa, "Top").findViewById(R.id.lifaChx).performClick();
        row(lifa, "Bottom").findViewById(R.id.lifaChx).performClick();
        special.findViewById(R.id.punchHolder).performClick();
        special.findViewById(R.id.punchFourHolder).performClick();
        next().performClick();

        // 3 x 1 m on the 1.6 m roll, 2 banners: print 540,000, waste 108,000, lifa 2 x 3 m 240,000,
        // 4 eyelets 40,000, backlit 180,000; half paid now
        View summary = waitForPage(0, PriceSummaryFragment.class);
        frames();
        assertEquals(ADD_TO_CART, next().getText().toString());
        // Only the start is compared, since the print price view holds more text after the amount.
        assertTrue(text(summary, R.id.printPriceTxt).startsWith("540,000"));
        assertEquals("108,000 Toman", text(summary, R.id.uselessPriceTxt));
        // 240,000 lifa, 40,000 eyelets and 180,000 backlit make 460,000.
        assertEquals("460,000 Toman", text(summary, R.id.optionPriceTxt));
        // 540,000 + 108,000 + 460,000 = 1,108,000; the deposit is half of it, 554,000.
        assertEquals("1,108,000 Toman", text(summary, R.id.totalPriceTxt));
        assertEquals("554,000 Toman", text(summary, R.id.depositAmountPriceTxt));
        // Tapping the option total expands the breakdown: the lifa line shows, the white line
        // stays hidden.
        click(summary.findViewById(R.id.optionPriceTotalTitleTxt));
        assertEquals(View.VISIBLE, summary.findViewById(R.id.lifaHolder).getVisibility());
        assertEquals(View.GONE, summary.findViewById(R.id.whiteHolder).getVisibility());
        assertEquals("240,000 Toman", text(summary, R.id.lifaTotalPrice));
        RecyclerView items = summary.findViewById(R.id.orderDetailsRecyclerview);
        // The details list is searched by label text; the last check expects one label to have no
        // row at all.
        assertNotNull(row(items, "3.0 در 1.0 متر"));
        assertNotNull(row(items, "Backlit flex"));
        assertEquals("2 طرف ", text(row(items, "لیفه"), R.id.holder_order_details_item_txt_value));
        assertEquals("4 طرف ", text(row(items, "پانچ"), R.id.holder_order_details_item_txt_value));
        assertNull(row(items, "سفیدی"));

        next().performClick();
        waitFor("the cart", () -> current(activity) instanceof cart.CartFragment);
        JSONObject factor = factor(3301, "Spring sale");
        // The stored factor carries the same total and deposit as the summary.
        assertEquals(1108000, factor.getDouble("total_amount"), 0);
        assertEquals(554000, factor.getDouble("user_payment_amount"), 0);
        JSONObject item = factor.getJSONArray("items").getJSONObject(0);
        assertEquals(2, item.getInt("count"));
        // The 3 x 1 m size is stored as 300 by 100.
        assertEquals(300, item.getDouble("width"), 0);
        assertEquals(100, item.getDouble("height"), 0);
        // The typed description comes first, and the punch choice is appended at the end.
        assertTrue(item.getString("description").startsWith("Hang it high") && item.getString("description").endsWith("Four punches"));
        assertEquals(3031, item.getJSONArray("galleries").getJSONObject(0).getInt("gallery_id"));
        assertEquals(7, item.getJSONArray("options").length());

        // the cart lists the new line, and its badge counts it
        RecyclerView cartLines = current(activity).getView().findViewById(R.id.cartItemRecyclerView);
        waitFor("the banner in the cart", () -> row(cartLines, "Material: Backlit flex") != null);
        // The expected badge is counted from the store's lines for this user with status 1, not
        // assumed to be one.
        int lines = server.store.where("factors", f -> f.optInt("user_id") == 3301 && f.optInt("item_status_id") == 1).size();
        waitFor("the cart badge", () -> String.valueOf(lines).equals(text(activity.getWindow().getDecorView(), R.id.cartItemCount)));

        // back from the cart is the home screen, whose banner tile opens a new wizard
        activity.onBackPressed();
        waitFor("the home screen", () -> current(activity) instanceof MainFragment);
        // A second wizard from the tile must again open on page 6 with its pages ready.
        openBannerTile();
    }

    /** An uploaded design is measured by the stand-in, fixes the size and goes with the order. */
    @Test
    public void uploadedDesignFixesTheSizeAndGoesWithTheOrder() throws Exception {
        activity = openShop("Blue Print House");
        login(activity, "banner-buyer", "banner-pass-1");
        openBannerTile();
        // Counted before picking, so the missing file can be shown to add no upload.
        int uploads = server.store.list("banner_uploads").size();
        // A file that does not exist gives a toast and no upload.
        pickFile(new File(activity.getCacheDir(), "missing.jpg"));
        assertEquals("Could not read the file", ShadowToast.getTextOfLatestToast());
        assertEquals(uploads, server.store.list("banner_uploads").size());

        File image = new File(activity.getCacheDir(), "shop-front.jpg");
        // A 2000 by 1000 JPEG, twice as wide as it is tall.
        ImageIO.write(new BufferedImage(2000, 1000, BufferedImage.TYPE_INT_RGB), "jpg", image);
        pickFile(image);
        // An uploaded file skips the gallery and size pages and lands on the details page.
        View details = waitForPage(3, BannerDetailsFragment.class);
        // The upload's 2:1 shape gives 2.0 by 1.0 m; here the height is locked.
        assertEquals("2.0", text(details, R.id.orderWidthExt));
        assertEquals("1.0", text(details, R.id.orderHeightExt));
        assertFalse(details.findViewById(R.id.orderHeightExt).isEnabled());
        // Exactly one upload row must name this file, so one pick sent one upload.
        List<JSONObject> upload = server.store.where("banner_uploads", u -> u.optString("target").endsWith("shop-front.jpg"));
        assertEquals(1, upload.size());
        type(details, R.id.orderTitleExt, "Shop front");
        type(details, R.id.orderCountExt, "1");
        next().performClick();
        find(waitForPage(2, ProductOptionsFragment.class), "Standard flex").performClick();
        next().performClick();
        // The special options page is passed with nothing chosen.
        waitForPage(1, BannerSpecialOptionsFragment.class);
        next().performClick();
        View summary = waitForPage(0, PriceSummaryFragment.class);
        // 2 x 1 m on the 1.6 m roll: print 180,000, waste 0.6 x 2 m 36,000
        assertEquals("216,000 Toman", text(summary, R.id.totalPriceTxt));
        next().performClick();
        waitFor("the cart", () -> current(activity) instanceof cart.CartFragment);
        JSONObject factor = factor(3301, "Shop front");
        // The factor refers to the uploaded file by the server's target name.
        assertEquals(upload.get(0).getString("target"), factor.getJSONArray("files").getJSONObject(0).getString("file_name"));
        // Nothing was typed and no extras were chosen, so the description is empty.
        assertEquals("", factor.getJSONArray("items").getJSONObject(0).getString("description"));
    }

    /** Logged out: the last page asks to log in first, then prices again and adds to the cart. */
    @Test
    public void loggedOutUserLogsInFirst() throws Exception {
        activity = openShop("Blue Print House");
        openBannerTile();
        // With no file, the details page follows directly and the width stays editable.
        click(page(6, BannerFileSelectFragment.class).findViewById(R.id.noFile));
        View details = waitForPage(3, BannerDetailsFragment.class);
        assertTrue(details.findViewById(R.id.orderWidthExt).isEnabled());
        fillDetails(details, "Opening day", "1", "2.5", "1.2");
        next().performClick();
        find(waitForPage(2, ProductOptionsFragment.class), "Standard flex").performClick();
        next().performClick();
        View special = waitForPage(1, BannerSpecialOptionsFragment.class);
        special.findViewById(R.id.whiteHolder).performClick();
        // White border on the Top side, 20 cm wide.
        type(row(special.findViewById(R.id.whiteRecyclerview), "Top"), R.id.PunchExt, "20");
        next().performClick();

        // 2.5 x 1.2 m on the 1.6 m roll: print 270,000, waste 0.4 x 2.5 m 30,000, white 20 cm x 2.5 m 20,000
        View summary = waitForPage(0, PriceSummaryFragment.class);
        frames();
        // 270,000 + 30,000 + 20,000 = 320,000.
        assertEquals("320,000 Toman", text(summary, R.id.totalPriceTxt));
        assertEquals("1 طرف ", text(row(summary.findViewById(R.id.orderDetailsRecyclerview), "سفیدی"),
                R.id.holder_order_details_item_txt_value));
        assertEquals(LOG_IN, next().getText().toString());
        next().performClick();
        // The login form opens as a dialog inside the wizard, under this tag, and the wizard stays
        // on the summary.
        waitFor("the login dialog", () -> wizard.getChildFragmentManager().findFragmentByTag("dialog_login") != null);
        frames();
        View form = ((DialogFragment) wizard.getChildFragmentManager().findFragmentByTag("dialog_login")).getDialog().getWindow().getDecorView();
        type(form, R.id.frg_login_txt_username, "banner-guest");
        type(form, R.id.frg_login_txt_password, "banner-pass-2");
        form.findViewById(R.id.frg_login_btn_submit).performClick();
        waitFor("the login", () -> User.isLoggedIn(activity));
        // After login the summary prices again: the button becomes `ADD_TO_CART` and the loader
        // hides.
        waitFor("the price again", () -> ADD_TO_CART.contentEquals(next().getText())
                && wizard.getView().findViewById(R.id.component_loader_container).getVisibility() == View.GONE);
        // Logging in adds nothing to the cart by itself.
        assertTrue(server.store.where("factors", f -> f.optInt("user_id") == 3302).isEmpty());
        next().performClick();
        waitFor("the cart", () -> current(activity) instanceof cart.CartFragment);
        JSONObject factor = factor(3302, "Opening day");
        assertEquals(320000, factor.getDouble("total_amount"), 0);
        // The white border's 20 cm is sent as the first option's value.
        assertEquals("20", factor.getJSONArray("items").getJSONObject(0).getJSONArray("options").getJSONObject(0).getString("value"));
    }

    /** The input checks of the wizard: details, a required option, lifa or white, punch off; back moves up a page. */
    @Test
    public void wizardChecksTheInput() throws Exception {
        activity = openShop("Blue Print House");
        openBannerTile();
        click(page(6, BannerFileSelectFragment.class).findViewById(R.id.noFile));
        View details = waitForPage(3, BannerDetailsFragment.class);
        // Each call changes one field to an invalid value: empty title, count 0, width 0. Each
        // gives its own toast.
        fillDetails(details, "", "1", "2", "1");
        next().performClick();
        assertEquals("The order title is required", ShadowToast.getTextOfLatestToast());
        fillDetails(details, "Corner shop", "0", "2", "1");
        next().performClick();
        assertEquals("The order count is required", ShadowToast.getTextOfLatestToast());
        fillDetails(details, "Corner shop", "1", "0", "1");
        next().performClick();
        assertEquals("The order size is required", ShadowToast.getTextOfLatestToast());
        // The failed checks keep the pager on the details page.
        assertEquals(3, pager.getCurrentItem());
        fillDetails(details, "Corner shop", "1", "2", "1");
        next().performClick();

        View options = waitForPage(2, ProductOptionsFragment.class);
        // No material chosen, so the options page refuses to go on.
        next().performClick();
        assertEquals("پر کردن یکی از موارد Material الزامی است.", ShadowToast.getTextOfLatestToast());
        // Back moves up one page to details; next then returns to the options page.
        activity.onBackPressed();
        waitForPage(3, BannerDetailsFragment.class);
        next().performClick();
        waitForPage(2, ProductOptionsFragment.class);
        find(options, "Standard flex").performClick();
        next().performClick();

        View special = waitForPage(1, BannerSpecialOptionsFragment.class);
        special.findViewById(R.id.lifaHolder).performClick();
        special.findViewById(R.id.whiteHolder).performClick();
        // Lifa and white exclude each other: choosing white while lifa is on is refused, and the
        // white box stays hidden.
        assertEquals("Lifa and white border cannot be ordered together", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, special.findViewById(R.id.whiteBoxHolder).getVisibility());
        special.findViewById(R.id.lifaHolder).performClick();
        special.findViewById(R.id.whiteHolder).performClick();
        // Clears the toasts, so the next assertion can only pass on a toast raised by the click
        // that follows.
        ShadowToast.reset();
        // After lifa was switched off and white on, choosing lifa is now refused in the same way;
        // white is then switched off.
        special.findViewById(R.id.lifaHolder).performClick();
        assertEquals("Lifa and white border cannot be ordered together", ShadowToast.getTextOfLatestToast());
        special.findViewById(R.id.whiteHolder).performClick();

        special.findViewById(R.id.punchHolder).performClick();
        special.findViewById(R.id.morePunchHolder).performClick();
        RecyclerView punch = special.findViewById(R.id.punchRecyclerview);
        type(row(punch, "Left"), R.id.PunchExt, "3");
        special.findViewById(R.id.punchHolder).performClick();
        // Switching punch off clears the count already typed, back to "0".
        assertEquals("0", text(row(punch, "Left"), R.id.PunchExt));
        next().performClick();

        // 2 x 1 m: print 180,000 and waste 36,000 only; no punch, lifa or white
        View summary = waitForPage(0, PriceSummaryFragment.class);
        frames();
        assertEquals("216,000 Toman", text(summary, R.id.totalPriceTxt));
        // With punch switched off, the summary has no punch row and the total is print plus waste
        // only.
        assertNull(row(summary.findViewById(R.id.orderDetailsRecyclerview), "پانچ"));
    }

    private void openBannerTile() {
        View tile = null;
        // Searches every list in the home screen and keeps the first row that holds the tile's
        // name.
        for (RecyclerView list : lists(activity.findViewById(R.id.frg_main_ll_container))) {
            tile = tile != null ? tile : row(list, "Street banner");
        }
        click(tile);
        waitFor("the wizard", () -> current(activity) instanceof ProductOrderFragment);
        wizard = (ProductOrderFragment) current(activity);
        pager = wizard.getView().findViewById(R.id.viewPager);
        // The wizard's pager gets its adapter after the fragment starts, so this waits for it and
        // for page 6's view.
        waitFor("the wizard's pages", () -> pager.getAdapter() != null && page(6).getView() != null);
        assertEquals(6, pager.getCurrentItem());
    }

    /** The pager settles on the page; the adapter hands out the live page, of the class the page map names. */
    private View waitForPage(int index, Class<? extends Fragment> type) {
        waitFor("page " + index, () -> pager.getCurrentItem() == index && page(index).getView() != null);
        frames();
        Fragment page = page(index);
        // The fragment from `getItem` must be of the expected class, resumed and held by the
        // wizard's fragment manager. This shows the adapter returns the page on screen, not a new
        // instance.
        assertTrue(type.isInstance(page) && page.isResumed() && wizard.getChildFragmentManager().getFragments().contains(page));
        return page.getView();
    }

    /**
     * Same wait as `waitForPage`; the name reads better where a test acts on the page at once.
     */
    private View page(int index, Class<? extends Fragment> type) {
        return waitForPage(index, type);
    }

    /**
     * Goes through the adapter's `getItem`, so it relies on that returning the live page.
     */
    private Fragment page(int index) {
        return ((OrderPagerAdapter) pager.getAdapter()).getItem(index);
    }

    /** Draws frames for a while as the screen does (a pager's smooth scroll settles when drawn). */
    private void frames() {
        // 40 rounds of 20 ms draw the whole window, letting the pager's smooth scroll finish.
        Canvas canvas = new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            activity.getWindow().getDecorView().draw(canvas);
        }
    }

    /** The first page's "choose file", then the image chooser's gallery, which returns the file. */
    private void pickFile(File file) {
        // Opens the chooser panel, taps gallery, then answers the started activity with RESULT_OK
        // and the file's Uri.
        click(page(6, BannerFileSelectFragment.class).findViewById(R.id.chooseFileBtn));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imageChooser).getVisibility());
        click(activity.findViewById(R.id.chooseFromGallery));
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    private TextView next() {
        return wizard.getView().findViewById(R.id.nextBtn);
    }

    /**
     * Exactly one factor may match this user and title, and it must be for product 3001.
     */
    private JSONObject factor(int userId, String title) {
        List<JSONObject> factors = server.store.where("factors", f -> f.optInt("user_id") == userId && f.optString("title").equals(title));
        assertEquals(1, factors.size());
        assertEquals(3001, factors.get(0).optJSONObject("product").optInt("id"));
        return factors.get(0);
    }

    private static void fillDetails(View details, String title, String count, String width, String height) {
        type(details, R.id.orderTitleExt, title);
        type(details, R.id.orderCountExt, count);
        type(details, R.id.orderWidthExt, width);
        type(details, R.id.orderHeightExt, height);
    }

    private static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Matches the whole text, not a part of it, and returns the first match found depth-first, or
     * null.
     */
    private static View find(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Collects every RecyclerView under the root in depth-first order, including nested ones.
     */
    private static List<RecyclerView> lists(View root) {
        List<RecyclerView> found = new java.util.ArrayList<>();
        if (root instanceof RecyclerView) {
            found.add((RecyclerView) root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            found.addAll(lists(((ViewGroup) root).getChildAt(i)));
        }
        return found;
    }
}
