/*
 * Robolectric UI tests cover the content screens: article, news and template lists from home,
 * static pages and their WebView links, both kinds of price list, and the dashboard's counts. Each
 * test opens a shop, navigates by the drawer or the home page list, and waits for the asynchronous
 * content. It then compares what the screen shows with rows read from `server.store`, or with
 * intents the shadow activity recorded. The helpers build on each other: `list` waits for the
 * current screen's non-empty list, `pageShown` for a titled static page, and `text` gathers all
 * text under a view.
 */
package com.talsatra.app.talsatra;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import apistub.ApiServer;
import apistub.CartApi;
import apistub.FileHost;

import app.fragment.MainFragment;
import app.fragment.ProductOrderFragment;

import com.google.android.material.tabs.TabLayout;
import com.parse.R;
import com.talsatra.app.talsatra.view.activity.ActivityMain;

import dashboard.DashboardFragment;

import e2.ArticlesFragment;
import e2.NewsFragment;
import e2.StaticPageFragment;
import e2.TemplatesFragment;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import pricelist.DynamicPriceListFragment;
import pricelist.PriceListFragment;

public class PagesTest extends AppTestBase {

    @Test
    public void articlesNewsAndTemplatesListTheShopsPagesAndOpenThem() {
        ActivityMain activity = openShop("Blue Print House");
        // each home entry lists the shop's published pages of its kind, in their order; a row shows
        // its page's title (and the date and text of articles and news), a tap opens the page
        Object[][] kinds = {{"Articles", ArticlesFragment.class, 2, 8001}, {"News", NewsFragment.class, 3, 8010},
                {"Templates", TemplatesFragment.class, 4, 8020}};
        for (Object[] kind : kinds) {
            tapHomePage(activity, (String) kind[0]);
            Class<?> screen = (Class<?>) kind[1];
            // Templates use their own title field. Articles and news share `articleTitleTxt`, and
            // only they get the date and content checks below.
            int title = screen == TemplatesFragment.class ? R.id.templateTitleTxt : R.id.articleTitleTxt;
            assertEquals(titles((int) kind[2]), texts(list(activity, screen), title));
            JSONObject page = server.store.find("pages", (int) kind[3]);
            View row = row(list(activity, screen), page.optString("title"));
            if (title == R.id.articleTitleTxt) {
                assertEquals(page.optString("create_date"), text(row.findViewById(R.id.articleDateTxt)));
                // The regex keeps the text of the content's first paragraph, with `(?s)` letting
                // `.` span line breaks. For example, `"<p>Intro</p><p>More</p>"` yields `"Intro"`,
                // which the row's text must contain.
                assertTrue(text(row.findViewById(R.id.articleContentTxt)).contains(page.optString("content").replaceAll("(?s)^<p>(.*?)</p>.*", "$1")));
            }
            click(row);
            assertEquals(page.optString("title"), pageShown(activity));
            // Two backs are needed per kind. The first returns to the list, and `list` waits until
            // it is shown again. The second returns home, where the next loop starts.
            activity.onBackPressed();
            list(activity, screen);
            activity.onBackPressed();
        }
        // a template's download opens its file's address, and so does its page's download button
        tapHomePage(activity, "Templates");
        View template = row(list(activity, TemplatesFragment.class), "A5 flyer template");
        template.findViewById(R.id.downloadBtn).performClick();
        // Tapping the download button on the row and on the page each starts an `ACTION_VIEW`
        // intent for the same template file address.
        assertBrowser(activity, "http://blueprint.example/uploads/template-8020.zip");
        click(template);
        pageShown(activity);
        View download = current(activity).getView().findViewById(R.id.downloadTemplateBtn);
        assertEquals(View.VISIBLE, download.getVisibility());
        download.performClick();
        assertBrowser(activity, "http://blueprint.example/uploads/template-8020.zip");
    }

    @Test
    public void templatesStopLoadingWhenTheServerFails() {
        ActivityMain activity = openShop("Blue Print House");
        // `server.on` returns the handler it replaces. The `finally` block puts that handler back
        // so the rest of the run gets normal replies.
        ApiServer.Handler templates = server.on("content/home-pages", request -> {
            throw new IllegalStateException("the server is down");
        });
        try {
            tapHomePage(activity, "Templates");
            waitFor("the templates screen", () -> current(activity) instanceof TemplatesFragment && current(activity).getView() != null);
            View loader = current(activity).getView().findViewById(R.id.component_loader_container);
            // The loader must be hidden even though the request failed.
            waitFor("the loader hidden", () -> loader.getVisibility() == View.GONE);
        } finally {
            server.on("content/home-pages", templates);
        }
    }

    @Test
    public void staticPageShowsItsHtmlAndOpensItsLinks() {
        ActivityMain activity = openShop("Blue Print House");
        tapHomePage(activity, "Articles");
        click(row(list(activity, ArticlesFragment.class), "Spot colours"));
        assertEquals("Spot colours and how to order them", pageShown(activity));
        StaticPageFragment page = (StaticPageFragment) current(activity);
        assertEquals(View.GONE, page.getView().findViewById(R.id.downloadTemplateBtn).getVisibility());
        String html = html(page);
        assertTrue(html.contains("A spot colour is mixed before it is printed."));
        // the shop's own links are made absolute on its domain
        List<String> links = new ArrayList<>();
        // Collects every `href` value in the order it appears in the HTML.
        Matcher href = Pattern.compile("href=\"([^\"]*)\"").matcher(html);
        while (href.find()) {
            links.add(href.group(1));
        }
        // The shop's three relative links come back absolute on the shop's own domain, and the
        // outside link is left as it was.
        assertEquals(List.of("http://blueprint.example/static-pages?id=ODAwMw==", "http://blueprint.example/product-item-link?id=2101",
                "http://blueprint.example/banner-item-link?id=3001", "https://colours.example/fan-deck"), links);

        // a static page (by its id, from the stand-in), a product, a banner: in the app
        tapLink(page, links.get(0));
        // The static-page link opens page 8003 inside the app, with that page's title and HTML.
        assertEquals(server.store.find("pages", 8003).optString("title"), pageShown(activity));
        assertTrue(html((StaticPageFragment) current(activity)).contains("Send CMYK files"));
        activity.onBackPressed();
        tapLink(page, links.get(1));
        waitFor("the order form", () -> current(activity) instanceof ProductOrderFragment);
        activity.onBackPressed();
        tapLink(page, links.get(2));
        // The banner link opens the `ProductOrderFragment` of the `app.product.order` package, not
        // the one a product link opens.
        waitFor("the banner wizard", () -> current(activity) instanceof app.product.order.ProductOrderFragment);
        activity.onBackPressed();
        // After the three backs, the original page fragment is current again.
        waitFor("the page", () -> current(activity) == page);
        // any other address: the browser
        assertTrue(tapLink(page, links.get(3)));
        assertBrowser(activity, links.get(3));
        assertSame(page, current(activity));
    }

    @Test
    public void dynamicPriceListShowsTheGroupsAndTheirPrices() {
        ActivityMain activity = openShop("Isfahan Banners");
        drawer(activity, R.id.drawer_rl_container_drawer_item_price_list);
        // the shop's published groups, in their order
        assertEquals(List.of("Shop sign prices", "Roll-up banner prices", "Vehicle wraps"),
                texts(list(activity, PriceListFragment.class), R.id.dynamicTitleTxt));

        // a group: its products with the path of their category, price, count, size and delivery time
        click(row(list(activity, PriceListFragment.class), "Shop sign prices"));
        // `prices` waits for the group's list and checks that the toolbar shows the group's title.
        RecyclerView prices = prices(activity, "Shop sign prices");
        assertEquals(List.of("Shop Signs - Shop sign", "Shop Signs - Shop sign"), texts(prices, R.id.dynamicTitleTxt));
        View first = prices.getChildAt(0);
        // The expected values are size, count, delivery text and the unit label, which is square
        // metres for this group.
        assertEquals(List.of("100 x 50", "1", "2 روز و 2 ساعت کاری", activity.getString(R.string.Square_metre_String)),
                texts(first, R.id.dynamicSizeTxt, R.id.dynamicCountTxt, R.id.dynamicDeliveryTxt, R.id.sizeTitleTxt));
        assertTrue(text(first.findViewById(R.id.dynamicPriceTxt)).contains("2,500,000"));
        // a sample: the shop's page (by its id), or its file in the browser
        first.findViewById(R.id.sampleHolder).performClick();
        assertEquals(server.store.find("pages", 50).optString("title"), pageShown(activity));
        activity.onBackPressed();
        // Going back re-creates the list, so `prices` is called again instead of reusing the old
        // `RecyclerView` reference.
        prices = prices(activity, "Shop sign prices");
        prices.getChildAt(1).findViewById(R.id.sampleHolder).performClick();
        assertBrowser(activity, "http://banners.example/uploads/samples/large-sign.jpg");
        // a product opens its order form
        click(prices.getChildAt(0));
        waitFor("the order form", () -> current(activity) instanceof ProductOrderFragment);
        activity.onBackPressed();
        prices(activity, "Shop sign prices");
        activity.onBackPressed();

        // a group that hides size, delivery and samples; its banner product opens the banner wizard
        click(row(list(activity, PriceListFragment.class), "Roll-up banner prices"));
        View banner = prices(activity, "Roll-up banner prices").getChildAt(0);
        // This group hides size and delivery, which show as "-", and labels its unit with the
        // square-centimetre string.
        assertEquals(List.of("Roll-up banner", "-", "-", activity.getString(R.string.cm2_String)),
                texts(banner, R.id.dynamicTitleTxt, R.id.dynamicSizeTxt, R.id.dynamicDeliveryTxt, R.id.sizeTitleTxt));
        assertEquals(View.GONE, banner.findViewById(R.id.sampleHolder).getVisibility());
        click(banner);
        waitFor("the banner wizard", () -> current(activity) instanceof app.product.order.ProductOrderFragment);
        activity.onBackPressed();
        prices(activity, "Roll-up banner prices");
        activity.onBackPressed();

        // a group without products says so
        click(row(list(activity, PriceListFragment.class), "Vehicle wraps"));
        // A group without products only raises this toast.
        waitFor("the message", () -> "لیست قیمت خالی میباشد".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void priceListFileIsShownOrOpenedInAViewer() throws Exception {
        // an image: shown, loaded from the shop's file host
        ActivityMain activity = openShop("Blue Print House");
        drawer(activity, R.id.drawer_rl_container_drawer_item_price_list);
        ImageView image = current(activity).getView().findViewById(R.id.frg_price_list_img);
        // (the file: a 64 x 64 picture)
        waitFor("the image", () -> image.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 64);
        assertEquals(View.VISIBLE, image.getVisibility());
        assertEquals(View.GONE, current(activity).getView().findViewById(R.id.frg_price_list_txt).getVisibility());

        // another file: downloaded from the file host, opened in a viewer
        ActivityMain other = openShop("Shahriar Copy Center");
        drawer(other, R.id.drawer_rl_container_drawer_item_price_list);
        View open = current(other).getView().findViewById(R.id.frg_price_list_txt);
        waitFor("the file", () -> open.getVisibility() == View.VISIBLE && open.hasOnClickListeners());
        assertEquals(View.GONE, current(other).getView().findViewById(R.id.frg_price_list_img).getVisibility());
        open.performClick();
        // With no app able to view PDFs, tapping the file only raises a toast.
        assertEquals(other.getString(R.string.noSoftwareInstalledForPdfSupport), ShadowToast.getTextOfLatestToast());
        // with a PDF viewer installed
        ComponentName viewer = new ComponentName("com.example.pdfviewer", "com.example.pdfviewer.ViewActivity");
        // Registering an activity with an intent filter for `ACTION_VIEW` and `application/pdf` in
        // the default category lets the package manager resolve the second tap to it.
        shadowOf(other.getPackageManager()).addActivityIfNotPresent(viewer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataType("application/pdf");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(other.getPackageManager()).addIntentFilterForActivity(viewer, filter);
        open.performClick();
        Intent view = shadowOf(other).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " application/pdf", view.getAction() + " " + view.getType());
        // the file the shop keeps at the host
        String path = server.store.find("companies", 8001).optString("setting_header_logo");
        try (InputStream shown = other.getContentResolver().openInputStream(view.getData());
             InputStream kept = FileHost.class.getResourceAsStream("files/" + path)) {
            assertArrayEquals(kept.readAllBytes(), shown.readAllBytes());
        }
    }

    @Test
    public void dashboardShowsTheCartAndNotificationCounts() {
        // A line put into user 8004's cart before login is what makes the cart badge appear.
        CartApi.putInCart(server.store, 8004, 4001, 100);
        ActivityMain activity = openShop("Blue Print House");
        login(activity, "babak", "babak-pass-8004");
        waitFor("the cart badge", () -> activity.findViewById(R.id.containerCart).getVisibility() == View.VISIBLE);
        drawer(activity, R.id.drawer_rl_container_drawer_item_dashboard);
        waitFor("the dashboard", () -> current(activity) instanceof DashboardFragment);
        assertEquals(activity.getString(R.string.page_title_dashboard), title(activity));
        TabLayout tabs = current(activity).getView().findViewById(R.id.frg_dashboard_tabs);
        ViewPager pager = current(activity).getView().findViewById(R.id.frg_dashboard_vp);
        waitFor("the tabs", () -> tabs.getTabCount() == 2);
        long lines, unseen;
        // Locking `server.store` keeps both counts consistent while the app's own requests may be
        // using it. `lines` counts the user's factors in carts with status 1, and `unseen` counts
        // the user's notifications with `seen_status` 0.
        synchronized (server.store) {
            lines = server.store.where("factors", f -> f.optInt("user_id") == 8004
                    && server.store.find("carts", f.optInt("cart_id")).optInt("status") == 1).size();
            unseen = server.store.where("notifications", n -> n.optInt("user_id") == 8004 && n.optInt("seen_status") == 0).size();
        }
        String[][] expected = {{activity.getString(R.string.page_title_cart), String.valueOf(lines)},
                {activity.getString(R.string.page_title_notifications), String.valueOf(unseen)}};
        for (int i = 0; i < 2; i++) {
            tabs.getTabAt(i).select();
            int page = i;
            waitFor("the page", () -> pager.getCurrentItem() == page);
            // The pager keeps neighbouring pages attached. The resumed fragment with a view is
            // taken as the one on screen.
            Fragment shown = current(activity).getChildFragmentManager().getFragments().stream()
                    .filter(f -> f.isResumed() && f.getView() != null).findFirst().get();
            // The page's whole text must equal the count. For example, one cart line yields the
            // cart title followed by " 1".
            assertEquals(expected[i][0] + " " + expected[i][1], tabs.getTabAt(i).getText() + " " + text(shown.getView()));
        }
    }

    // ---- helpers of this area

    private static void drawer(ActivityMain activity, int item) {
        // The drawer opens from the toolbar's menu icon. Idling the main looper then runs the
        // fragment transaction the item queued.
        activity.findViewById(R.id.activity_main_toolbar_img_menu).performClick();
        activity.findViewById(item).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps an entry of the home's page list (a horizontal list: laid out wide enough for all). */
    private static void tapHomePage(ActivityMain activity, String title) {
        RecyclerView pages = list(activity, MainFragment.class, R.id.frg_main_rv_static_pages);
        // Measuring exactly 20000 px wide (height at most 1000) and laying out makes the
        // horizontal list bind every entry as a child, so an entry far to the right can be found.
        pages.measure(View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST));
        pages.layout(0, 0, 20000, pages.getMeasuredHeight());
        for (int i = 0; i < pages.getChildCount(); i++) {
            if (text(pages.getChildAt(i)).equals(title)) {
                click(pages.getChildAt(i));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no page entry " + title);
    }

    private static RecyclerView list(ActivityMain activity, Class<?> screen) {
        return list(activity, screen, R.id.recyclerView);
    }

    /** The screen's list, once it has rows, laid out. */
    private static RecyclerView list(ActivityMain activity, Class<?> screen, int id) {
        // Waits until the current fragment is of the given class, has a view, and its list's
        // adapter holds at least one item.
        waitFor(screen.getSimpleName(), () -> screen.isInstance(current(activity)) && current(activity).getView() != null
                && ((RecyclerView) current(activity).getView().findViewById(id)).getAdapter() != null
                && ((RecyclerView) current(activity).getView().findViewById(id)).getAdapter().getItemCount() > 0);
        RecyclerView list = current(activity).getView().findViewById(id);
        // The return value of `row` is dropped. The call only has to run before callers read the
        // list's children.
        row(list, "");
        return list;
    }

    private static RecyclerView prices(ActivityMain activity, String title) {
        RecyclerView list = list(activity, DynamicPriceListFragment.class);
        assertEquals(title, title(activity));
        return list;
    }

    /** The published pages of a kind at Blue Print House, in their order (the stand-in's table). */
    private static List<String> titles(int type) {
        synchronized (server.store) {
            // `company_id` 1 and `status` 1 pick the shop's published pages, which are then sorted
            // by their `order` field.
            return server.store.where("pages", p -> p.optInt("company_id") == 1 && p.optInt("type") == type && p.optInt("status") == 1)
                    .stream().sorted(Comparator.comparingInt(p -> p.optInt("order"))).map(p -> p.optString("title"))
                    .collect(Collectors.toList());
        }
    }

    private static List<String> texts(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(text(list.getChildAt(i).findViewById(id)));
        }
        return texts;
    }

    private static List<String> texts(View view, int... ids) {
        List<String> texts = new ArrayList<>();
        for (int id : ids) {
            texts.add(text(view.findViewById(id)));
        }
        return texts;
    }

    private static String title(ActivityMain activity) {
        return text(activity.findViewById(R.id.activity_main_toolbar_txt_page_title));
    }

    /** Waits for the static page the app opens and gives the title it shows. */
    private static String pageShown(ActivityMain activity) {
        // The toolbar title is empty until the page's data has arrived, so a non-empty title marks
        // the loaded page.
        waitFor("the page", () -> current(activity) instanceof StaticPageFragment && !title(activity).isEmpty());
        return title(activity);
    }

    /** The HTML the page put in its WebView. */
    private static String html(StaticPageFragment page) {
        WebView web = page.getView().findViewById(R.id.frg_static_page_web_view);
        // The WebView's shadow records the last `loadDataWithBaseURL` call. It stays null until
        // the page has loaded its HTML.
        waitFor("the html", () -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        return shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    /** A tap on a link in the page's WebView: the WebView asks the page's client first. */
    private static boolean tapLink(StaticPageFragment page, String url) {
        WebView web = page.getView().findViewById(R.id.frg_static_page_web_view);
        // Calls the page's client as the WebView would for a tap. The returned flag is the
        // client's answer, and idling runs any navigation it queued.
        boolean handled = shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
        shadowOf(Looper.getMainLooper()).idle();
        return handled;
    }

    private static void assertBrowser(ActivityMain activity, String url) {
        // `getNextStartedActivity` removes the oldest recorded intent, so each check consumes
        // exactly one start.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(Intent.ACTION_VIEW + " " + url, intent.getAction() + " " + intent.getDataString());
    }

    /** All the text a view shows. */
    private static String text(View view) {
        // A `TextView` gives its own text. A group gives its children's text joined in child order
        // with no separator, and any other view gives "".
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder text = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            text.append(text(((ViewGroup) view).getChildAt(i)));
        }
        return text.toString();
    }
}
