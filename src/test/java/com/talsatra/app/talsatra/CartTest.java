/*
 * Drives the app's cart and checkout screens through real taps and typing while a local API server
 * answers their calls, then checks both what the screens show and what landed in the server's
 * store. Each test seeds cart lines with CartApi.putInCart, which returns the id of the created
 * "factors" row, then logs in and opens the cart through openCart. Reads and writes of
 * server.store sit in synchronized blocks because the server touches the same store from its own
 * threads. The private helpers find checkout pages, dialogs and spinner rows, and flatten a view's
 * text so asserts can match on amounts.
 */
package com.talsatra.app.talsatra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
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
import androidx.test.platform.app.InstrumentationRegistry;

import apistub.CartApi;

import app.fragment.MainFragment;
import app.model.Order2;
import app.order.finalize.FinalizeCartFragment;
import app.ui.address.AddressEditFragment;

import cart.CartDetailsFragment;
import cart.CartFragment;
import cart.CartHistoryFragment;
import cart2.CartAddressFragment;
import cart2.CartPaymentFragment;
import cart2.DepositFragment;

import com.parse.R;
import com.talsatra.app.talsatra.view.activity.ActivityMain;

import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class CartTest extends AppTestBase {

    @Test
    public void cartShowsItsLinesRepricesCountsAndRemovesLines() throws Exception {
        // putInCart takes the store, a user id, a product id and a count, in that order; the user
        // id matches the login used below and the product ids are the ones looked up under
        // "products" elsewhere.
        int flyer = CartApi.putInCart(server.store, 4001, 4001, 100);
        int cards = CartApi.putInCart(server.store, 4001, 4002, 100);
        int banner = CartApi.putInCart(server.store, 4001, 4003, 2);
        ActivityMain activity = openShop("Blue Print House");
        RecyclerView lines = openCart(activity, "nina", "nina-pass-4001");
        // The badge counts lines, not pieces: three lines give "3" whatever their counts.
        assertEquals("3", text(activity.findViewById(R.id.cartItemCount)));
        // 200,000 + 150,000 + 600,000; the banner asks a 50 % deposit now
        assertTrue(text(activity.findViewById(R.id.frg_product_order_txt_price)).contains("950,000"));
        // The deposit is the flyers' 200,000 plus the cards' 150,000 plus half the banner's
        // 600,000, which is 300,000.
        assertTrue(text(activity.findViewById(R.id.frg_product_deposit_txt_price)).contains("650,000"));
        // A banner line of count 2 shows 300,000 here, so the banner sells at 300,000 a piece.
        assertTrue(text(row(lines, "Shop banner")).contains("300,000"));

        // "+" and a typed count: the stand-in reprices the line after the debounce
        row(lines, "A5 flyer").findViewById(R.id.increaseCountBtn).performClick();
        // The flyer's unit price is 2,000, so the count of 101 prices the line at 202,000; both
        // the store and the row must agree before the wait ends.
        waitFor("the flyer at 101", () -> count(flyer) == 101 && text(row(lines, "A5 flyer")).contains("202,000"));
        ((EditText) row(lines, "A5 flyer").findViewById(R.id.cartCountNumber)).setText("250");
        // Typing 250 gives 250 × 2,000 = 500,000.
        waitFor("the flyer at 250", () -> count(flyer) == 250 && text(row(lines, "A5 flyer")).contains("500,000"));

        // the price tier spinner shows the tiers' counts; picking one reprices the line
        Spinner tiers = row(lines, "Business card").findViewById(R.id.countSpinner);
        // Drop-down row 1 is the second tier; its text is the tier's count, not its price.
        assertEquals("500", text(tiers.getAdapter().getDropDownView(1, null, tiers)));
        tiers.setSelection(1);
        // The cards go from 150,000 for 100 to 500,000 for the 500 tier.
        waitFor("the cards at 500", () -> count(cards) == 500 && text(row(lines, "Business card")).contains("500,000"));

        // removing a line asks first, then the stand-in drops it
        row(lines, "Shop banner").findViewById(R.id.deleteHolder).performClick();
        // The dialog is looked up by its tag under the cart fragment's child manager; the wait
        // inside dialog also covers its view being built.
        DialogFragment ask = dialog(activity, "dialog_remove_item");
        assertTrue(text(ask.getView()).contains("Shop banner"));
        click(ask.getView().findViewById(R.id.acceptBtn));
        // The line must be gone both from the store and from the list, since the list only
        // refreshes after the server's answer.
        waitFor("the banner removed", () -> line(banner) == null && row(lines, "Shop banner") == null);
        // The badge is waited for separately because it updates after the line removal is
        // answered.
        waitFor("the badge at 2", () -> text(activity.findViewById(R.id.cartItemCount)).equals("2"));

        // an emptied cart goes home
        for (String title : new String[] {"A5 flyer", "Business card"}) {
            // Row lookups relayout the list each time, so each title is found again after the
            // previous removal.
            row(lines, title).findViewById(R.id.deleteHolder).performClick();
            click(dialog(activity, "dialog_remove_item").getView().findViewById(R.id.acceptBtn));
            // The last removal may leave the cart screen before the row is seen gone, hence the
            // home-screen alternative.
            waitFor(title + " removed", () -> row(lines, title) == null || current(activity) instanceof MainFragment);
        }
        waitFor("the home screen", () -> current(activity) instanceof MainFragment);
        // line reads the store without a lock here; the removals were already answered by the time
        // the home screen showed.
        assertTrue(line(flyer) == null && line(cards) == null);
    }

    @Test
    public void checkoutWithSendTypeAndDiscountPaysFromCredit() throws Exception {
        // 500 business cards hit the 500,000 tier, and one banner is 300,000, giving the 800,000
        // total below.
        CartApi.putInCart(server.store, 4002, 4002, 500);
        int banner = CartApi.putInCart(server.store, 4002, 4003, 1);
        ActivityMain activity = openShop("Blue Print House");
        openCart(activity, "omid", "omid-pass-4002");
        activity.findViewById(R.id.frg_product_order_btn_submit).performClick();

        // the summary: 500,000 + 300,000, of which 650,000 now
        DepositFragment summary = page(activity, DepositFragment.class);
        // The summary fragment is built from the server's answer, so its text is waited for rather
        // than read at once.
        waitFor("the summary", () -> text(summary.getView()).contains("800,000"));
        // Of the 800,000, the cards count in full and the banner by half: 500,000 + 150,000 =
        // 650,000.
        assertTrue(text(summary.getView().findViewById(R.id.depositPriceTxt)).contains("650,000"));
        activity.findViewById(R.id.orderNextBtn).performClick();

        // the one saved address is taken; its categories, then the category's send types
        View address = page(activity, CartAddressFragment.class).getView();
        // The send-type spinner is filled only after a category is picked, so its row is what the
        // category pick waits for.
        Spinner types = address.findViewById(R.id.sendTypePriceCount);
        pick(address.findViewById(R.id.sendTypeCategory), "Courier", () -> position(types, "Motor courier") > 0);
        // text joins the description's two text views with a newline, so the description and the
        // 30,000 price match as one string.
        pick(types, "Motor courier", () -> text(address.findViewById(R.id.sendTypeDescriptionTxt)).contains("Same day in Tehran\n30,000"));
        activity.findViewById(R.id.orderNextBtn).performClick();

        // payment: 650,000 + 30,000 send + 9 % tax on 650,000 (58,500); the code takes 10 % (65,000)
        View payment = page(activity, CartPaymentFragment.class).getView();
        // 650,000 + 30,000 + 58,500 = 738,500 to pay now.
        waitFor("the totals", () -> text(payment.findViewById(R.id.userPaymentAmountTxt)).contains("738,500"));
        // The paid total still shows the whole cart's 800,000 beside the smaller amount due now.
        assertTrue(text(payment.findViewById(R.id.totalPaidTxt)).contains("800,000"));
        assertTrue(text(payment.findViewById(R.id.userPaymentTaxTxt)).contains("58,500"));
        assertTrue(text(payment.findViewById(R.id.sendTypePriceTxt)).startsWith("30,000 "));
        ((EditText) payment.findViewById(R.id.discountCodeExt)).setText("SPRING10");
        payment.findViewById(R.id.checkDiscountCodeBtn).performClick();
        // 738,500 − 65,000 = 673,500; the send price and tax stay as they were.
        waitFor("the discount", () -> text(payment.findViewById(R.id.userPaymentAmountTxt)).contains("673,500"));
        // The discount dialog shows the amount taken off; it must be dismissed before the payment
        // button is tapped.
        assertTrue(text(dialog(activity, "dialog_discount").getView()).contains("65,000"));
        dialog(activity, "dialog_discount").dismiss();
        payment.findViewById(R.id.paymentBtn).performClick();

        // The details fragment appears first and fills its status field from a later answer, so
        // the wait needs both.
        waitFor("the paid cart", () -> current(activity) instanceof CartDetailsFragment
                && text(current(activity).getView().findViewById(R.id.sendCartStatusNameTxt)).length() > 0);
        // Paying from credit shows this toast instead of opening a bank page.
        assertEquals(activity.getString(R.string.orderSuccessfulyPaidString), ShadowToast.getTextOfLatestToast());
        View paid = current(activity).getView();
        // Status 2 is the value the store asserts below hold for the cart and its line after
        // payment.
        assertEquals(Order2.getStatusLabel(2), text(paid.findViewById(R.id.sendCartStatusNameTxt)));
        assertEquals("Motor courier", text(paid.findViewById(R.id.sendTypeNameTxt)));
        assertTrue(text(paid.findViewById(R.id.finalCartPriceTxt)).contains("673,500"));
        synchronized (server.store) {
            JSONObject cart = server.store.find("carts", line(banner).getInt("cart_id"));
            assertEquals(2, cart.getInt("status"));
            // The user starts with 5,000,000 credit; the whole 673,500 came from it, leaving
            // 4,326,500.
            assertEquals(5000000 - 673500, server.store.find("users", 4002).getDouble("credit"), 0.01);
            assertEquals(2, line(banner).getInt("item_status_id"));
            // The accepted code is recorded on the cart itself.
            assertEquals("SPRING10", cart.getString("discount_code"));
        }
    }

    @Test
    public void bankPaysWhatCreditLacksAndTheReturnLinkOpensThePaidCart() throws Exception {
        // 100 flyers are 200,000, and this user's credit of 100,000 cannot cover that plus tax.
        int flyer = CartApi.putInCart(server.store, 4003, 4001, 100);
        ActivityMain activity = openShop("Blue Print House");
        openCart(activity, "leila", "leila-pass-4003");
        activity.findViewById(R.id.frg_product_order_btn_submit).performClick();
        waitFor("the summary", () -> text(page(activity, DepositFragment.class).getView()).contains("200,000"));
        activity.findViewById(R.id.orderNextBtn).performClick();
        // "decide later": no address nor send type
        View address = page(activity, CartAddressFragment.class).getView();
        // Choosing to decide later hides the send-type block, so no send price joins the total.
        address.findViewById(R.id.decideLaterHolder).performClick();
        assertEquals(View.GONE, address.findViewById(R.id.sendTypeHolder).getVisibility());
        activity.findViewById(R.id.orderNextBtn).performClick();
        View payment = page(activity, CartPaymentFragment.class).getView();
        // 200,000 and 9 % tax; the credit (100,000) pays a part
        waitFor("the totals", () -> text(payment.findViewById(R.id.userPaymentAmountTxt)).contains("218,000"));
        payment.findViewById(R.id.paymentBtn).performClick();

        DialogFragment bank = dialog(activity, "cart_bank_dialog");
        assertTrue(text(bank.getView().findViewById(R.id.userCreditTxt)).contains("100,000"));
        // The bank is asked for 218,000 − 100,000 = 118,000.
        assertTrue(text(bank.getView().findViewById(R.id.userPaymentTxt)).contains("118,000"));
        Spinner gateways = bank.getView().findViewById(R.id.bankModulesSpinner);
        // The condition is just true because picking a gateway refills nothing; pick still holds
        // the selection for 300 ms.
        pick(gateways, "Shop online payment", () -> true);
        // Row 1 of the gateway list carries the label of the picked gateway's module type.
        assertEquals(activity.getString(R.string.bank_module_type_mellat), text(gateways.getAdapter().getView(1, null, gateways)));
        bank.getView().findViewById(R.id.onlinePaymentBtn).performClick();

        // the bank page opens with the stand-in's payment id
        waitFor("the bank page", () -> shadowOf(activity).peekNextStartedActivity() != null
                && Intent.ACTION_VIEW.equals(shadowOf(activity).peekNextStartedActivity().getAction()));
        // getNextStartedActivity takes the intent off the queue that peekNextStartedActivity only
        // looked at.
        String page = shadowOf(activity).getNextStartedActivity().getDataString();
        assertTrue(page, page.startsWith("https://core.shopfront.example/frontend/web/bank?id="));
        // The payment id follows "id="; the 3 skips those three characters.
        int paymentId = Integer.parseInt(page.substring(page.indexOf("id=") + 3));
        int cartId;
        synchronized (server.store) {
            JSONObject bankPayment = server.store.find("bank_payments", paymentId);
            // The bank payment row records only the part the credit lacks, 118,000.
            assertEquals(118000, bankPayment.getDouble("amount"), 0.01);
            assertEquals(6001, bankPayment.getInt("bank_module_id"));
            cartId = bankPayment.getInt("cart_id");
            // Status 1 is what the cart holds while the bank payment is still open.
            assertEquals(1, server.store.find("carts", cartId).getInt("status"));
        }

        // the bank pays and sends the user back through the return link
        assertEquals(cartId, CartApi.bankPaid(server.store, paymentId));
        // The return link carries the outcome and the cart id, as the bank's redirect would.
        deliver(activity, "talsatra://app/cart-payment?status=true&id=" + cartId);
        assertEquals(activity.getString(R.string.alert_order_payment_success), ShadowToast.getTextOfLatestToast());
        waitFor("the paid cart", () -> current(activity) instanceof CartDetailsFragment
                && text(current(activity).getView().findViewById(R.id.cartCodeTxt)).equals("C-" + cartId));
        assertEquals(Order2.getStatusLabel(2), text(current(activity).getView().findViewById(R.id.sendCartStatusNameTxt)));
        synchronized (server.store) {
            assertEquals(2, server.store.find("carts", cartId).getInt("status"));
            // Credit 100,000 plus bank 118,000 paid the 218,000, so the credit falls to 0.
            assertEquals(0, server.store.find("users", 4003).getDouble("credit"), 0.01);
            assertEquals(2, line(flyer).getInt("item_status_id"));
        }
        // the link of a failed payment says so and stays
        deliver(activity, "talsatra://app/cart-payment?status=false&id=" + cartId);
        // A failed return only shows a toast; the details screen stays current.
        assertEquals(activity.getString(R.string.alert_order_payment_failed), ShadowToast.getTextOfLatestToast());
        assertTrue(current(activity) instanceof CartDetailsFragment);
    }

    @Test
    public void cartHistoryOpensAPaidCartAndMarksItsNotificationsSeen() throws Exception {
        ActivityMain activity = openShop("Blue Print House");
        // This user starts with a paid cart and a notification about it already in the store, with
        // no lines seeded here.
        login(activity, "reza", "reza-pass-4004");
        activity.findViewById(R.id.drawer_rl_container_drawer_item_basket_list).performClick();
        waitFor("the history", () -> current(activity) instanceof CartHistoryFragment
                && row(current(activity).getView().findViewById(R.id.recyclerView), "C-4001") != null);
        View paidRow = row(current(activity).getView().findViewById(R.id.recyclerView), "C-4001");
        assertTrue(text(paidRow).contains(Order2.getStatusLabel(2)) && text(paidRow).contains("1404/02/10"));
        click(paidRow);

        waitFor("the cart's details", () -> current(activity) instanceof CartDetailsFragment
                && text(current(activity).getView().findViewById(R.id.cartCodeTxt)).equals("C-4001"));
        View details = current(activity).getView();
        // The row's text holds the count 500 among its other fields, so contains is used.
        assertTrue(text(row(details.findViewById(R.id.recyclerView), "Business card")).contains("500"));
        assertEquals("1404/02/11", text(details.findViewById(R.id.sendCartPaidDateTxt)));
        assertTrue(text(details.findViewById(R.id.totalCartPriceTxt)).contains("300,000"));
        assertTrue(text(details.findViewById(R.id.finalCartPriceTxt)).contains("352,000"));
        assertEquals("Registered post", text(details.findViewById(R.id.sendTypeNameTxt)));
        assertEquals("RP-7788", text(details.findViewById(R.id.trackingCodeTxt)));
        assertEquals("Tehran-Tehran-9 Jomhouri St", text(details.findViewById(R.id.sendCartAddressTxt)));
        // Opening the details marks the cart's notification seen on the server, which is read
        // under the store's lock since the update arrives from another thread.
        waitFor("the cart's notification seen", () -> {
            synchronized (server.store) {
                return server.store.find("notifications", 4001).optInt("seen_status") == 1;
            }
        });
    }

    @Test
    public void countsTheStandInRefusesAndAnEmptiedCartAndHistory() throws Exception {
        // This user gets one flyer line of 100 and one banner line of 1.
        int flyer = CartApi.putInCart(server.store, 4008, 4001, 100);
        int banner = CartApi.putInCart(server.store, 4008, 4003, 1);
        ActivityMain activity = openShop("Blue Print House");
        RecyclerView lines = openCart(activity, "mina", "mina-pass-4008");
        // "-" never goes under one; a count under the product's least count is refused (code 205)
        row(lines, "Shop banner").findViewById(R.id.decreaseBtnCount).performClick();
        ((EditText) row(lines, "A5 flyer").findViewById(R.id.cartCountNumber)).setText("10");
        // The "-" leaves the banner's field at 1 at once, without waiting for any answer.
        assertEquals("1", text(row(lines, "Shop banner").findViewById(R.id.cartCountNumber)));
        // The sleep lets the count debounce fire and the refused answer come back on the server's
        // threads; idle then runs the posted callbacks.
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        // a later change goes through: the refused one was answered before it
        row(lines, "Shop banner").findViewById(R.id.increaseCountBtn).performClick();
        // One banner is 300,000, so two give 600,000.
        waitFor("the banner at 2", () -> count(banner) == 2 && text(row(lines, "Shop banner")).contains("600,000"));
        // The refused 10 left the flyer line at 100 in the store, and its row still prices 100.
        assertEquals(100, count(flyer));
        assertTrue(text(row(lines, "A5 flyer")).contains("200,000"));

        // the lines went elsewhere (another device): the cart says so and goes back
        synchronized (server.store) {
            // Deleting both lines in the store leaves the app's cart empty on its next load.
            server.store.delete("factors", flyer);
            server.store.delete("factors", banner);
        }
        // Going back and reopening the cart forces a reload, which now finds no lines.
        activity.onBackPressed();
        waitFor("the home screen", () -> current(activity) instanceof MainFragment);
        activity.findViewById(R.id.containerCart).performClick();
        // The empty cart shows a toast and returns to the home screen rather than showing a blank
        // list.
        waitFor("the message", () -> activity.getString(R.string.cartNotFoundedString).equals(ShadowToast.getTextOfLatestToast()));
        waitFor("the home screen", () -> current(activity) instanceof MainFragment);
        // and no cart with lines in the history either
        activity.findViewById(R.id.drawer_rl_container_drawer_item_basket_list).performClick();
        // With the lines gone the history has no cart to show either, and says so while its
        // fragment stays current.
        waitFor("the message", () -> activity.getString(R.string.youDoneHaveAnyBasketString).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(current(activity) instanceof CartHistoryFragment);
    }

    @Test
    public void aReadOnlyLineKeepsItsCountAndTheRowsAfterItStayEditable() throws Exception {
        // A copy of an existing user under a new username, inserted with id 0; the returned
        // object's id is used from here on, and the password is the copied user's.
        JSONObject user = server.store.insert("users", new JSONObject(server.store.find("users", 4004).toString())
                .put("id", 0).put("username", "rita"));
        // The copy of the banner gets a file with read_page set, which makes its line read-only in
        // the cart.
        JSONObject sealed = server.store.insert("products", new JSONObject(server.store.find("products", 4003).toString())
                .put("id", 0).put("category_id", 0).put("name", "Sealed banner")
                .put("files", new JSONArray().put(new JSONObject().put("id", 1).put("read_page", true))));
        // The sealed line is put first so that later rows can reuse its row view.
        CartApi.putInCart(server.store, user.getInt("id"), sealed.getInt("id"), 1);
        int flyer = CartApi.putInCart(server.store, user.getInt("id"), 4001, 100);
        // Eleven more flyer lines on top of the one kept in flyer make twelve, enough that a 500
        // pixel list must scroll and recycle rows.
        for (int i = 0; i < 11; i++) {
            CartApi.putInCart(server.store, user.getInt("id"), 4001, 100);
        }
        ActivityMain activity = openShop("Blue Print House");
        RecyclerView lines = openCart(activity, "rita", "reza-pass-4004");
        // A read-only line's "+" is disabled.
        assertFalse(row(lines, "Sealed banner").findViewById(R.id.increaseCountBtn).isEnabled());
        // a count longer than a number can hold is cut, not a crash
        ((EditText) row(lines, "A5 flyer").findViewById(R.id.cartCountNumber)).setText("123456789012");
        // Twelve typed digits end up as the first nine, 123456789, on the first flyer line.
        waitFor("the flyer at 123456789", () -> count(flyer) == 123456789);
        // on a short screen the sealed line's row is handed on to a flyer further down
        lines.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
        // row lays the list out at 1920 pixels; laying it out again at 500 leaves only a few rows
        // on screen.
        lines.layout(0, 0, 1080, 500);
        // Forty scrolls of 100 pixels run past the end of the list, so each row view is reused for
        // other lines.
        for (int step = 0; step < 40; step++) {
            lines.scrollBy(0, 100);
            for (int i = 0; i < lines.getChildCount(); i++) {
                View line = lines.getChildAt(i);
                // Any row not showing the sealed line must have its "+" enabled again, so a reused
                // row must not keep the disabled state.
                assertTrue(text(line).contains("Sealed banner") || line.findViewById(R.id.increaseCountBtn).isEnabled());
            }
        }
    }

    @Test
    public void addressStepNeedsAUsableAddressAndShowsCategoriesWithoutSendTypes() throws Exception {
        // One flyer line, 200,000, so the summary wait below has a known amount.
        CartApi.putInCart(server.store, 4005, 4001, 100);
        ActivityMain activity = openShop("Blue Print House");
        openCart(activity, "sami", "sami-pass-4005");
        activity.findViewById(R.id.frg_product_order_btn_submit).performClick();
        waitFor("the summary", () -> text(page(activity, DepositFragment.class).getView()).contains("200,000"));
        activity.findViewById(R.id.orderNextBtn).performClick();
        View address = page(activity, CartAddressFragment.class).getView();
        Spinner addresses = address.findViewById(R.id.addressListSpinner);
        // two addresses: a placeholder first, and no address yet
        pick(addresses, activity.getString(R.string.select_old_address_string),
                () -> text(address.findViewById(R.id.addressMostSelectedTxt)).equals(activity.getString(R.string.addressRequire)));
        activity.findViewById(R.id.orderNextBtn).performClick();
        // Without an address the next button stays on the address page and shows a toast.
        assertEquals(activity.getString(R.string.addressIsRequired), ShadowToast.getTextOfLatestToast());

        // an Isfahan address: no courier there; a category without send types says so
        Spinner categories = address.findViewById(R.id.sendTypeCategory);
        // The spinner row shows the address as state, city, street, name and phone joined by
        // dashes; its pick is done once the Post category is listed.
        pick(addresses, "Isfahan-Isfahan-4 Chaharbagh-Sami Ebrahimi-09120004005", () -> position(categories, "Post") > 0);
        // position returns -1 when no row holds the text, so Courier is not offered for this
        // address.
        assertEquals(-1, position(categories, "Courier"));
        pick(categories, "Pickup point", () -> text(address.findViewById(R.id.sendTypeDescriptionTxt))
                .equals(activity.getString(R.string.no_send_type_for_category)));

        // an address without city and state needs editing first
        pick(addresses, "Old office, no city",
                () -> text(address.findViewById(R.id.addressMostSelectedTxt)).equals(activity.getString(R.string.addressNeedEdit)));
        // An address missing city and state shows an edit button instead of send types.
        assertEquals(View.VISIBLE, address.findViewById(R.id.editAddressBtn).getVisibility());
        address.findViewById(R.id.editAddressBtn).performClick();
        waitFor("the address form", () -> current(activity) instanceof AddressEditFragment);
        // The form opens filled with the picked address's name.
        assertEquals("Sami office", text(current(activity).getView().findViewById(R.id.addressUserNameExt)));
        activity.onBackPressed();
        // Back from the form returns to the checkout pager rather than the cart.
        waitFor("the checkout", () -> current(activity) instanceof FinalizeCartFragment);
        page(activity, CartAddressFragment.class).getView().findViewById(R.id.newAddressBtn).performClick();
        waitFor("the new address form", () -> current(activity) instanceof AddressEditFragment
                && text(current(activity).getView().findViewById(R.id.addressUserNameExt)).isEmpty());

        // a new address saved from the checkout is there to pick on return, with its categories
        View form = current(activity).getView();
        Spinner cities = form.findViewById(R.id.frg_product_order_address_spinner_city);
        // Picking a state refills the cities; a city of that state appearing shows the refill
        // arrived.
        pick(form.findViewById(R.id.frg_product_order_address_spinner_state), "Tehran", () -> position(cities, "Shahriar") >= 0);
        pick(cities, "Tehran", () -> true);
        ((EditText) form.findViewById(R.id.addressUserNameExt)).setText("Sami home");
        ((EditText) form.findViewById(R.id.addressPhoneExt)).setText("09120004025");
        ((EditText) form.findViewById(R.id.frg_product_order_address_txt_address)).setText("5 Vanak Sq");
        form.findViewById(R.id.frg_product_order_address_btn_submit).performClick();
        // Saving the form goes back to the checkout.
        waitFor("the checkout again", () -> current(activity) instanceof FinalizeCartFragment);
        synchronized (server.store) {
            // Exactly one such address saved for this user, with city id 1 for the picked city.
            assertEquals(1, server.store.where("addresses", a -> a.optInt("user_id") == 4005
                    && a.optString("address").equals("5 Vanak Sq") && a.optInt("city_id") == 1).size());
        }
        // The address page is fetched again because the checkout was rebuilt on return.
        View again = page(activity, CartAddressFragment.class).getView();
        pick(again.findViewById(R.id.addressListSpinner), "Tehran-Tehran-5 Vanak Sq-Sami home-09120004025",
                () -> position(again.findViewById(R.id.sendTypeCategory), "Courier") > 0);
    }

    @Test
    public void discountCodeChecksAndThePaymentError() throws Exception {
        int flyer = CartApi.putInCart(server.store, 4007, 4001, 100);
        ActivityMain activity = openShop("Blue Print House");
        openCart(activity, "hadi", "hadi-pass-4007");
        activity.findViewById(R.id.frg_product_order_btn_submit).performClick();
        waitFor("the summary", () -> text(page(activity, DepositFragment.class).getView()).contains("200,000"));
        activity.findViewById(R.id.orderNextBtn).performClick();
        page(activity, CartAddressFragment.class).getView().findViewById(R.id.decideLaterHolder).performClick();
        activity.findViewById(R.id.orderNextBtn).performClick();
        View payment = page(activity, CartPaymentFragment.class).getView();
        // An empty code is refused in the app before any call, with its own toast.
        payment.findViewById(R.id.checkDiscountCodeBtn).performClick();
        assertEquals(activity.getString(R.string.discount_code_can_not_null), ShadowToast.getTextOfLatestToast());
        // Each pair is a code and the server's message for it; the last one was already used by
        // this user in the store's data.
        String[][] refused = {{"NOPE", "There is no such discount code"}, {"WINTER", "This discount code has expired"},
                {"BIG50K", "This discount code needs a cart of at least 1000000"}, {"SPRING10", "You have used this discount code before"}};
        for (String[] code : refused) {
            ((EditText) payment.findViewById(R.id.discountCodeExt)).setText(code[0]);
            payment.findViewById(R.id.checkDiscountCodeBtn).performClick();
            // The wait runs until the toast text is that code's message.
            waitFor(code[1], () -> code[1].equals(ShadowToast.getTextOfLatestToast()));
            // A refused code leaves the 218,000 (200,000 plus 9 % tax) untouched.
            assertTrue(text(payment.findViewById(R.id.userPaymentAmountTxt)).contains("218,000"));
        }

        // the server's error on paying is shown
        synchronized (server.store) {
            // With the only line deleted, the server refuses the payment and its message is shown.
            server.store.delete("factors", flyer);
        }
        ((EditText) payment.findViewById(R.id.discountCodeExt)).setText("");
        payment.findViewById(R.id.paymentBtn).performClick();
        waitFor("the error", () -> "Your cart is empty".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The system hands a link to the running main screen (singleTop). */
    private static void deliver(ActivityMain activity, String link) {
        // Calling onNewIntent on the live activity matches how a singleTop activity receives a
        // link while running.
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(activity, new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        // idle runs the work the link posted on the main looper before the caller checks toasts
        // and fragments.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs the user in from the drawer and opens the cart from the toolbar's cart badge. */
    private static RecyclerView openCart(ActivityMain activity, String user, String password) {
        login(activity, user, password);
        View badge = activity.findViewById(R.id.containerCart);
        // The badge shows only once the cart is loaded after login, so tapping it earlier could
        // open nothing.
        waitFor("the cart badge", () -> badge.getVisibility() == View.VISIBLE);
        badge.performClick();
        waitFor("the cart", () -> current(activity) instanceof CartFragment
                && ((RecyclerView) activity.findViewById(R.id.cartItemRecyclerView)).getAdapter().getItemCount() > 0);
        return activity.findViewById(R.id.cartItemRecyclerView);
    }

    /** A page of the checkout's pager. */
    private static <T extends Fragment> T page(ActivityMain activity, Class<T> type) {
        // Each page call waits for the checkout again, as a tap on next may still be switching
        // screens.
        waitFor("the checkout", () -> current(activity) instanceof FinalizeCartFragment);
        // The pages are child fragments of the checkout fragment, found by class; a page not yet
        // created fails the test.
        for (Fragment page : current(activity).getChildFragmentManager().getFragments()) {
            if (type.isInstance(page)) {
                return type.cast(page);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /**
     * Picks the spinner's row that shows the text until its result holds for 300 ms: a pick fires
     * the app's listener twice, and the second answer refills the spinners below (picked again).
     */
    private static void pick(Spinner spinner, String shown, BooleanSupplier result) {
        // since holds the time the result first held in the current run; an array so the lambda
        // can change it.
        long[] since = {0};
        waitFor("the row " + shown, () -> {
            int at = position(spinner, shown);
            // setSelection is skipped when the row is already selected, so the listener is not
            // fired again on every poll.
            if (at >= 0 && spinner.getSelectedItemPosition() != at) {
                spinner.setSelection(at);
            }
            // Any poll where the row is missing, not selected or the result is false puts since
            // back to 0, so one good poll between two refills cannot end the wait. E.g. true at 0
            // ms, false at 100 ms when the second answer refills, true again from 150 ms: the pick
            // ends after about 450 ms.
            since[0] = at >= 0 && spinner.getSelectedItemPosition() == at && result.getAsBoolean()
                    ? (since[0] == 0 ? System.currentTimeMillis() : since[0]) : 0;
            return since[0] > 0 && System.currentTimeMillis() - since[0] > 300;
        });
    }

    private static int position(Spinner spinner, String shown) {
        // A spinner with no adapter yet counts as empty, giving -1.
        for (int i = 0; spinner.getAdapter() != null && i < spinner.getAdapter().getCount(); i++) {
            // Each row is built fresh from the adapter and matched by contains, so part of a row's
            // text is enough.
            if (text(spinner.getAdapter().getView(i, null, spinner)).contains(shown)) {
                return i;
            }
        }
        return -1;
    }

    private static DialogFragment dialog(ActivityMain activity, String tag) {
        // The host fragment is taken once, so the dialog must belong to the fragment current at
        // the call.
        Fragment host = current(activity);
        waitFor("the dialog " + tag, () -> host.getChildFragmentManager().findFragmentByTag(tag) != null
                && host.getChildFragmentManager().findFragmentByTag(tag).getView() != null);
        return (DialogFragment) host.getChildFragmentManager().findFragmentByTag(tag);
    }

    private static JSONObject line(int factorId) {
        // Returns null once the line is deleted; callers that compare with null rely on that.
        return server.store.find("factors", factorId);
    }

    private static int count(int factorId) {
        synchronized (server.store) {
            // The count is that of the line's first item.
            return line(factorId).optJSONArray("items").optJSONObject(0).optInt("count");
        }
    }

    /** All the text a view shows. */
    private static String text(View view) {
        // A TextView gives its text as it is, with no newline added.
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder text = new StringBuilder();
        // Other views give an empty string, and each child of a group is followed by a newline, so
        // a row's texts never run together.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            text.append(text(((ViewGroup) view).getChildAt(i))).append('\n');
        }
        return text.toString();
    }
}
