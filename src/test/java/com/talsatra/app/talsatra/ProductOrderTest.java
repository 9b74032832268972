/*
 * Runs the product order form end to end under Robolectric. Each test opens a shop, walks to a
 * product form, and fills its widgets by view id. It answers the chooser activities with content
 * Uris or a written camera photo. It then checks the price text, the toasts, and the rows the
 * server keeps in its "uploads", "factors" and "upload_targets" tables. Every lookup helper
 * searches the fragment that current(activity) returns, so it must follow a waitFor that has seen
 * the expected screen. idle() drains the main looper so that posted spinner callbacks reach the
 * price before it is read. Tests that change the server's products or handlers put them back in a
 * finally block.
 */
package com.talsatra.app.talsatra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import apistub.ApiServer;

import app.dialog.CartAddDialog;
import app.dialog.ImageFullScreenDialog;
import app.dialog.LoginRegisterDialog;
import app.fragment.CategoryFragment;
import app.fragment.ProductOrderFragment;
import app.model.User;

import com.parse.R;
import com.talsatra.app.talsatra.view.activity.ActivityMain;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The one-page order form (app.fragment.ProductOrderFragment): widgets, uploads, the image chooser, submit. */
public class ProductOrderTest extends AppTestBase {

    // the form's own view ids; the option, file slot and gallery views take the seeded ids (2701 ...)
    private static final int SIZE_SPINNER = 1, WIDTH_INPUT = 2, COUNT_INPUT = 6, COUNT_SPINNER = 8;
    /**
     * These are resource ids, unlike the small literal ids above; like them, they are resolved
     * through view() inside the current fragment only.
     */
    private static final int PRICE = R.id.frg_product_order_txt_price, SUBMIT = R.id.frg_product_order_btn_submit;

    /**
     * A logged-in user's full order: size, count, editions, options, a slot file, a camera photo
     * for an option and a gallery design. The price shown on the form must match the stored factor
     * and later the cart line.
     */
    @Test
    public void orderAProductWithOptionsFilesAndDesigns() throws Exception {
        ActivityMain activity = openShop("Blue Print House");
        login(activity, "omid", "omid-pass-9");
        openProduct(activity, "Business Cards", "Classic business card");
        type(activity, R.id.frg_product_order_txt_title, "Omid's cards");
        ((Spinner) view(activity, SIZE_SPINNER)).setSelection(1);
        // The count is plain text, so the price follows the EditText's content and not a spinner.
        type(activity, COUNT_INPUT, "500");
        type(activity, R.id.editionExt, "2");
        // setChecked fires the box's OnCheckedChangeListener just as a tap would, so the option
        // joins the price without a click.
        tick(activity, 2701);
        tick(activity, 2704);
        ((Spinner) view(activity, 2603)).setSelection(2);
        type(activity, 2707, "Omid Karimi");
        // Spinner selection callbacks are posted to the main looper, so without this idle the
        // price text would still show the earlier size.
        idle();
        // 10 x 6 cm at 10, size factor 1.2, 500 cards at 0.8, 2 editions: 576,000; corners 5,000,
        // glossy 20 a card 10,000, two sides 3,000 an edition
        assertEquals("Price : 597,000 Toman", text(view(activity, PRICE)));
        // a file slot: the form's chooser, then the gallery
        pickForSlot(activity, 2801, "front.pdf");
        // The slot's state text reads "Upload completed" only after the server's reply. tagged()
        // takes the last match because a slot can keep rows from earlier failed uploads.
        waitFor("the file upload", () -> "Upload completed".equals(text(tagged(activity, "2801_state_text"))));
        JSONObject front = uploaded("front.pdf");
        assertEquals(2801, front.getInt("file_id"));
        // The width stored with the file is the 10 of the chosen size, so the size must be set
        // before a slot file is picked.
        assertEquals(10, front.getDouble("width"), 0);
        // the option's file: the activity's chooser, then the camera (1,000)
        view(activity, 2709).performClick();
        // activityView skips the fragment's subtree, because the form has its own chooser under
        // the same ids; this takes the activity's chooser.
        activityView(activity, R.id.imageChooser).findViewById(R.id.chooseFromCamera).performClick();
        takePhoto(activity);
        // The option's photo adds 1,000 once its upload returns, moving the price from 597,000 to
        // 598,000.
        waitFor("the option's upload", () -> text(view(activity, PRICE)).equals("Price : 598,000 Toman"));
        // uploaded(".jpg") takes the newest jpg row; its option_id ties the photo to option 2709
        // rather than to a slot.
        assertEquals(2709, uploaded(".jpg").getInt("option_id"));
        // The deposit shown here is exactly half of the 598,000 price.
        assertEquals("Deposit : 299,000 Toman", text(view(activity, R.id.frg_product_deposit_txt_price)));
        // a ready design from the shop's gallery, seen full screen
        view(activity, 2401).performClick();
        // dialog() waits until the tag appears in the parent fragment manager, then returns the
        // fragment cast to DialogFragment.
        DialogFragment gallery = dialog(activity, "dialog_gallery_order");
        RecyclerView designs = gallery.getView().findViewById(R.id.frg_order_gallery_recycle);
        // The shop's designs load asynchronously, so the list is polled until Wave.png appears.
        waitFor("the designs", () -> row(designs, "Wave.png") != null);
        row(designs, "Wave.png").findViewById(R.id.holder_order_gallery_chx).performClick();
        gallery.getView().findViewById(R.id.frg_order_gallery_btn_close).performClick();
        idle();
        // After the gallery closes, the slot's gallery container for the picked design opens it in
        // the full-screen dialog.
        tagged(activity, "2401_state_container_gallery").performClick();
        assertTrue(dialog(activity, "dialog_image_full_screen") instanceof ImageFullScreenDialog);
        dialog(activity, "dialog_image_full_screen").dismiss();
        // the shop's terms, then add to cart
        tick(activity, R.id.ruleCheckBox);
        view(activity, SUBMIT).performClick();
        // The cart dialog is a child fragment of the form, so cartDialog looks in the form's child
        // fragment manager.
        waitFor("the cart dialog", () -> cartDialog(activity) instanceof CartAddDialog);
        // factor() demands exactly one stored factor for this user and title, so a double submit
        // would fail here.
        JSONObject factor = factor(2001, "Omid's cards");
        // The stored total matches the 598,000 the form showed.
        assertEquals(598000, factor.getDouble("total_amount"), 0);
        assertEquals(2, factor.getInt("edition"));
        JSONObject item = factor.getJSONArray("items").getJSONObject(0);
        assertEquals(500, item.getInt("count"));
        assertEquals(6, item.getDouble("height"), 0);
        // options() appends "=value" for group type 4, so the typed name shows after its option;
        // the order is the one stored.
        assertEquals("[Rounded corners, Glossy paper, Two sides, Name on the card=Omid Karimi, Logo file]", options(item));
        // The slot file is recorded by the server path from its upload row, not by the picked
        // file's name.
        assertEquals(front.getString("path"), factor.getJSONArray("files").getJSONObject(0).getString("file_name"));
        assertEquals("Wave.png", item.getJSONArray("galleries").getJSONObject(0).getString("gallery_image_name"));
        // "go to cart" lists the order there
        ((CartAddDialog) cartDialog(activity)).getDialog().findViewById(R.id.acceptBtn).performClick();
        // Accepting in the cart dialog swaps the screen to cart.CartFragment.
        waitFor("the cart", () -> current(activity) instanceof cart.CartFragment);
        RecyclerView lines = activity.findViewById(R.id.cartItemRecyclerView);
        waitFor("the cart's line", () -> row(lines, "Classic business card") != null);
        // a count typed there is priced as the form prices it, with the line's size, options and editions
        ((EditText) row(lines, "Classic business card").findViewById(R.id.cartCountNumber)).setText("1000");
        // The poll rereads the factor fetched above; the opt calls keep it from throwing while the
        // item or its count is missing.
        waitFor("the cards at 1000", () -> factor.optJSONArray("items").optJSONObject(0).optInt("count") == 1000);
        // 720 a card at 0.6 for 1000, 2 editions: 864,000; corners 5,000, glossy 20,000, sides 6,000, logo 1,000
        waitFor("the new price", () -> row(lines, "Amount:896,000 Toman") != null);
        // The stored total follows the cart's reprice, the same 896,000 the line shows.
        assertEquals(896000, factor.getDouble("total_amount"), 0);
    }

    /**
     * An incomplete form never reaches the server. The first submit toasts every basic check at
     * once; after that, the slot and option checks name one missing input per submit.
     */
    @Test
    public void submitChecksTheInputsFirst() throws Exception {
        ActivityMain activity = openShop("Blue Print House");
        login(activity, "omid", "omid-pass-9");
        openProduct(activity, "Business Cards", "Classic business card");
        // The user's factor count before any submit, compared at the end to prove nothing was
        // stored.
        int orders = server.store.where("factors", f -> f.optInt("user_id") == 2001).size();
        // a custom size, nothing entered: every basic check speaks at once
        ((Spinner) view(activity, SIZE_SPINNER)).setSelection(2);
        // Size choice 2 is the custom size, which reveals the width input once the posted
        // selection runs.
        idle();
        assertEquals(View.VISIBLE, view(activity, WIDTH_INPUT).getVisibility());
        // One click raises all five toasts; showedToast searches every toast shown so far, not
        // just the latest.
        view(activity, SUBMIT).performClick();
        for (String message : new String[] {"تایید قوانین و مقررات الزامی است", "Please enter a title", "Please enter the width",
                "Please enter the height", "Please enter the count"}) {
            assertTrue(message, ShadowToast.showedToast(message));
        }
        // a file slot needs the size first
        pickForSlot(activity, 2801, "early.pdf");
        // With a custom size and no width or height, picking a slot file is refused before any
        // upload.
        assertEquals("Please enter the size", ShadowToast.getTextOfLatestToast());
        // then the required file
        tick(activity, R.id.ruleCheckBox);
        type(activity, R.id.frg_product_order_txt_title, "Checked cards");
        ((Spinner) view(activity, SIZE_SPINNER)).setSelection(0);
        // a count or edition longer than a number can hold is cut, not a crash
        type(activity, COUNT_INPUT, "123456789012");
        type(activity, R.id.editionExt, "123456789012");
        // The count field keeps only nine digits: "123456789012" becomes "123456789", below the
        // int limit of 2,147,483,647, so parsing cannot overflow.
        assertEquals("123456789", text(view(activity, COUNT_INPUT)));
        // The edition is cleared and the count reset to 100, so only the file and option checks
        // remain to fail.
        type(activity, R.id.editionExt, "");
        type(activity, COUNT_INPUT, "100");
        submitFor(activity, "Please complete Front design");
        // the shop takes only the slot's formats: its message, and the slot stays empty
        pickForSlot(activity, 2801, "front.txt");
        // A refused type leaves the slot in the failed state, so the next submit still names the
        // Front design slot.
        waitFor("the refused upload", () -> "File upload failed".equals(text(tagged(activity, "2801_state_text"))));
        assertTrue(ShadowToast.showedToast("This file type is not accepted here: txt"));
        submitFor(activity, "Please complete Front design");
        pickForSlot(activity, 2801, "front.png");
        waitFor("the file upload", () -> "Upload completed".equals(text(tagged(activity, "2801_state_text"))));
        // then the required option group
        submitFor(activity, "Please complete Paper");
        // the slot's trash takes the file back
        ((ViewGroup) tagged(activity, "2801-result")).getChildAt(1).performClick();
        // The trash button is the second child of the slot's result row; it puts the slot back to
        // the failed state.
        assertEquals("File upload failed", text(tagged(activity, "2801_state_text")));
        // Ticking a Paper option clears that check, so submit names the now empty slot again.
        tick(activity, 2703);
        submitFor(activity, "Please complete Front design");
        // None of the refused submits stored a factor.
        assertEquals(orders, server.store.where("factors", f -> f.optInt("user_id") == 2001).size());
    }

    /**
     * A product whose counts list is empty gets no count input, but its options and file slots are
     * still built.
     */
    @Test
    public void aProductWithoutCountsStillShowsItsOptions() throws Exception {
        JSONObject card = server.store.find("products", 2101);
        JSONArray counts = card.getJSONArray("counts");
        // The stored product is edited in place; the finally block puts the original counts back
        // even if an assertion fails.
        card.put("counts", new JSONArray());
        try {
            ActivityMain activity = openShop("Blue Print House");
            openProduct(activity, "Business Cards", "Classic business card");
            // view() returns null here because no view with the count input's id exists in the
            // form.
            assertNull(view(activity, COUNT_INPUT));
            assertTrue(view(activity, 2701) instanceof CompoundButton);
            assertTrue(view(activity, 2801) != null);
        } finally {
            card.put("counts", counts);
        }
    }

    /**
     * An upload whose reply arrives after the user has gone back is still stored, and it must not
     * bring the order form back.
     */
    @Test
    public void anUploadAnsweredAfterTheFormIsLeft() throws Exception {
        ActivityMain activity = openShop("Blue Print House");
        login(activity, "omid", "omid-pass-9");
        openProduct(activity, "Business Cards", "Classic business card");
        ((Spinner) view(activity, SIZE_SPINNER)).setSelection(1);
        idle();
        // The latch holds the upload reply until the back press has happened.
        CountDownLatch left = new CountDownLatch(1);
        ApiServer.Handler[] upload = new ApiServer.Handler[1];
        // server.on returns the previous handler, kept in the array so the lambda can reach it.
        // The lambda waits up to 5 seconds on the latch, then delegates to that handler.
        upload[0] = server.on("upload/file", request -> {
            left.await(5, TimeUnit.SECONDS);
            return upload[0].handle(request);
        });
        try {
            pickForSlot(activity, 2801, "late.pdf");
            // Back is pressed while the upload request is still blocked in the handler.
            activity.onBackPressed();
            left.countDown();
            // The server still stores the file even though the form is gone.
            waitFor("the upload kept", () -> !server.store.where("uploads", u -> u.optString("realFileName").endsWith("late.pdf")).isEmpty());
            // The sleep gives the client time to receive the reply; idle then runs whatever it
            // posted to the main thread.
            Thread.sleep(200);
            idle();
            assertFalse(current(activity) instanceof ProductOrderFragment);
        } finally {
            // The original handler goes back even when the test fails.
            server.on("upload/file", upload[0]);
        }
    }

    /**
     * The template button opens its URL. Links in the description open the browser, and a link
     * carrying a product id opens that product's form.
     */
    @Test
    public void theDescriptionsLinksAndTheTemplate() {
        ActivityMain activity = openShop("Blue Print House");
        openProduct(activity, "Business Cards", "Classic business card");
        view(activity, R.id.templateFile).performClick();
        // getNextStartedActivity consumes the intent, so the next call below sees only what the
        // link starts.
        assertEquals("http://blueprint.example/templates/business-card.zip", shadowOf(activity).getNextStartedActivity().getDataString());
        WebView description = (WebView) view(activity, R.id.webView);
        WebViewClient links = shadowOf(description).getWebViewClient();
        // True means the WebView does not load the URL itself; the app hands it to an ACTION_VIEW
        // intent instead.
        assertTrue(links.shouldOverrideUrlLoading(description, "https://blueprint.example/p/paper"));
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " https://blueprint.example/p/paper", browser.getAction() + " " + browser.getDataString());
        // a link to another product opens its form
        assertTrue(links.shouldOverrideUrlLoading(description, "https://blueprint.example/product-item-link?id=2102"));
        waitFor("the other product", () -> "Glossy card".equals(text(view(activity, R.id.frg_product_order_txt_name))));
    }

    /**
     * One option takes several gallery photos at once. Each upload adds to the price, and "select"
     * on one photo makes it the option's target.
     */
    @Test
    public void severalPhotosFromTheGalleryForOneOption() throws Exception {
        ActivityMain activity = openShop("Blue Print House");
        login(activity, "omid", "omid-pass-9");
        openProduct(activity, "Business Cards", "Classic business card");
        view(activity, 2710).performClick();
        activityView(activity, R.id.imageChooser).findViewById(R.id.chooseFromGallery).performClick();
        // A multi-select gallery returns its picks as ClipData items rather than in the intent's
        // data Uri.
        ClipData clip = ClipData.newRawUri("photos", picked(activity, "team-1.png"));
        clip.addItem(new ClipData.Item(picked(activity, "team-2.png")));
        Intent request = shadowOf(activity).peekNextStartedActivityForResult().intent;
        // The chooser wraps the gallery intent in EXTRA_INTENT, and that inner intent must allow
        // multiple picks.
        assertTrue(request.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        Intent result = new Intent();
        result.setClipData(clip);
        answer(activity, result);
        // each photo is 500 on top of the 450 of one standard card
        waitFor("both uploads", () -> text(view(activity, PRICE)).equals("Price : 1,450 Toman"));
        // The option's photo grid is the second child of the option button's parent.
        RecyclerView grid = (RecyclerView) ((ViewGroup) activity.findViewById(2710).getParent()).getChildAt(1);
        // A photo's caption is set only once its upload has been answered, so both must be
        // non-null.
        waitFor("both answers", () -> ((app.adapter.ImageGalleryAdapter) grid.getAdapter()).getItems().stream()
                .allMatch(a -> a.getCaption() != null));
        String[] paths = {uploaded("team-1.png").getString("path"), uploaded("team-2.png").getString("path")};
        // Both photos are recorded against option 2710.
        assertEquals(2710, uploaded("team-2.png").getInt("option_id"));
        // "select" on a photo sends it as the option's target; the option then keeps the other one
        row(grid, "").findViewById(R.id.file_group_image_item_btn_select).performClick();
        // The selected photo's 500 leaves the price (1,450 to 950), so the option is priced with
        // one photo.
        waitFor("the target", () -> text(view(activity, PRICE)).equals("Price : 950 Toman"));
        List<JSONObject> targets = server.store.list("upload_targets");
        String target = targets.get(targets.size() - 1).optString("target");
        // Either path is accepted because which of the two grid rows matched is not fixed.
        assertTrue(target, target.equals(paths[0]) || target.equals(paths[1]));
    }

    /**
     * A logged-out user fills the form; submit opens the login dialog, and after login the order
     * proceeds to the cart dialog.
     */
    @Test
    public void loggedOutTheOrderWaitsForTheLogInAndTheServerPrice() throws Exception {
        ActivityMain activity = openShop("Blue Print House");
        openProduct(activity, "Business Cards", "Premium Cards");
        RecyclerView tiles = activity.findViewById(R.id.frg_product_category_recycle);
        // This tile opens a list of the category's products, not a form, so the form is reached
        // through another tile.
        waitFor("the category's products", () -> row(tiles, "Glossy card") != null);
        click(row(tiles, "Glossy card"));
        waitFor("the order form", () -> current(activity) instanceof ProductOrderFragment && view(activity, COUNT_INPUT) != null);
        // The title input stays hidden while logged out, which is why no title is typed here.
        assertEquals(View.GONE, view(activity, R.id.frg_product_order_txt_title).getVisibility());
        type(activity, COUNT_INPUT, "200");
        tick(activity, R.id.ruleCheckBox);
        view(activity, 2712).performClick();
        activityView(activity, R.id.imageChooser).findViewById(R.id.chooseFromGallery).performClick();
        answer(activity, new Intent().setData(picked(activity, "back-logo.png")));
        // 200 cards at 300, and the logo 1,000
        waitFor("the logo's upload", () -> text(view(activity, PRICE)).equals("Price : 61,000 Toman"));
        view(activity, SUBMIT).performClick();
        // Submitting while logged out opens the login dialog instead of adding to the cart.
        DialogFragment login = dialog(activity, "dialog_login");
        assertTrue(login instanceof LoginRegisterDialog);
        // The dialog's login tab builds its view after the dialog shows, so its submit button is
        // polled.
        waitFor("the login tab", () -> login.getView().findViewById(R.id.frg_login_btn_submit) != null);
        ((EditText) login.getView().findViewById(R.id.frg_login_txt_username)).setText("nasrin");
        ((EditText) login.getView().findViewById(R.id.frg_login_txt_password)).setText("nasrin-pass-9");
        login.getView().findViewById(R.id.frg_login_btn_submit).performClick();
        // the server's price of the same choice matches, so the order goes on
        waitFor("the cart dialog", () -> cartDialog(activity) != null);
        assertTrue(User.isLoggedIn(activity));
        JSONObject factor = factor(2002, "Glossy card");
        // The factor keeps the 61,000 the form showed before login.
        assertEquals(61000, factor.getDouble("total_amount"), 0);
        JSONObject item = factor.getJSONArray("items").getJSONObject(0);
        assertEquals(200, item.getInt("count"));
        // The logo option's value is the server path from its upload row.
        assertEquals(uploaded("back-logo.png").getString("path"), item.getJSONArray("options").getJSONObject(0).getString("value"));
    }

    /**
     * Counts offered as a list are priced by their tier. After submit, "keep shopping" gives a
     * fresh form, and the cart's count spinner reprices with the other tier.
     */
    @Test
    public void countsOfferedInAListArePricedByTheirTier() throws Exception {
        ActivityMain activity = openShop("Blue Print House");
        login(activity, "omid", "omid-pass-9");
        // The form is opened straight by product id, without the drawer.
        activity.showProductOrder(2103);
        waitFor("the order form", () -> current(activity) instanceof ProductOrderFragment && view(activity, COUNT_SPINNER) != null);
        Spinner counts = (Spinner) view(activity, COUNT_SPINNER);
        // The adapter's second entry is the 1000 tier, selected next.
        assertEquals("1000", text(counts.getAdapter().getView(1, null, counts)));
        counts.setSelection(1);
        idle();
        // 1000 flyers at 100, tier price 1
        assertEquals("Price : 100,000 Toman", text(view(activity, PRICE)));
        type(activity, R.id.frg_product_order_txt_title, "Opening flyers");
        tick(activity, R.id.ruleCheckBox);
        view(activity, SUBMIT).performClick();
        waitFor("the cart dialog", () -> cartDialog(activity) != null);
        JSONObject factor = factor(2001, "Opening flyers");
        assertEquals(100000, factor.getDouble("total_amount"), 0);
        assertEquals(1000, factor.getJSONArray("items").getJSONObject(0).getInt("count"));
        // "keep shopping" brings a new form of the product back, not the cart
        Object form = current(activity);
        ((CartAddDialog) cartDialog(activity)).getDialog().findViewById(R.id.cancelBtn).performClick();
        // A different fragment instance with its view built proves a new form replaced the
        // submitted one.
        waitFor("a new form", () -> current(activity) != form && current(activity).getView() != null);
        assertTrue(current(activity) instanceof ProductOrderFragment);
        // in the cart, another tier is priced as the form prices it: 500 flyers at 100, tier price 1.2
        click(activity.findViewById(R.id.containerCart));
        waitFor("the cart", () -> current(activity) instanceof cart.CartFragment);
        RecyclerView lines = activity.findViewById(R.id.cartItemRecyclerView);
        waitFor("the cart's line", () -> row(lines, "A5 flyer") != null);
        ((Spinner) row(lines, "A5 flyer").findViewById(R.id.countSpinner)).setSelection(0);
        // The line shows 60,000 once the 500 tier is applied.
        waitFor("the flyers at 500", () -> row(lines, "Amount:60,000 Toman") != null);
        // The stored item and total follow the cart's spinner change.
        assertEquals(500, factor.getJSONArray("items").getJSONObject(0).getInt("count"));
        assertEquals(60000, factor.getDouble("total_amount"), 0);
    }

    /** From the drawer's categories to a tile of a section, as a user goes. */
    static void openProduct(ActivityMain activity, String section, String tile) {
        // Clears the static categories field so that none carry over from an earlier test.
        CategoryFragment.categories = null;
        activity.findViewById(R.id.drawer_rl_container_drawer_item_categories).performClick();
        waitFor("the categories", () -> current(activity) instanceof CategoryFragment);
        LinearLayout sections = activity.findViewById(R.id.frg_category_ll_container);
        waitFor("the category sections", () -> sections.getChildCount() > 0);
        // tile() returns null when the section or tile is missing, so a bad name fails on this
        // click.
        click(tile(sections, section, tile));
        waitFor("the next screen", () -> !(current(activity) instanceof CategoryFragment) && current(activity).getView() != null);
        // A tile may open a category list instead of a form; only a form has a name to wait for.
        if (current(activity) instanceof ProductOrderFragment) {
            waitFor("the order form", () -> !text(view(activity, R.id.frg_product_order_txt_name)).isEmpty());
        }
    }

    /** A tile of a section (a title, then its row of tiles) of the home or categories screen. */
    static View tile(LinearLayout sections, String section, String tile) {
        // The loop stops before the last child because a title needs a following row of tiles; a
        // trailing title is ignored.
        for (int i = 0; i < sections.getChildCount() - 1; i++) {
            if (section.equals(text(sections.getChildAt(i)))) {
                return row((RecyclerView) sections.getChildAt(i + 1), tile);
            }
        }
        return null;
    }

    /**
     * Only the current fragment's view is searched; returns null if the id is not there.
     */
    static View view(ActivityMain activity, int id) { // in the current screen
        return current(activity).getView().findViewById(id);
    }

    static void type(ActivityMain activity, int id, String text) { ((EditText) view(activity, id)).setText(text); }

    static void tick(ActivityMain activity, int id) { ((CompoundButton) view(activity, id)).setChecked(true); }

    /**
     * Returns null until the form has added the cart dialog.
     */
    static Object cartDialog(ActivityMain activity) { return current(activity).getChildFragmentManager().findFragmentByTag("dialog_added_cart"); }

    static void submitFor(ActivityMain activity, String toast) {
        view(activity, SUBMIT).performClick();
        // Only the latest toast is compared, so an earlier message from the same click would be
        // missed.
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    /** The last view with the tag (a slot keeps the row of an earlier failed upload). */
    static View tagged(ActivityMain activity, String tag) {
        // The search covers only the current fragment's view, and every match is collected so the
        // last one can be taken.
        List<View> found = find(current(activity).getView(), v -> tag.equals(v.getTag()), null);
        return found.isEmpty() ? null : found.get(found.size() - 1);
    }

    /** The activity's own view of that id (the form has a chooser of its own under the same ids). */
    static View activityView(ActivityMain activity, int id) {
        // Passing the fragment's view as skip prunes the whole form, so get(0) is the first match
        // outside it; it throws if there is none.
        return find(activity.getWindow().getDecorView(), v -> v.getId() == id, current(activity).getView()).get(0);
    }

    /**
     * A depth-first search that tests a parent before its children and drops the skip view with
     * all it holds.
     */
    private static List<View> find(View view, Predicate<View> test, View skip) {
        List<View> found = new ArrayList<>();
        if (view != skip) {
            if (test.test(view)) {
                found.add(view);
            }
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(find(((ViewGroup) view).getChildAt(i), test, skip));
            }
        }
        return found;
    }

    static String text(View view) {
        // A TextView gives its text; a group gives its first child's text, recursively; anything
        // else, or an empty group, gives null.
        return view instanceof TextView ? ((TextView) view).getText().toString()
                : view instanceof ViewGroup && ((ViewGroup) view).getChildCount() > 0 ? text(((ViewGroup) view).getChildAt(0)) : null;
    }

    /**
     * Runs everything already queued on the main looper, including posted callbacks.
     */
    static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    static DialogFragment dialog(ActivityMain activity, String tag) {
        // The dialog is shown through the parent fragment manager, not the activity's, so it is
        // looked up there.
        waitFor(tag, () -> current(activity).getParentFragmentManager().findFragmentByTag(tag) != null);
        return (DialogFragment) current(activity).getParentFragmentManager().findFragmentByTag(tag);
    }

    /** A file the user picks, as the gallery app hands it over: a content Uri the app may read. */
    static Uri picked(Activity activity, String name) throws Exception {
        // The file is written to the cache directory with the text "the content of " plus its
        // name, so each pick has real bytes to upload.
        File file = new File(activity.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(("the content of " + name).getBytes("UTF-8"));
        }
        // FileProvider throws IllegalArgumentException unless this authority and the cache path
        // match a provider the app declares.
        return FileProvider.getUriForFile(activity, "com.parse.provider", file);
    }

    static void pickForSlot(ActivityMain activity, int slot, String name) throws Exception {
        view(activity, slot).performClick();
        // The form's own chooser must be visible before its gallery button is pressed.
        assertEquals(View.VISIBLE, view(activity, R.id.imageChooser).getVisibility());
        view(activity, R.id.chooseFromGallery).performClick();
        answer(activity, new Intent().setData(picked(activity, name)));
    }

    /** Android's answer to the picker the activity started for a result. */
    static void answer(Activity activity, Intent result) {
        ShadowActivity shadow = shadowOf(activity);
        // getNextStartedActivityForResult consumes the pending request, and receiveResult delivers
        // RESULT_OK to onActivityResult; idle runs what that posted.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, result);
        idle();
    }

    /** The camera app: writes a photo where the app asked (EXTRA_OUTPUT) and answers OK. */
    static void takePhoto(Activity activity) throws Exception {
        // peek leaves the request pending so answer() can still consume it; the camera intent sits
        // inside the chooser's EXTRA_INTENT.
        Intent capture = shadowOf(activity).peekNextStartedActivityForResult().intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        try (OutputStream out = activity.getContentResolver().openOutputStream(capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            // A 40 by 30 bitmap compressed as JPEG at quality 90 gives the app a real image to
            // read.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The data is null, because the photo is already at the requested EXTRA_OUTPUT Uri.
        answer(activity, null);
    }

    /** The stand-in's last upload whose file name ends so. */
    static JSONObject uploaded(String nameEnd) {
        // The match is on the name's ending because the stored realFileName need not equal the
        // picked name.
        List<JSONObject> rows = server.store.where("uploads", u -> u.optString("realFileName").endsWith(nameEnd));
        assertFalse("no upload " + nameEnd, rows.isEmpty());
        // The newest row is taken, so a repeated pick of the same name checks the latest upload.
        return rows.get(rows.size() - 1);
    }

    static JSONObject factor(int userId, String title) {
        List<JSONObject> rows = server.store.where("factors", f -> f.optInt("user_id") == userId && f.optString("title").equals(title));
        // Exactly one factor is allowed, so a duplicate submit fails here.
        assertEquals(1, rows.size());
        return rows.get(0);
    }

    static String options(JSONObject item) throws Exception {
        List<String> names = new ArrayList<>();
        JSONArray options = item.getJSONArray("options");
        for (int i = 0; i < options.length(); i++) {
            JSONObject option = options.getJSONObject(i);
            // Only group type 4 options carry a typed value worth showing; other options show
            // their name only.
            names.add(option.getString("option_name") + (option.getInt("option_group_type") == 4 ? "=" + option.getString("value") : ""));
        }
        // The list's toString gives the bracketed, comma-separated form the test compares.
        return names.toString();
    }
}
