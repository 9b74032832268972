/*
 * Drives the catalogue screens of ActivityMain under Robolectric: the list of all categories, one
 * category's product grid with its breadcrumbs and pull-to-refresh, and the fast order built from
 * a chain of drop-downs. Each test opens a shop, moves through it by clicking views, and uses
 * waitFor to poll until the expected fragment or view state appears. Expected values come from
 * rows read or written through server.store. The private helpers turn spinners, lists and a swipe
 * layout into plain values or touch gestures the tests can check.
 */
package com.talsatra.app.talsatra;

import static com.talsatra.app.talsatra.ProductOrderTest.idle;
import static com.talsatra.app.talsatra.ProductOrderTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import apistub.ApiServer;

import app.fragment.CategoryFragment;
import app.fragment.FastCategoryFragment;
import app.fragment.MainFragment;
import app.fragment.ProductCategoryFragment;
import app.fragment.ProductOrderFragment;

import com.parse.R;
import com.talsatra.app.talsatra.view.activity.ActivityMain;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The catalogue: all categories, one category's grid, the fast order by chained drop-downs. */
public class CatalogTest extends AppTestBase {

    // a drop-down reports a choice once, when it lays out, as on a device (Robolectric's default
    // also reports it at once from setSelection, so each choice would load its next level twice)
    @Before
    public void realSpinnerSelection() {
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    /**
     * Cleared after every test so the property does not leak into tests of other classes run in
     * the same JVM.
     */
    @After
    public void defaultSpinnerSelection() {
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    @Test
    public void browseAllCategories() {
        ActivityMain activity = openShop("Blue Print House");
        // Resets the static list before navigating, so this run does not start from categories
        // left over by an earlier test.
        CategoryFragment.categories = null;
        activity.findViewById(R.id.drawer_rl_container_drawer_item_categories).performClick();
        waitFor("the categories", () -> current(activity) instanceof CategoryFragment);
        LinearLayout sections = activity.findViewById(R.id.frg_category_ll_container);
        waitFor("the category sections", () -> sections.getChildCount() > 0);
        List<String> titles = new ArrayList<>();
        // The container holds each section's title followed by its list, so stepping by two reads
        // only the titles. With two root categories the children are title, list, title, list, and
        // the loop reads indexes 0 and 2.
        for (int i = 0; i < sections.getChildCount(); i += 2) {
            titles.add(text(sections.getChildAt(i)));
        }
        List<String> roots = new ArrayList<>();
        // Expected titles are the root categories (parent_id 0) of company 1, in the order the
        // store returns them.
        for (JSONObject category : server.store.where("categories", c -> c.optInt("company_id") == 1 && c.optInt("parent_id") == 0)) {
            roots.add(category.optString("name"));
        }
        assertEquals(roots, titles);
        // sub-categories first, then the products (the shop's private one left out)
        assertEquals("[Premium Cards, Coming Soon, Classic business card, Street banner]", texts((RecyclerView) sections.getChildAt(1)));
        // Child 1 is the list under the first section's title.
        click(row((RecyclerView) sections.getChildAt(1), "Premium Cards"));
        waitFor("the category", () -> current(activity) instanceof ProductCategoryFragment);
        assertEquals("Premium Cards", text(activity.findViewById(R.id.activity_main_toolbar_txt_page_title)));
    }

    @Test
    public void browseOneCategoryByItsGridAndBreadcrumbs() throws Exception {
        ActivityMain activity = openShop("Blue Print House");
        ProductOrderTest.openProduct(activity, "Business Cards", "Premium Cards");
        RecyclerView grid = activity.findViewById(R.id.frg_product_category_recycle);
        waitFor("the grid", () -> row(grid, "Glossy card") != null);
        // The "no items" text stays hidden while the grid has products.
        assertEquals(View.GONE, activity.findViewById(R.id.noItemTxt).getVisibility());
        click(row(grid, "Glossy card"));
        waitFor("the order form", () -> current(activity) instanceof ProductOrderFragment);
        RecyclerView crumbs = activity.findViewById(R.id.frg_product_order_recycle_category_bread_crumb);
        waitFor("the breadcrumbs", () -> row(crumbs, "Premium Cards") != null);
        // The breadcrumbs run from the root category down to the product's own category.
        assertEquals("[Business Cards, Premium Cards]", texts(crumbs));
        click(row(crumbs, "Business Cards"));
        waitFor("the parent category", () -> current(activity) instanceof ProductCategoryFragment);
        RecyclerView parent = activity.findViewById(R.id.frg_product_category_recycle);
        // Four items is the count of the parent's sub-categories and products, the same four the
        // first test lists for this category.
        waitFor("its grid", () -> parent.getAdapter() != null && parent.getAdapter().getItemCount() == 4);
        // an empty category says so; the shop adds a product, a pull shows it
        click(row(parent, "Coming Soon"));
        // The null check covers the moment between fragments, when the new screen's views are not
        // attached yet.
        waitFor("the empty category", () -> activity.findViewById(R.id.noItemTxt) != null
                && activity.findViewById(R.id.noItemTxt).getVisibility() == View.VISIBLE);
        // The new product belongs to company 1 and category 2012, with type and status both set to
        // 1.
        JSONObject added = server.store.insert("products", new JSONObject().put("id", 2199).put("company_id", 1)
                .put("category_id", 2012).put("name", "Foil card").put("type", 1).put("status", 1));
        // The finally block removes the inserted row even when an assertion fails, so later tests
        // see the store as it was.
        try {
            pull(activity.findViewById(R.id.frg_product_category_swipe_refresh));
            // The grid is looked up again rather than reusing the earlier reference, so the check
            // reads whatever view is current after the refresh.
            RecyclerView refreshed = activity.findViewById(R.id.frg_product_category_recycle);
            waitFor("the refreshed grid", () -> row(refreshed, "Foil card") != null);
            assertEquals(View.GONE, activity.findViewById(R.id.noItemTxt).getVisibility());
        } finally {
            server.store.delete("products", added.getInt("id"));
        }
    }

    @Test
    public void fastOrderByChainedDropDowns() {
        ActivityMain activity = openShop("Blue Print House");
        activity.findViewById(R.id.drawer_rl_container_drawer_item_categories_fast).performClick();
        waitFor("the fast order", () -> current(activity) instanceof FastCategoryFragment);
        LinearLayout chain = activity.findViewById(R.id.frg_product_category_fast_container);
        View button = activity.findViewById(R.id.frg_product_category_fast_btn);
        // At first only the root level is shown: one drop-down.
        waitFor("the root drop-down", () -> chain.getChildCount() == 1);
        assertEquals("[Select, Business Cards, Flyers]", items(chain, 0).toString());
        // Row 2 of the root is "Flyers". Choosing it must bring the chain to two drop-downs.
        choose(chain, 0, 2, 2);
        assertEquals("[Flyer type, A5 Flyers]", items(chain, 1).toString());
        choose(chain, 1, 1, 3);
        assertEquals("[Flyer size, A5 flyer]", items(chain, 2).toString());
        // The order button stays hidden until a row is chosen in the last drop-down.
        assertEquals(View.GONE, button.getVisibility());
        // Choosing the product keeps three levels, so a product adds no further drop-down, and it
        // shows the button.
        choose(chain, 2, 1, 3);
        assertEquals(View.VISIBLE, button.getVisibility());
        // back on the placeholder the button orders nothing
        choose(chain, 2, 0, 3);
        button.performClick();
        // Idling runs any posted navigation, so the check below would see a screen change if one
        // had happened.
        idle();
        assertTrue(current(activity) instanceof FastCategoryFragment);
        // a new root choice drops the rest of the chain
        choose(chain, 0, 1, 2);
        assertTrue(items(chain, 1).contains("Premium Cards"));
        // The chain is rebuilt, Flyers then A5 Flyers then A5 flyer, before ordering for real.
        choose(chain, 0, 2, 2);
        choose(chain, 1, 1, 3);
        choose(chain, 2, 1, 3);
        button.performClick();
        waitFor("the order form", () -> current(activity) instanceof ProductOrderFragment
                && "A5 flyer".equals(text(activity.findViewById(R.id.frg_product_order_txt_name))));
    }

    @Test
    public void aCategoryShownAsTableOpensTheFastOrderAtItsPlace() {
        // The static field is cleared before the activity opens, so the home screen loads its
        // categories again.
        MainFragment.categories = null;
        ActivityMain activity = openShop("Blue Print House");
        // the root level's answer comes last
        ApiServer.Handler[] rootLevel = new ApiServer.Handler[1];
        rootLevel[0] = server.on("catalog/categories", request -> {
            server.store.wait(500);
            return rootLevel[0].handle(request);
        });
        LinearLayout home = activity.findViewById(R.id.frg_main_ll_container);
        waitFor("the home tiles", () -> ProductOrderTest.tile(home, "Flyers", "A5 Flyers") != null);
        click(ProductOrderTest.tile(home, "Flyers", "A5 Flyers"));
        waitFor("the fast order", () -> current(activity) instanceof FastCategoryFragment);
        LinearLayout chain = activity.findViewById(R.id.frg_product_category_fast_container);
        // one drop-down a level of the category's path, added in the order their answers arrive
        waitFor("the restored chain", () -> {
            List<String> chosen = new ArrayList<>();
            for (int i = 0; i < chain.getChildCount(); i++) {
                chosen.add(text(((Spinner) chain.getChildAt(i)).getSelectedView()));
            }
            Collections.sort(chosen);
            return chosen.toString().equals("[A5 Flyers, Flyer size, Flyers]");
        });
        List<String> offered = new ArrayList<>();
        for (int i = 0; i < chain.getChildCount(); i++) {
            offered.addAll(items(chain, i));
        }
        assertTrue(offered.contains("A5 flyer"));
        // the product chosen is ordered, whichever drop-down was added last
        for (int i = 0; i < chain.getChildCount(); i++) {
            if (items(chain, i).contains("A5 flyer")) {
                ((Spinner) chain.getChildAt(i)).setSelection(items(chain, i).indexOf("A5 flyer"));
            }
        }
        // Lets the selection be reported before the button is pressed.
        idle();
        activity.findViewById(R.id.frg_product_category_fast_btn).performClick();
        waitFor("the order form", () -> current(activity) instanceof ProductOrderFragment
                && "A5 flyer".equals(text(activity.findViewById(R.id.frg_product_order_txt_name))));
    }

    /** Picks a row of a drop-down and waits for the chain to have that many drop-downs. */
    private static void choose(LinearLayout chain, int spinner, int position, int levels) {
        ((Spinner) chain.getChildAt(spinner)).setSelection(position);
        // The last child, at index levels - 1, must be a Spinner, and the chosen drop-down must
        // still hold the position. For levels 3, child 2 must be a drop-down.
        waitFor("the chain", () -> chain.getChildCount() == levels && chain.getChildAt(levels - 1) instanceof Spinner
                && ((Spinner) chain.getChildAt(spinner)).getSelectedItemPosition() == position);
        // Runs what the selection posted, so the next step sees the chain fully built.
        idle();
    }

    /** The rows' texts as a drop-down shows them. */
    private static List<String> items(LinearLayout chain, int index) {
        Spinner spinner = (Spinner) chain.getChildAt(index);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            // Passing null as the recycled view makes the adapter build a fresh row for each
            // position, so rows that are not on screen are read too.
            texts.add(text(spinner.getAdapter().getView(i, null, spinner)));
        }
        return texts;
    }

    private static String texts(RecyclerView list) {
        // The returned view is ignored; the call is made only for what it does to the list before
        // its children are read.
        row(list, "");
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View title = list.getChildAt(i).findViewById(R.id.holder_menu_txt_title);
            // Rows that have a title view contribute its text; other rows contribute the row's own
            // text.
            texts.add(text(title == null ? list.getChildAt(i) : title));
        }
        // The result uses List.toString formatting, such as "[Business Cards, Premium Cards]", so
        // tests can compare it with a literal.
        return texts.toString();
    }

    /** A finger pulling the list down from its top. */
    private static void pull(SwipeRefreshLayout layout) throws Exception {
        // Lays the layout out at 1080 by 1920 so the touch coordinates below fall inside it.
        layout.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 1080, 1920);
        long now = SystemClock.uptimeMillis();
        // The finger goes down at y 100 and makes 20 moves of 60 px, 10 ms apart, reaching y 1300.
        // It lifts at 1300 after 250 ms.
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 500, 100, 0));
        for (int i = 1; i <= 20; i++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(now, now + i * 10, MotionEvent.ACTION_MOVE, 500, 100 + i * 60, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now + 250, MotionEvent.ACTION_UP, 500, 1300, 0));
        // A drag of 1200 px is expected to be enough to set the layout refreshing.
        assertTrue(layout.isRefreshing());
        // the end of the spinner's animation starts the refresh: a drawn frame would call
        // View.onAnimationEnd on it, and Robolectric draws no frames
        Method end = View.class.getDeclaredMethod("onAnimationEnd");
        end.setAccessible(true);
        for (int i = 0; i < layout.getChildCount(); i++) {
            // Only children with an animation attached are ended, which covers the refresh
            // indicator.
            if (layout.getChildAt(i).getAnimation() != null) {
                end.invoke(layout.getChildAt(i));
            }
        }
    }
}
