/*
 * Drives the address book end to end through the real UI against the test server: listing,
 * confirming a delete, adding, editing, and the form's empty-field checks. Each test opens the
 * shop, logs in as a user with known rows, and compares what the screens show with what the
 * server's store holds. Store reads sit inside `synchronized (server.store)`, because the server
 * answers on other threads. The private helpers wait on the main looper until a screen or list
 * settles, then read views by walking their children.
 */
package com.talsatra.app.talsatra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import app.model.SpinnerItem;
import app.ui.address.AddressEditFragment;
import app.ui.address.AddressListFragment;

import com.parse.R;
import com.talsatra.app.talsatra.view.activity.ActivityMain;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * Each test starts from the launcher, so no test depends on another's state, except for store rows
 * it changes itself.
 */
public class AddressTest extends AppTestBase {

    @Test
    public void addressBookListsTheUsersAddressesAndDeletesOneAfterAsking() {
        ActivityMain activity = openShop("Blue Print House");
        login(activity, "parvin", "parvin-pass-8001");
        // Waits until exactly two rows are bound, so the name assertion below reads a complete
        // list.
        RecyclerView list = addressBook(activity, 2);
        // `texts` collects the name view of each laid-out child in screen order, so this also
        // checks the order.
        assertEquals(List.of("Parvin home", "Parvin office"), texts(list, R.id.addressUsernameTxt));
        JSONObject office = server.store.find("addresses", 8002);
        View row = row(list, "Parvin office");
        // The four views are joined into one string and compared in a single assertion. The
        // province and city must appear as the names "Tehran" and "Shahriar", not as ids. `text`
        // flattens a view group into its children's texts.
        assertEquals(office.optString("phone") + "Tehran" + "Shahriar" + office.optString("address"), text(row.findViewById(R.id.addressPhoneTxt))
                + text(row.findViewById(R.id.stateNameTxt)) + text(row.findViewById(R.id.cityNameTxt)) + text(row.findViewById(R.id.addressTxt)));
        // This user may add addresses; the last test checks the opposite case.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.newAddressBtn).getVisibility());

        // the delete area asks first; "no" keeps the address
        row.findViewById(R.id.deleteHolder).performClick();
        // The question is a child fragment of the address list and is found by its tag, not
        // through the activity.
        DialogFragment dialog = dialog(activity);
        assertTrue(text(dialog.getView().findViewById(R.id.deleteItemTxt)).contains("Parvin office"));
        dialog.getView().findViewById(R.id.cancelBtn).performClick();
        // Runs the dismissal and anything it posted, so the count check sees the state after "no".
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, list.getAdapter().getItemCount());
        // "yes" deletes it on the stand-in and takes the row away
        row(list, "Parvin office").findViewById(R.id.deleteHolder).performClick();
        dialog(activity).getView().findViewById(R.id.acceptBtn).performClick();
        // The row only goes away after the server answers, so this polls instead of asserting at
        // once.
        waitFor("the row to go", () -> list.getAdapter().getItemCount() == 1);
        assertEquals(List.of("Parvin home"), texts(list, R.id.addressUsernameTxt));
        synchronized (server.store) {
            // Checks the server's store as well as the screen: the row must be gone from both.
            assertNull(server.store.find("addresses", 8002));
        }
    }

    @Test
    public void newAddressIsSavedAndAnAddressIsEdited() {
        ActivityMain activity = openShop("Blue Print House");
        login(activity, "nazanin", "nazanin-pass-8003");
        // no address yet: the book says so
        addressBook(activity, 0);
        waitFor("the message", () -> activity.getString(R.string.noAddressString).equals(ShadowToast.getTextOfLatestToast()));
        activity.findViewById(R.id.newAddressBtn).performClick();
        View form = form(activity, activity.getString(R.string.newAddressTitleString));
        // the provinces, and the cities of the province chosen
        assertEquals(List.of("Tehran", "Isfahan"), labels(form.findViewById(R.id.frg_product_order_address_spinner_state)));
        pick(form.findViewById(R.id.frg_product_order_address_spinner_state), "Isfahan");
        // The city spinner is refilled asynchronously after the province changes, so this waits
        // for Isfahan's list of one city.
        waitFor("Isfahan's cities", () -> labels(form.findViewById(R.id.frg_product_order_address_spinner_city)).equals(List.of("Isfahan")));
        fill(form, "Nazanin shop", "031-36005566", "11 Chaharbagh Abbasi");
        form.findViewById(R.id.frg_product_order_address_btn_submit).performClick();
        waitFor("the message", () -> activity.getString(R.string.addressAddedSuccessfulyString).equals(ShadowToast.getTextOfLatestToast()));
        RecyclerView list = addressBook(activity, 1);
        int saved;
        synchronized (server.store) {
            // The new id is not known in advance, so it is found through the user's rows. Exactly
            // one row must exist, which shows that a single submit created a single address.
            List<JSONObject> rows = server.store.where("addresses", a -> a.optInt("user_id") == 8003);
            assertEquals(1, rows.size());
            saved = rows.get(0).optInt("id");
        }
        // Choosing Isfahan stored province id 2, city id 3 and the city's name alongside the typed
        // fields.
        assertEquals("Nazanin shop|031-36005566|11 Chaharbagh Abbasi|2|3|Isfahan", fields(saved));
        assertEquals(List.of("Nazanin shop"), texts(list, R.id.addressUsernameTxt));

        // a tap on the row edits it: the form holds the address, its province and city chosen
        click(row(list, "Nazanin shop"));
        View edit = form(activity, activity.getString(R.string.editAddressString));
        assertEquals("Nazanin shop", text(edit.findViewById(R.id.addressUserNameExt)));
        assertEquals("031-36005566", text(edit.findViewById(R.id.addressPhoneExt)));
        // The form chooses the city only after the province's cities load, so the city is waited
        // for before the province is checked.
        waitFor("the city", () -> "Isfahan".equals(selected(edit.findViewById(R.id.frg_product_order_address_spinner_city))));
        assertEquals("Isfahan", selected(edit.findViewById(R.id.frg_product_order_address_spinner_state)));
        pick(edit.findViewById(R.id.frg_product_order_address_spinner_state), "Tehran");
        // Choosing Tehran reloads the cities; Shahriar must be present before `pick` can select
        // it.
        waitFor("Tehran's cities", () -> labels(edit.findViewById(R.id.frg_product_order_address_spinner_city)).contains("Shahriar"));
        pick(edit.findViewById(R.id.frg_product_order_address_spinner_city), "Shahriar");
        fill(edit, "Nazanin studio", "021-65001234", "3 Golha St");
        edit.findViewById(R.id.frg_product_order_address_btn_submit).performClick();
        waitFor("the message", () -> activity.getString(R.string.addressEditedSuccessfulyString).equals(ShadowToast.getTextOfLatestToast()));
        list = addressBook(activity, 1);
        assertEquals("Shahriar", text(row(list, "Nazanin studio").findViewById(R.id.cityNameTxt)));
        // Same id as before: an edit updates the row in place. Tehran/Shahriar is now stored as
        // 1|2.
        assertEquals("Nazanin studio|021-65001234|3 Golha St|1|2|Shahriar", fields(saved));
    }

    @Test
    public void withoutAddAccessNoNewAddressAndTheFormChecksItsFields() {
        ActivityMain activity = openShop("Blue Print House");
        login(activity, "kian", "kian-pass-8002");
        RecyclerView list = addressBook(activity, 1);
        // the stand-in gives this user no right to add addresses: no "new address" button
        assertEquals(View.GONE, activity.findViewById(R.id.newAddressBtn).getVisibility());
        // his address can still be edited; each field must be filled
        click(row(list, "Kian shop"));
        View form = form(activity, activity.getString(R.string.editAddressString));
        waitFor("the city", () -> "Isfahan".equals(selected(form.findViewById(R.id.frg_product_order_address_spinner_city))));
        // Each row holds name, phone, address and the expected toast; each row leaves a different
        // single field empty.
        String[][] checks = {{"Kian shop", "", "2 Hakim Nezami St", activity.getString(R.string.userPhoneNumberCannotBeEmptyString)},
                {"", "031-32004455", "2 Hakim Nezami St", activity.getString(R.string.userNameCannotBeEmptyString)},
                {"Kian shop", "031-32004455", "", activity.getString(R.string.addressCannotBeEmptyString)}};
        for (String[] check : checks) {
            fill(form, check[0], check[1], check[2]);
            form.findViewById(R.id.frg_product_order_address_btn_submit).performClick();
            assertEquals(check[3], ShadowToast.getTextOfLatestToast());
            // A rejected submit keeps the form open instead of going back to the list.
            assertTrue(current(activity) instanceof AddressEditFragment);
        }
        // The stored row is unchanged, so none of the three rejected submits reached the server.
        assertEquals("Kian shop|031-32004455|2 Hakim Nezami St|2|3|Isfahan", fields(8003));
    }

    // ---- helpers of this area

    /** An address as the stand-in keeps it: name, phone, address, province, city and its name. */
    private static String fields(int id) {
        // The store is read under its lock because server threads may write to it at the same
        // moment. `optString`/`optInt` give "" or 0 for absent fields.
        synchronized (server.store) {
            JSONObject row = server.store.find("addresses", id);
            return row.optString("username") + "|" + row.optString("phone") + "|" + row.optString("address") + "|"
                    + row.optInt("state_id") + "|" + row.optInt("city_id") + "|" + row.optString("city_name");
        }
    }

    /** Opens the drawer's address book (or waits for it) until it shows that many addresses. */
    private static RecyclerView addressBook(ActivityMain activity, int count) {
        // Opens the drawer only when neither the list nor the edit form is showing. After a
        // submit, the form leads back to the list by itself, so only a wait is needed.
        if (!(current(activity) instanceof AddressListFragment)) {
            waitFor("a screen", () -> current(activity) != null);
            if (!(current(activity) instanceof AddressEditFragment)) {
                activity.findViewById(R.id.activity_main_toolbar_img_menu).performClick();
                activity.findViewById(R.id.drawer_rl_container_drawer_item_address).performClick();
            }
        }
        // Three conditions together: the list fragment has a view, the loader is hidden, and the
        // adapter count matches. Checking the count alone could match a stale list during a
        // reload.
        waitFor("the address book", () -> current(activity) instanceof AddressListFragment && current(activity).getView() != null
                && activity.findViewById(R.id.component_loader_container).getVisibility() != View.VISIBLE
                && ((RecyclerView) activity.findViewById(R.id.recyclerView)).getAdapter().getItemCount() == count);
        assertEquals(activity.getString(R.string.addressListString), text(activity.findViewById(R.id.activity_main_toolbar_txt_page_title)));
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // Called only to measure and lay out the list so its rows exist as children; the returned
        // row is ignored.
        row(list, "");
        return list;
    }

    /** The address form, once its provinces are there. */
    private static View form(ActivityMain activity, String title) {
        // Both spinners must have adapters before a test reads labels or picks a row.
        waitFor("the address form", () -> current(activity) instanceof AddressEditFragment && current(activity).getView() != null
                && ((Spinner) current(activity).getView().findViewById(R.id.frg_product_order_address_spinner_state)).getAdapter() != null
                && ((Spinner) current(activity).getView().findViewById(R.id.frg_product_order_address_spinner_city)).getAdapter() != null);
        // The toolbar title tells the new-address form from the edit form.
        assertEquals(title, text(activity.findViewById(R.id.activity_main_toolbar_txt_page_title)));
        return current(activity).getView();
    }

    /**
     * Overwrites all three fields every time. An empty argument clears a field, which the last
     * test uses to leave one field blank.
     */
    private static void fill(View form, String name, String phone, String address) {
        ((EditText) form.findViewById(R.id.addressUserNameExt)).setText(name);
        ((EditText) form.findViewById(R.id.addressPhoneExt)).setText(phone);
        ((EditText) form.findViewById(R.id.frg_product_order_address_txt_address)).setText(address);
    }

    /**
     * Chooses the row, again if a late answer replaced the list (a choice of province loads its
     * cities twice); it holds when the next step follows without running the looper.
     */
    private static void pick(Spinner spinner, String label) {
        // Retries inside `waitFor`: if a late load swaps the adapter, the selection is set again
        // on the next round. The loop ends only when the chosen label is actually selected.
        waitFor(label, () -> {
            if (label.equals(selected(spinner))) {
                return true;
            }
            if (labels(spinner).contains(label)) {
                spinner.setSelection(labels(spinner).indexOf(label));
            }
            return false;
        });
    }

    /**
     * A spinner without an adapter yields an empty list instead of failing.
     */
    private static List<String> labels(Spinner spinner) {
        List<String> labels = new ArrayList<>();
        for (int i = 0; spinner.getAdapter() != null && i < spinner.getAdapter().getCount(); i++) {
            labels.add(((SpinnerItem) spinner.getAdapter().getItem(i)).label);
        }
        return labels;
    }

    /**
     * Returns null when nothing is selected, so the wait conditions above simply stay false.
     */
    private static String selected(Spinner spinner) {
        return spinner.getSelectedItem() == null ? null : ((SpinnerItem) spinner.getSelectedItem()).label;
    }

    /**
     * Waits for both the fragment and its view, since the test clicks buttons inside that view
     * next.
     */
    private static DialogFragment dialog(ActivityMain activity) {
        waitFor("the question", () -> current(activity).getChildFragmentManager().findFragmentByTag("dialog_remove_item") != null
                && current(activity).getChildFragmentManager().findFragmentByTag("dialog_remove_item").getView() != null);
        return (DialogFragment) current(activity).getChildFragmentManager().findFragmentByTag("dialog_remove_item");
    }

    /**
     * Reads only laid-out children, so rows beyond the 1080 by 1920 layout in `row` would not be
     * listed.
     */
    private static List<String> texts(RecyclerView list, int id) {
        row(list, "");
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(text(list.getChildAt(i).findViewById(id)));
        }
        return texts;
    }

    /**
     * A TextView gives its own text; any other view gives its descendants' texts joined
     * depth-first, or "" if it has none.
     */
    private static String text(View view) {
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
