package com.talsatra.app.talsatra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.fragment.MainFragment;
import app.model.Company;
import app.model.SpinnerItem;
import app.model.User;

import com.parse.R;
import com.talsatra.app.talsatra.view.activity.ActivityMain;
import com.talsatra.app.talsatra.view.activity.ActivitySearchCompany;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * Opening a shop from the search screen, then logging in.
 */
public class StartTest extends AppTestBase {

    @Test
    public void pickAShopThenLogIn() {
        ActivityMain activity = openShop("Blue Print House");
        assertTrue(current(activity) instanceof MainFragment);
        login(activity, "sara", "sara-pass-1");
        assertTrue(User.isLoggedIn(activity));
    }

    @Test
    public void searchShopsByProvinceCityAndName() {
        ActivitySearchCompany search = start(ActivitySearchCompany.class);
        RecyclerView results = search.findViewById(R.id.activity_search_company_recycle);
        Spinner states = search.findViewById(R.id.activity_search_company_spinner_state);
        Spinner cities = search.findViewById(R.id.activity_search_company_spinner_city);
        TextView summary = search.findViewById(R.id.searchFilterTxt);
        // the screen opens with every shop, and the provinces of the stand-in
        waitFor("all shops", () -> results.getAdapter().getItemCount() == server.store.list("companies").size());
        waitFor("the provinces", () -> states.getAdapter() != null);
        // the first layout asks the cities of "Select state"; its answer comes before a state is chosen
        waitFor("the first cities", () -> cities.getAdapter() != null);
        assertEquals(List.of("Select state", "Tehran", "Isfahan"), labels(states));

        // nothing chosen: the search asks for a name, city or state
        search.findViewById(R.id.activity_search_ll_btn_search).performClick();
        assertEquals(search.getString(R.string.error_no_name_city_state), ShadowToast.getTextOfLatestToast());

        // a state loads its cities; the search lists that state's shops (Robolectric's setSelection(int)
        // also tells the listener itself, which would ask the cities twice)
        states.setSelection(2, false);
        // Waits for the Isfahan cities, since the list only changes after the cities request
        // answers.
        waitFor("the cities", () -> cities.getAdapter() != null && labels(cities).contains("Isfahan"));
        assertEquals(List.of("Select city", "Isfahan"), labels(cities));
        searchFor(search, results, 1);
        assertTrue(row(results, "Isfahan Banners") != null);
        assertEquals("Isfahan", summary.getText().toString());
        // City item 1 is Isfahan, which narrows the summary to "Isfahan - Isfahan".
        cities.setSelection(1);
        // the spinner tells its listener on the next layout pass
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        searchFor(search, results, 1);
        assertEquals("Isfahan - Isfahan", summary.getText().toString());

        // back to no state: no cities to choose, and a name finds its shop
        states.setSelection(0);
        // Going back to state 0 leaves only the city placeholder.
        waitFor("no city", () -> labels(cities).equals(List.of("Select city")));
        ((EditText) search.findViewById(R.id.activity_search_company_txt_name)).setText("blue");
        searchFor(search, results, 1);
        assertTrue(row(results, "Blue Print House") != null);
        // With no state chosen, the filter summary is hidden.
        assertEquals(View.GONE, summary.getVisibility());

        // a tap stores the shop the stand-in gives and opens the main screen
        click(row(results, "Blue Print House"));
        waitFor("the main screen", search::isFinishing);
        JSONObject shop = server.store.find("companies", 1);
        // The stored company id is the string form of the shop's id, 1.
        assertEquals("1", Company.getCompanyId(search));
        assertEquals(shop.optString("setting_email"), Company.loadCachedCompany(search).settingEmail);
        assertEquals(ActivityMain.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());
    }

    private static void searchFor(ActivitySearchCompany search, RecyclerView results, int count) {
        search.findViewById(R.id.activity_search_ll_btn_search).performClick();
        // The progress bar turning GONE marks the search as finished, so the count is read only
        // after it.
        waitFor("the search", () -> search.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        assertEquals(count, results.getAdapter().getItemCount());
    }

    private static List<String> labels(Spinner spinner) {
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            // Every adapter item is cast to SpinnerItem, and any other item type throws
            // ClassCastException.
            labels.add(((SpinnerItem) spinner.getAdapter().getItem(i)).label);
        }
        return labels;
    }
}
