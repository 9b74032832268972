/*
 * Tests the home screen of ActivityMain and the navigation around it: the slider, the list of
 * static pages, the rows of category tiles, the drawer's entries before and after login, the
 * toolbar badges and the contact page. Expected values come from rows in server.store. Each
 * navigation check taps something on home, then landsOn waits for the target screen and presses
 * back, so the next tap starts from home again. Reading a list's texts first lays the list out
 * very wide, so every item has a view to read or click.
 */
package com.talsatra.app.talsatra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.fragment.ContactUsFragment;
import app.fragment.FastCategoryFragment;
import app.fragment.MainFragment;
import app.fragment.NotificationFragment;
import app.fragment.ProductCategoryFragment;
import app.fragment.ProductOrderFragment;
import app.askprice.AskPriceFormFragment;
import app.model.Company;

import cart.CartFragment;

import com.parse.R;
import com.talsatra.app.talsatra.view.activity.ActivityMain;
import com.talsatra.app.talsatra.view.activity.ActivitySearchCompany;

import e2.ArticlesFragment;
import e2.NewsFragment;
import e2.StaticPageFragment;
import e2.TemplatesFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

public class HomeTest extends AppTestBase {

    @Test
    public void homeShowsTheShopsSlidesPagesAndCategories() {
        ActivityMain activity = openShop("Blue Print House");
        waitForHome(activity);
        assertEquals("Blue Print House", text(activity, R.id.activity_main_toolbar_txt_page_title));
        // the shop's published slides, in order
        assertEquals(server.store.where("slides", s -> s.optInt("company_id") == 1 && s.optInt("status") == 1).size(),
                pager(activity).getAdapter().getCount());
        // articles, news and templates (the shop has them), then the published top-level pages
        assertEquals(List.of("Articles", "News", "Templates", "About us", "Help", "Business cards", "Order flyers",
                "Ask for a price", "Roll-up banners", "Our blog", "Terms"), texts(staticPages(activity)));
        // one row of tiles per category: its sub-categories and products
        assertEquals(List.of("Business Cards", "Flyers"), categoryTitles(activity));
        // containsAll is used because the row holds more tiles than these two.
        assertTrue(texts(categoryRow(activity, "Business Cards")).containsAll(List.of("Premium Cards", "Classic business card")));
    }

    @Test
    public void changeShopShowsTheOtherShopsHome() {
        ActivityMain activity = openShop("Blue Print House");
        waitForHome(activity);
        // Changing shop finishes the activity, resets the stored company id to "0" and starts the
        // shop search screen.
        drawerItem(activity, R.id.drawer_rl_container_drawer_item_change_company);
        assertTrue(activity.isFinishing());
        assertEquals("0", Company.getCompanyId(activity));
        assertEquals(ActivitySearchCompany.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        ActivityMain other = openShop("Isfahan Banners");
        waitForHome(other);
        assertEquals("Isfahan Banners", text(other, R.id.activity_main_toolbar_txt_page_title));
        // The second shop has a single slide.
        assertEquals(1, pager(other).getAdapter().getCount());
        // no articles, news or templates at this shop: no entries for them
        assertEquals(List.of("About Isfahan Banners"), texts(staticPages(other)));
        assertEquals(List.of("Shop Signs"), categoryTitles(other));
        // leave through change shop again, which forgets this shop's home
        drawerItem(other, R.id.drawer_rl_container_drawer_item_change_company);
        // Leaving clears the static home configuration, so a next shop does not reuse it.
        assertNull(MainFragment.appConfig);
    }

    @Test
    public void drawerAndToolbar() {
        ActivityMain activity = openShop("Blue Print House");
        waitForHome(activity);
        DrawerLayout drawer = activity.findViewById(R.id.activity_main_drawer);
        activity.findViewById(R.id.activity_main_toolbar_img_menu).performClick();
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(5));
        // Three groups of drawer entries: those shown only while logged out, those shown always,
        // and those shown only after login.
        int[] loggedOut = {R.id.drawer_rl_container_drawer_item_login, R.id.drawer_rl_container_drawer_item_register,
                R.id.drawer_rl_container_drawer_item_change_company, R.id.drawer_ll_container_login};
        int[] always = {R.id.drawer_rl_container_drawer_item_main, R.id.drawer_rl_container_drawer_item_categories,
                R.id.drawer_rl_container_drawer_item_categories_fast, R.id.drawer_rl_container_drawer_item_price_list,
                R.id.drawer_rl_container_drawer_item_contact_us};
        int[] account = {R.id.drawer_ll_container_profile, R.id.drawer_rl_container_drawer_item_dashboard,
                R.id.drawer_rl_container_drawer_item_order_list, R.id.drawer_rl_container_drawer_item_bill_order_list,
                R.id.drawer_rl_container_drawer_item_send_orders, R.id.drawer_rl_container_drawer_item_financial,
                R.id.drawer_rl_container_drawer_item_basket_list, R.id.drawer_rl_container_drawer_item_message_box,
                R.id.drawer_rl_container_drawer_item_address, R.id.drawer_rl_container_drawer_item_credit_account,
                R.id.drawer_rl_container_drawer_item_money_bag, R.id.drawer_rl_container_drawer_item_charge,
                R.id.drawer_rl_container_drawer_item_logout};
        assertVisible(activity, true, loggedOut);
        assertVisible(activity, true, always);
        assertVisible(activity, false, account);
        // back closes the drawer first and leaves the screen
        activity.onBackPressed();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(5));
        assertTrue(current(activity) instanceof MainFragment);

        // the toolbar title follows the screen
        drawerItem(activity, R.id.drawer_rl_container_drawer_item_contact_us);
        assertEquals("Contact us", text(activity, R.id.activity_main_toolbar_txt_page_title));
        activity.onBackPressed();
        waitFor("home", () -> current(activity) instanceof MainFragment);
        assertEquals("Blue Print House", text(activity, R.id.activity_main_toolbar_txt_page_title));

        login(activity, "sara", "sara-pass-1");
        assertVisible(activity, false, loggedOut);
        assertVisible(activity, true, always);
        assertVisible(activity, true, account);
        // The drawer header shows the name of user 1 from the store.
        JSONObject sara = server.store.find("users", 1);
        assertEquals(sara.optString("name"), text(activity, R.id.drawer_txt_user));
        assertEquals("Blue Print House", text(activity, R.id.drawer_txt_company));

        // "home" goes back to the home screen; back there leaves the app
        drawerItem(activity, R.id.drawer_rl_container_drawer_item_main);
        assertTrue(current(activity) instanceof MainFragment);
        assertFalse(drawer.isDrawerOpen(5));
        // Back on the home screen finishes the activity.
        activity.onBackPressed();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void badgesShowTheStandInsCounts() {
        ActivityMain activity = openShop("Blue Print House");
        login(activity, "arash", "arash-pass-7");
        // the cart badge: the lines of the user's open cart
        long lines = server.store.where("factors", f -> f.optInt("user_id") == 7
                && server.store.find("carts", f.optInt("cart_id")).optInt("status") == 1).size();
        waitFor("the cart badge", () -> activity.findViewById(R.id.containerCart).getVisibility() == View.VISIBLE);
        assertEquals(String.valueOf(lines), text(activity, R.id.cartItemCount));
        // the bell: the unseen notifications, counted when the app opens
        long unseen = server.store.where("notifications", n -> n.optInt("user_id") == 7 && n.optInt("seen_status") == 0).size();
        ActivityMain reopened = openShop("Blue Print House");
        View bell = reopened.findViewById(R.id.activity_main_toolbar_fl_container_notification);
        waitFor("the bell", () -> bell.getVisibility() == View.VISIBLE);
        assertEquals(String.valueOf(unseen), text(reopened, R.id.activity_main_toolbar_txt_notification_count));
        bell.performClick();
        waitFor("the notifications", () -> current(reopened) instanceof NotificationFragment);
        // The cart badge also works as a button that opens the cart.
        reopened.findViewById(R.id.containerCart).performClick();
        waitFor("the cart", () -> current(reopened) instanceof CartFragment);
    }

    @Test
    public void contactUsShowsTheStoredShop() {
        ActivityMain activity = openShop("Blue Print House");
        drawerItem(activity, R.id.drawer_rl_container_drawer_item_contact_us);
        assertTrue(current(activity) instanceof ContactUsFragment);
        // Each contact field is compared with the matching column of company 1.
        JSONObject shop = server.store.find("companies", 1);
        assertEquals(shop.optString("setting_name"), text(activity, R.id.frg_contact_us_txt_title));
        assertEquals(shop.optString("setting_address"), text(activity, R.id.frg_contact_us_txt_address));
        assertEquals(shop.optString("setting_phone"), text(activity, R.id.frg_contact_us_txt_phone));
        assertEquals(shop.optString("master_domain"), text(activity, R.id.frg_contact_us_txt_web_site));
        assertEquals(shop.optString("setting_email"), text(activity, R.id.frg_contact_us_txt_email));
        // only the networks the shop has are offered
        assertVisible(activity, true, R.id.frg_contact_us_img_social_instagram, R.id.frg_contact_us_img_social_telegram);
        assertVisible(activity, false, R.id.frg_contact_us_img_social_facebook, R.id.frg_contact_us_img_social_twitter,
                R.id.frg_contact_us_img_social_linkedin, R.id.frg_contact_us_img_social_whatsapp);
        activity.findViewById(R.id.frg_contact_us_img_social_instagram).performClick();
        // Tapping a network opens its address in a browser.
        assertBrowser(activity, shop.optString("setting_social_instagram"));
    }

    @Test
    public void slidesOpenByTheirRelationType() {
        ActivityMain activity = openShop("Blue Print House");
        waitForHome(activity);
        // slides 1-5: category, product, page, web address, brand
        tapSlide(activity, 0);
        landsOn(activity, ProductCategoryFragment.class);
        tapSlide(activity, 1);
        landsOn(activity, ProductOrderFragment.class);
        tapSlide(activity, 2);
        // The page slide must show the title of the page that slide 3's relation_id points to.
        landsOn(activity, StaticPageFragment.class, server.store.find("pages", server.store.find("slides", 3).optInt("relation_id")).optString("title"));
        tapSlide(activity, 3);
        // A web address slide opens that slide's url with a VIEW intent rather than a screen of
        // the app.
        assertBrowser(activity, server.store.find("slides", 4).optString("url"));
        tapSlide(activity, 4);
        // A brand slide opens a category screen titled with the slide's name.
        landsOn(activity, ProductCategoryFragment.class, server.store.find("slides", 5).optString("name"));
    }

    @Test
    public void tilesOpenTheirScreens() {
        ActivityMain activity = openShop("Blue Print House");
        waitForHome(activity);
        tapTile(activity, "Business Cards", "Premium Cards");
        landsOn(activity, ProductCategoryFragment.class, "Premium Cards");
        // a category shown as a table opens the quick order on it
        tapTile(activity, "Flyers", "A5 Flyers");
        landsOn(activity, FastCategoryFragment.class);
        tapTile(activity, "Business Cards", "Classic business card");
        landsOn(activity, ProductOrderFragment.class);
        tapTile(activity, "Business Cards", "Street banner");
        // The fully qualified class is a different fragment from the imported ProductOrderFragment
        // that shares its simple name.
        landsOn(activity, app.product.order.ProductOrderFragment.class, "Street banner");
    }

    @Test
    public void staticPageEntriesOpenTheirScreens() {
        ActivityMain activity = openShop("Blue Print House");
        waitForHome(activity);
        tapPage(activity, "Articles");
        landsOn(activity, ArticlesFragment.class);
        tapPage(activity, "News");
        landsOn(activity, NewsFragment.class);
        tapPage(activity, "Templates");
        landsOn(activity, TemplatesFragment.class);
        tapPage(activity, "About us");
        landsOn(activity, StaticPageFragment.class, "About us");
        tapPage(activity, "Business cards");
        landsOn(activity, ProductCategoryFragment.class, "Business cards");
        tapPage(activity, "Order flyers");
        landsOn(activity, ProductOrderFragment.class);
        tapPage(activity, "Ask for a price");
        landsOn(activity, AskPriceFormFragment.class);
        tapPage(activity, "Roll-up banners");
        landsOn(activity, app.product.order.ProductOrderFragment.class);
        tapPage(activity, "Terms");
        landsOn(activity, StaticPageFragment.class, "Terms of service");
        tapPage(activity, "Our blog");
        // A page entry that holds a web address opens the browser instead of an app screen.
        assertBrowser(activity, "https://blueprint.example/blog");
        // a page with sub-pages opens them in the list, a second tap closes them
        tapPage(activity, "Help");
        assertTrue(texts(staticPages(activity)).containsAll(List.of("Preparing print files", "Delivery", "Terms of service")));
        tapPage(activity, "Help");
        // The second tap removes the sub-pages again, so "Delivery" is gone from the list.
        assertFalse(texts(staticPages(activity)).contains("Delivery"));
    }

    // ---- helpers of this area

    private static void idle() {
        // Runs every task queued on the main looper.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static void waitForHome(ActivityMain activity) {
        // Home is ready only when the fragment has a view, the slider and page list have adapters,
        // and at least one category row exists.
        waitFor("the home's slides, pages and categories", () -> {
            View root = current(activity).getView();
            return root != null && pager(activity).getAdapter() != null && staticPages(activity).getAdapter() != null
                    && ((ViewGroup) root.findViewById(R.id.frg_main_ll_container)).getChildCount() > 0;
        });
    }

    private static ViewPager pager(ActivityMain activity) {
        // Reads the current fragment's view, so callers must first wait until that view exists.
        return current(activity).getView().findViewById(R.id.frg_main_vp);
    }

    private static RecyclerView staticPages(ActivityMain activity) {
        return current(activity).getView().findViewById(R.id.frg_main_rv_static_pages);
    }

    private static String text(ActivityMain activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The drawer is opened and left to settle before the entry is clicked, and left to settle
     * again so its closing animation has finished.
     */
    private static void drawerItem(ActivityMain activity, int id) {
        DrawerLayout drawer = activity.findViewById(R.id.activity_main_drawer);
        activity.findViewById(R.id.activity_main_toolbar_img_menu).performClick();
        settle(drawer);
        activity.findViewById(id).performClick();
        settle(drawer);
    }

    private static void assertVisible(ActivityMain activity, boolean visible, int... ids) {
        for (int id : ids) {
            // The resource entry name is the failure message, so a failure names the view that was
            // shown or hidden wrongly.
            assertEquals(activity.getResources().getResourceEntryName(id), visible,
                    activity.findViewById(id).getVisibility() == View.VISIBLE);
        }
    }

    private static void assertBrowser(ActivityMain activity, String url) {
        // Takes the next started activity from the shadow, so each call checks a different intent.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(url, intent.getDataString());
    }

    /** Waits for the screen (and its title, when given), then goes back home as the user does. */
    private static void landsOn(ActivityMain activity, Class<? extends Fragment> screen, String... title) {
        // The title is optional: zero or one string is passed.
        waitFor(screen.getSimpleName(), () -> screen.isInstance(current(activity)));
        for (String t : title) {
            waitFor(t, () -> t.equals(text(activity, R.id.activity_main_toolbar_txt_page_title)));
        }
        activity.onBackPressed();
        // The fragment must have its view again before waitForHome can read it.
        waitFor("home", () -> current(activity) instanceof MainFragment && current(activity).getView() != null);
        waitForHome(activity);
    }

    /** Swipes the slider to the slide and taps the page the user sees. */
    private static void tapSlide(ActivityMain activity, int index) {
        ViewPager pager = pager(activity);
        // Passing false jumps straight to the slide, with no scroll animation left to run.
        pager.setCurrentItem(index, false);
        idle();
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // ViewPager also keeps neighbouring pages as children. The one whose left edge equals
            // the scroll position is the page on screen, and only a laid-out page with a click
            // listener counts.
            if (page.getLeft() == pager.getScrollX() && page.getWidth() > 0 && page.hasOnClickListeners()) {
                page.performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no slide " + index);
    }

    private static void tapPage(ActivityMain activity, String title) {
        click(item(staticPages(activity), title));
        idle();
    }

    private static void tapTile(ActivityMain activity, String category, String tile) {
        click(item(categoryRow(activity, category), tile));
        idle();
    }

    private static List<String> categoryTitles(ActivityMain activity) {
        List<String> titles = new ArrayList<>();
        ViewGroup rows = current(activity).getView().findViewById(R.id.frg_main_ll_container);
        for (int i = 0; i < rows.getChildCount(); i++) {
            // Category titles are TextViews; the tile rows between them are lists.
            if (rows.getChildAt(i) instanceof TextView) {
                titles.add(((TextView) rows.getChildAt(i)).getText().toString());
            }
        }
        return titles;
    }

    private static RecyclerView categoryRow(ActivityMain activity, String category) {
        ViewGroup rows = current(activity).getView().findViewById(R.id.frg_main_ll_container);
        // Stopping one short of the end keeps i + 1 in range, since each title's row comes right
        // after it.
        for (int i = 0; i < rows.getChildCount() - 1; i++) {
            if (rows.getChildAt(i) instanceof TextView && ((TextView) rows.getChildAt(i)).getText().toString().equals(category)) {
                return (RecyclerView) rows.getChildAt(i + 1);
            }
        }
        throw new AssertionError("no row " + category);
    }

    /** Lays a horizontal list out wide enough to hold every item (the user would scroll to it). */
    private static void layWide(RecyclerView list) {
        // 20000 px of width lets a horizontal list place every item at once. The height is at most
        // 1000 px, and the list is laid out at its measured height.
        list.measure(View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 20000, list.getMeasuredHeight());
    }

    private static View item(RecyclerView list, String text) {
        layWide(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            // An item matches when any text inside it, however deeply nested, equals the wanted
            // text.
            if (texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no item " + text + " in " + texts(list));
    }

    /** The texts in a list's items, in the order the adapter holds them. */
    private static List<String> texts(RecyclerView list) {
        layWide(list);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // This depends on the wide layout having given every adapter position a holder. An
            // unplaced position would have none.
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            texts.addAll(texts(holder.itemView));
        }
        return texts;
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // Walks the view tree depth first, so texts come out in the order they appear in the
        // layout.
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
