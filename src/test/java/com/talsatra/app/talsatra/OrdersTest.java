/*
 * Robolectric UI tests drive the orders area of the main activity against a test server whose
 * `server.store` holds factors, shipments and notifications. Each test logs in through `shopAs`,
 * moves on by clicking drawer items, list rows and dialog buttons, and waits with `waitFor` for
 * each asynchronous load. It then checks both what the screen shows and what the store now holds.
 * The private helpers at the end support this. They search nested child fragments, wait for tagged
 * dialogs, choose spinner rows only after their adapter stops changing, and deliver deep links
 * through `onNewIntent`.
 */
package com.talsatra.app.talsatra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.test.platform.app.InstrumentationRegistry;

import app.dialog.BankPaymentDialog;
import app.dialog.SendOrderDetailsDialog;
import app.fragment.BillOrderListFragment;
import app.model.SpinnerItem;
import app.orders.OrderDetailFragment;
import app.orders.OrderListFragment;
import app.orders2.OrderStatusListFragment;
import app.orders2.ReadyOrdersFragment;
import app.orders2.SendOrdersFragment;

import apistub.OrderApi;

import cart2.CartAddressFragment;

import com.google.android.material.tabs.TabLayout;
import com.parse.R;
import com.talsatra.app.talsatra.view.activity.ActivityMain;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class OrdersTest extends AppTestBase {

    @Test
    public void orderHistoryAndAnOrdersDetail() {
        ActivityMain activity = shopAs("olga");
        activity.findViewById(R.id.drawer_rl_container_drawer_item_order_list).performClick();
        // The drawer click only schedules a fragment transaction, so `waitFor` polls until
        // `current(activity)` reports the order list instead of checking at once.
        waitFor("the order history", () -> current(activity) instanceof OrderListFragment);
        RecyclerView list = activity.findViewById(R.id.frg_orders_recycle);
        // Rows exist only after the server replies. Waiting for one known title first keeps the
        // later `assertNull` checks from passing against a list that is still empty.
        waitFor("the orders", () -> row(list, "Olga's wedding cards") != null);
        assertNotNull(row(list, "Olga's shop flyers"));
        assertNotNull(row(list, "Olga's gift tags"));
        assertNull(row(list, "Olga's old flyers"));
        assertNull(row(list, "Olga's cancelled cards"));
        assertTrue(text(row(list, "Olga's menu flyers"), R.id.holder_order_txt_status).equals("Ready to send"));

        click(row(list, "Olga's wedding cards"));
        // The title is part of the wait because the detail fragment can already be current before
        // the order's data is bound to its views.
        waitFor("the order", () -> current(activity) instanceof OrderDetailFragment
                && text(activity, R.id.frg_order_detail_txt_title).equals("Olga's wedding cards"));
        assertEquals("F-5101 ( 5101 )", text(activity, R.id.frg_order_detail_txt_num));
        assertEquals("Paid", text(activity, R.id.frg_order_detail_txt_status));
        assertEquals("1403/02/20", text(activity, R.id.frg_order_detail_txt_deliveryDate));
        assertEquals("Olga Rahimi", text(activity, R.id.frg_order_detail_txt_username));
        assertEquals("Classic business card", text(activity, R.id.frg_order_detail_txt_product_name));
        assertEquals("200 pcs", text(activity, R.id.frg_order_detail_txt_count));
        assertEquals("9 * 5", text(activity, R.id.frg_order_detail_txt_dimension));
        // For this paid order the edition block is shown and the cancel button is hidden.
        // `cancelAnOrder` shows the opposite case for the button.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.orderEditionHolder).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.frg_order_detail_btn_cancel).getVisibility());
        // options: the hidden "Plate" is left out, the two logo files of the type-8 option are listed apart
        RecyclerView options = activity.findViewById(R.id.frg_order_detail_recycle_options);
        assertEquals(3, options.getAdapter().getItemCount());
        assertNotNull(row(options, "350 g matte"));
        assertNull(row(options, "Plate"));
        RecyclerView galleries = activity.findViewById(R.id.frg_order_detail_recycle_galleries);
        assertNotNull(row(galleries, "Blue waves"));
        RecyclerView files = activity.findViewById(R.id.frg_order_detail_recycle_files);
        assertEquals(2, files.getAdapter().getItemCount());
        // The return value of `row` is dropped. The call only has to run before `getChildAt(0)`,
        // which needs the list's children to exist.
        row(files, "");
        click(files.getChildAt(0));
        // The full-screen image dialog is added to the detail fragment's child manager, not the
        // activity's, so the lookup goes through `current(activity).getChildFragmentManager()`.
        androidx.fragment.app.FragmentManager detail = current(activity).getChildFragmentManager();
        waitFor("the file full screen", () -> detail.findFragmentByTag("dialog_image_full_screen") != null);
        // `imageUrl` is a private field of the dialog, read by reflection because no view on
        // screen exposes the address.
        String image = ReflectionHelpers.getField(detail.findFragmentByTag("dialog_image_full_screen"), "imageUrl");
        assertTrue(image, image.startsWith("https://client.printshop.example/uploads/olga-card-"));
        // Opening the order marks notification 5901 as seen on the server. The request runs
        // asynchronously, so the store is polled.
        waitFor("the order's notification seen", () -> server.store.find("notifications", 5901).optInt("seen_status") == 1);
    }

    @Test
    public void cancelAnOrder() {
        // `openOrder` returns only once the detail screen for that title is current.
        ActivityMain activity = openOrder("otto", "Otto's name cards");
        View cancel = activity.findViewById(R.id.frg_order_detail_btn_cancel);
        assertEquals(View.VISIBLE, cancel.getVisibility());
        cancel.performClick();
        // `dialog` waits first for a fragment with the tag and then for its view, so the message
        // can be read right away.
        DialogFragment dialog = dialog(activity, "dialog_cancel_confirm");
        assertEquals(activity.getString(R.string.are_you_sure_to_cancel_order),
                text(dialog.getView(), R.id.dialog_cancel_conform_txt_message));
        dialog.getView().findViewById(R.id.dialog_cancel_conform_btn_yes).performClick();
        // A confirmed cancel goes back to the history and leaves a success toast.
        waitFor("back to the history", () -> current(activity) instanceof OrderListFragment);
        assertEquals(activity.getString(R.string.alert_order_canceled_success), ShadowToast.getTextOfLatestToast());
        JSONObject factor = server.store.find("factors", 5111);
        // The checks expect the factor's `item_status_id` to become 3 and its `cart_id` to be
        // cleared to 0. They also expect a type-6 notification for user 5002 that refers to factor
        // 5111.
        assertEquals(3, factor.optInt("item_status_id"));
        assertEquals(0, factor.optInt("cart_id"));
        assertFalse(server.store.where("notifications", n -> n.optInt("user_id") == 5002
                && n.optInt("relation_id") == 5111 && n.optInt("type") == 6).isEmpty());
        RecyclerView list = activity.findViewById(R.id.frg_orders_recycle);
        // The list is reloaded after the cancel. Waiting for another of the user's rows first
        // makes sure it is filled before the cancelled order's absence is asserted.
        waitFor("the history without it", () -> row(list, "Otto's price cards") != null);
        assertNull(row(list, "Otto's name cards"));
    }

    @Test
    public void cancelIsOfferedOnlyWhileTheShopAllowsIt() throws Exception {
        ActivityMain activity = openOrder("otto", "Otto's printed cards");
        // This order's status does not allow cancelling, so the button is hidden from the start.
        assertEquals(View.GONE, activity.findViewById(R.id.frg_order_detail_btn_cancel).getVisibility());
        activity.onBackPressed();
        RecyclerView list = activity.findViewById(R.id.frg_orders_recycle);
        waitFor("the history", () -> row(list, "Otto's price cards") != null);
        click(row(list, "Otto's price cards"));
        waitFor("the order", () -> text(activity, R.id.frg_order_detail_txt_title).equals("Otto's price cards"));
        TextView cancel = activity.findViewById(R.id.frg_order_detail_btn_cancel);
        // "no" closes the question and sends nothing
        cancel.performClick();
        dialog(activity, "dialog_cancel_confirm").getView().findViewById(R.id.dialog_cancel_conform_btn_no).performClick();
        waitFor("the question closed", () -> activity.getSupportFragmentManager().findFragmentByTag("dialog_cancel_confirm") == null);
        JSONObject factor = server.store.find("factors", 5112);
        // The factor still has `item_status_id` 1, which shows the "no" answer sent nothing.
        assertEquals(1, factor.optInt("item_status_id"));
        // the shop starts printing meanwhile: the stand-in refuses, the order stays open on screen
        factor.put("item_status_id", 4);
        cancel.performClick();
        dialog(activity, "dialog_cancel_confirm").getView().findViewById(R.id.dialog_cancel_conform_btn_yes).performClick();
        // While the request is out, the button's label switches to the in-sending text. Once the
        // server refuses, the label goes back to the cancel text and the detail screen stays
        // current.
        assertEquals(activity.getString(R.string.in_sending), cancel.getText().toString());
        waitFor("the refusal", () -> cancel.getText().toString().equals(activity.getString(R.string.cancel_order)));
        assertTrue(current(activity) instanceof OrderDetailFragment);
        assertEquals(4, factor.optInt("item_status_id"));
        // a turn of the screen re-creates the question without its answer: it closes
        cancel.performClick();
        dialog(activity, "dialog_cancel_confirm");
        // Robolectric keeps the `ActivityController` in a private field of the activity's shadow.
        // Holding it lets the test reach the new instance after `recreate`, because the old
        // `activity` reference is destroyed.
        ActivityController<?> controller = ReflectionHelpers.getField(shadowOf(activity), "controller");
        activity.recreate();
        // Idling the main looper runs the queued lifecycle steps of the recreation before
        // `controller.get()` is read.
        shadowOf(Looper.getMainLooper()).idle();
        ActivityMain turned = (ActivityMain) controller.get();
        waitFor("the question closed", () -> turned.getSupportFragmentManager().findFragmentByTag("dialog_cancel_confirm") == null);
    }

    @Test
    public void orderReportPagesRefreshesAndOpensAnOrder() throws Exception {
        ActivityMain activity = shopAs("bita");
        activity.findViewById(R.id.drawer_rl_container_drawer_item_bill_order_list).performClick();
        waitFor("the report", () -> current(activity) instanceof BillOrderListFragment);
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // This user's report loads 30 rows per page. Scrolling far past the end triggers the next
        // page, which brings the total to 35 with the store's data.
        waitFor("the first page", () -> list.getAdapter().getItemCount() == 30);
        assertNotNull(row(list, "Bita's card set 1)"));
        list.scrollBy(0, 100000);
        waitFor("the second page", () -> list.getAdapter().getItemCount() == 35);
        // a pull to refresh reloads from the first page; a new order on the stand-in ends the second
        JSONObject late = new JSONObject(server.store.find("factors", 5235).toString()).put("id", 5236);
        late.getJSONArray("items").getJSONObject(0).put("factor_id", 5236);
        server.store.insert("factors", late);
        SwipeRefreshLayout refresh = activity.findViewById(R.id.frg_ask_price_detail_swipe_refresh);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(refresh, "mListener")).onRefresh();
        // A refresh starts again at 30 rows. With the inserted factor, the second page then brings
        // the total to 36, which is 35 plus the new order.
        waitFor("the refreshed first page", () -> list.getAdapter().getItemCount() == 30);
        list.scrollBy(0, 100000);
        waitFor("the second page with the new order", () -> list.getAdapter().getItemCount() == 36);
        // Scrolling back to the top makes the second row a laid-out child again, so `row` can find
        // and click it.
        list.scrollToPosition(0);
        click(row(list, "Bita's card set 2)"));
        waitFor("the order", () -> current(activity) instanceof OrderDetailFragment
                && text(activity, R.id.frg_order_detail_txt_title).equals("Bita's card set 2"));
    }

    @Test
    public void sendReadyOrdersWithFreeShipping() throws Exception {
        ActivityMain activity = openSendOrders("sina");
        RecyclerView ready = readyList(activity, "Sina's shop posters");
        click(row(ready, "Sina's shop posters"));
        activity.findViewById(R.id.submitSendOrderBtn).performClick();
        // Every choice goes through `pick`, which waits until the spinner's adapter has stopped
        // being replaced.
        chooseAddressAndSendType(activity, "7 Azadi St", "Courier", "Motor courier");
        activity.findViewById(R.id.submitSendOrderBtn).performClick();
        waitFor("the shipment",
                () -> activity.getString(R.string.sendCardCreatedSuccessfully).equals(ShadowToast.getTextOfLatestToast()));
        List<JSONObject> shipments = shipmentsOf("[5121]");
        assertEquals(1, shipments.size());
        assertEquals(1, shipments.get(0).optInt("status"));
        // With free shipping, the shipment is stored at once with status 1 and price 0, no bank
        // step, and the factor's `send_cart_id` points to it.
        assertEquals(0, shipments.get(0).optInt("price"));
        assertEquals(shipments.get(0).optInt("id"), server.store.find("factors", 5121).optInt("send_cart_id"));
        // back on the list, on the tab of shipments on their way, which lists the new one
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        // After success the screen switches itself to tab 1, and the submit button is reset to its
        // send-cart label.
        waitFor("the shipments on their way", () -> tabs.getSelectedTabPosition() == 1);
        assertNotNull(row(shipmentTab(activity, 1, "Motor courier"), "Motor courier"));
        assertEquals(activity.getString(R.string.sendCartString), text(activity, R.id.submitSendOrderBtn));
    }

    @Test
    public void sendReadyOrdersThroughTheBank() throws Exception {
        ActivityMain activity = openSendOrders("sina");
        RecyclerView ready = readyList(activity, "Sina's event flyers");
        click(row(ready, "Sina's event flyers"));
        activity.findViewById(R.id.submitSendOrderBtn).performClick();
        chooseAddressAndSendType(activity, "3 Chahar Bagh St", "Post", "Express post");
        activity.findViewById(R.id.submitSendOrderBtn).performClick();
        // `BankPaymentDialog` sits somewhere among the current fragment's children, so `find`
        // searches every depth. The wait also requires its view so that `getView()` below is not
        // null.
        waitFor("the bank dialog", () -> find(current(activity), BankPaymentDialog.class) != null
                && find(current(activity), BankPaymentDialog.class).getView() != null);
        View bank = find(current(activity), BankPaymentDialog.class).getView();
        assertTrue(text(bank, R.id.userPaymentTxt).contains("45"));
        // Before payment the shipment is already stored, with status 0 and price 45000. The dialog
        // check only requires the digits "45" to appear in its amount text.
        JSONObject shipment = shipmentsOf("[5122]").get(0);
        assertEquals(0, shipment.optInt("status"));
        assertEquals(45000, shipment.optInt("price"));
        pick(bank.findViewById(R.id.bankModulesSpinner), "Shop online payment");
        bank.findViewById(R.id.onlinePaymentBtn).performClick();
        Uri[] page = new Uri[1];
        waitFor("the bank page", () -> {
            // Every intent the shadow recorded is drained. The last one carrying data is kept,
            // because other activities may have been started before the bank page.
            for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
                page[0] = started.getData() != null ? started.getData() : page[0];
            }
            return page[0] != null;
        });
        assertTrue(page[0].toString().startsWith("https://core.payments.example/frontend/web/bank?id="));
        // the bank takes the payment and sends the browser back to the app
        String link = OrderApi.bankReturn(Integer.parseInt(page[0].getQueryParameter("id")), true);
        openLink(activity, link);
        assertEquals(activity.getString(R.string.alert_order_send_cart_success), ShadowToast.getTextOfLatestToast());
        // The shipment object fetched before payment now reads status 1, and the factor is linked
        // to it.
        assertEquals(1, shipment.optInt("status"));
        assertEquals(shipment.optInt("id"), server.store.find("factors", 5122).optInt("send_cart_id"));
        waitFor("the shipments on their way", () -> current(activity) instanceof SendOrdersFragment);
        RecyclerView onItsWay = shipmentTab(activity, 1, "Express post");
        assertNotNull(row(onItsWay, "Isfahan"));
    }

    @Test
    public void sendingChecksTheChoices() {
        ActivityMain activity = openSendOrders("sina");
        RecyclerView ready = readyList(activity, "Sina's price lists");
        View submit = activity.findViewById(R.id.submitSendOrderBtn);
        submit.performClick();
        // Validation runs in this order: selection, then address, then send type. Each failing
        // step only shows its toast and stays on screen.
        assertEquals(activity.getString(R.string.noItemIsSelectedString), ShadowToast.getTextOfLatestToast());
        click(row(ready, "Sina's price lists"));
        // In the ready list, the row's product-name field shows the order's file name rather than
        // its title.
        assertEquals("prices.pdf", text(row(ready, "Sina's price lists"), R.id.productNameTxt));
        submit.performClick();
        waitFor("the address step", () -> find(current(activity), CartAddressFragment.class) != null
                && find(current(activity), CartAddressFragment.class).getView() != null);
        submit.performClick();
        assertEquals(activity.getString(R.string.addressNotSelectedString), ShadowToast.getTextOfLatestToast());
        // A null send type leaves that spinner unchosen, so the final submit reaches the send-type
        // check.
        chooseAddressAndSendType(activity, "7 Azadi St", "Courier", null);
        submit.performClick();
        assertEquals(activity.getString(R.string.sendTypeNotSelectedString), ShadowToast.getTextOfLatestToast());
        // None of the refused attempts stored a shipment for factor 5123.
        assertTrue(shipmentsOf("[5123]").isEmpty());
    }

    @Test
    public void shipmentTabsAndAShipmentsOrders() {
        ActivityMain activity = openSendOrders("dara");
        waitFor("the ready orders", () -> find(current(activity), ReadyOrdersFragment.class) != null
                && find(current(activity), ReadyOrdersFragment.class).getView() != null);
        // This user has no orders ready to send, so the ready tab shows its empty-text view
        // instead of rows.
        View empty = find(current(activity), ReadyOrdersFragment.class).getView().findViewById(R.id.noItemTxt);
        waitFor("no order ready to send", () -> empty.getVisibility() == View.VISIBLE);
        RecyclerView onItsWay = shipmentTab(activity, 1, "Shop pickup");
        // A shipment without a tracking code shows a fixed placeholder string in
        // `trackingCodeTxt`.
        assertEquals("(تنظیم نشده)", text(row(onItsWay, "Shop pickup"), R.id.trackingCodeTxt));
        // Tab 0 lists the sent shipments, found here by their tracking code. The pickup shipment
        // is listed only on tab 1.
        RecyclerView sent = shipmentTab(activity, 0, "TRK-5802");
        assertNull(row(sent, "Shop pickup"));
        click(row(sent, "TRK-5802"));
        OrderStatusListFragment tab = find(current(activity), OrderStatusListFragment.class);
        // The shipment's details open as a nested `SendOrderDetailsDialog`. Exactly one must be
        // open before its list is read.
        waitFor("the shipment's orders", () -> findAll(current(activity), SendOrderDetailsDialog.class).size() == 1);
        SendOrderDetailsDialog details = findAll(current(activity), SendOrderDetailsDialog.class).get(0);
        RecyclerView orders = details.getView().findViewById(R.id.recyclerView);
        waitFor("the order in it", () -> row(orders, "Dara's wedding cards") != null);
        TextView open = row(orders, "Dara's wedding cards").findViewById(R.id.sendCardBtn);
        assertEquals("F-5131", open.getText().toString());
        open.performClick();
        waitFor("the order", () -> current(activity) instanceof OrderDetailFragment
                && text(activity, R.id.frg_order_detail_txt_title).equals("Dara's wedding cards"));
        // Opening an order from the details dialog also removes the dialog.
        assertFalse(details.isAdded());
    }

    @Test
    public void paymentReturnLinks() {
        ActivityMain activity = shopAs("olga");
        // `openLink` delivers the link to the running activity. With `status=true` the app opens
        // the order named by `order_id`.
        openLink(activity, "talsatra://app/pay-order?status=true&order_id=5102");
        waitFor("the paid order", () -> current(activity) instanceof OrderDetailFragment
                && text(activity, R.id.frg_order_detail_txt_title).equals("Olga's shop flyers"));
        // With `status=false`, only a failure toast is shown. The later send-cart link with
        // `status=false` leaves the current detail screen in place as well.
        openLink(activity, "talsatra://app/pay-order?status=false&order_id=5102");
        assertEquals(activity.getString(R.string.alert_order_payment_failed), ShadowToast.getTextOfLatestToast());
        openLink(activity, "talsatra://app/send-cart?status=false");
        assertEquals(activity.getString(R.string.alert_order_send_cart_canceled), ShadowToast.getTextOfLatestToast());
        assertTrue(current(activity) instanceof OrderDetailFragment);
        // the bank's link also starts the app when it is not running
        ActivityMain cold = org.robolectric.Robolectric.buildActivity(ActivityMain.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("talsatra://app/pay-order?status=false&order_id=5102"))).setup().get();
        assertEquals(cold.getString(R.string.alert_order_payment_failed), ShadowToast.getTextOfLatestToast());
    }

    /** The shipments on the stand-in of these orders (a JSON list of factor ids). */
    private static List<JSONObject> shipmentsOf(String factorIds) {
        // `String.valueOf` turns the array into its compact JSON text, so the match is exact. For
        // example, `"[5121]"` does not match a shipment of `"[5121,5122]"`, and a missing array
        // becomes `"null"`.
        return server.store.where("shipments", s -> String.valueOf(s.optJSONArray("factor_ids")).equals(factorIds));
    }

    private ActivityMain shopAs(String user) {
        // Each user logs in with the password made of the user name followed by `-pass-1`.
        ActivityMain activity = openShop("Blue Print House");
        login(activity, user, user + "-pass-1");
        return activity;
    }

    /** Opens the user's order history and the order of that title. */
    private ActivityMain openOrder(String user, String title) {
        ActivityMain activity = shopAs(user);
        activity.findViewById(R.id.drawer_rl_container_drawer_item_order_list).performClick();
        waitFor("the order history", () -> current(activity) instanceof OrderListFragment);
        RecyclerView list = activity.findViewById(R.id.frg_orders_recycle);
        waitFor("the orders", () -> row(list, title) != null);
        click(row(list, title));
        waitFor("the order", () -> current(activity) instanceof OrderDetailFragment
                && text(activity, R.id.frg_order_detail_txt_title).equals(title));
        return activity;
    }

    private ActivityMain openSendOrders(String user) {
        ActivityMain activity = shopAs(user);
        activity.findViewById(R.id.drawer_rl_container_drawer_item_send_orders).performClick();
        waitFor("the send orders screen", () -> current(activity) instanceof SendOrdersFragment);
        return activity;
    }

    /** The ready-to-send tab's list, once it shows the order of that title. */
    private static RecyclerView readyList(ActivityMain activity, String title) {
        waitFor("the ready orders", () -> find(current(activity), ReadyOrdersFragment.class) != null
                && find(current(activity), ReadyOrdersFragment.class).getView() != null);
        RecyclerView list = find(current(activity), ReadyOrdersFragment.class).getView().findViewById(R.id.recyclerView);
        waitFor(title, () -> row(list, title) != null);
        return list;
    }

    /** The list of the shipment tab at that position, once it is selected and shows that text. */
    private static RecyclerView shipmentTab(ActivityMain activity, int position, String text) {
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        if (tabs.getSelectedTabPosition() == position) {
            // under Robolectric the first page stays "settling" and is never resumed (so not loaded): tap another tab first
            tabs.getTabAt(position == 0 ? 1 : 0).select();
            waitFor("the other tab", () -> true);
        }
        tabs.getTabAt(position).select();
        // The pager keeps several `OrderStatusListFragment` pages alive at once. Only a resumed
        // one whose list shows the expected text counts as the selected tab.
        waitFor("tab " + position, () -> {
            for (OrderStatusListFragment tab : findAll(current(activity), OrderStatusListFragment.class)) {
                if (tab.isResumed() && tab.getView() != null && row(tab.getView().findViewById(R.id.recyclerView), text) != null) {
                    return true;
                }
            }
            return false;
        });
        // Returns the list of the first resumed tab. The wait above guarantees that some resumed
        // tab showed the text.
        for (OrderStatusListFragment tab : findAll(current(activity), OrderStatusListFragment.class)) {
            if (tab.isResumed()) {
                return tab.getView().findViewById(R.id.recyclerView);
            }
        }
        throw new AssertionError("no tab");
    }

    /** On the address step: the address, the send category and the send type (null: left unchosen). */
    private static void chooseAddressAndSendType(ActivityMain activity, String address, String category, String sendType) {
        waitFor("the address step", () -> find(current(activity), CartAddressFragment.class) != null
                && find(current(activity), CartAddressFragment.class).getView() != null);
        View step = find(current(activity), CartAddressFragment.class).getView();
        // The address is always chosen. Category and send type are chosen only when given, so a
        // caller can stop short of a later check.
        pick(step.findViewById(R.id.addressListSpinner), address);
        if (category != null) {
            pick(step.findViewById(R.id.sendTypeCategory), category);
        }
        if (sendType != null) {
            pick(step.findViewById(R.id.sendTypePriceCount), sendType);
        }
    }

    /** Chooses the row with that label once the list has stayed the same a while (a choice above may reload it twice). */
    private static void pick(Spinner spinner, String label) {
        // One-element arrays let the lambda keep state between polls, because a captured local
        // must be effectively final.
        Object[] seen = {null};
        long[] since = {0};
        waitFor("the choice " + label, () -> {
            // A new adapter instance marks a reload and restarts the timer. For example, if an
            // adapter is set at 0 ms and replaced at 200 ms, the pick happens only after 500 ms,
            // provided the label is present.
            if (spinner.getAdapter() != seen[0]) {
                seen[0] = spinner.getAdapter();
                since[0] = System.currentTimeMillis();
            }
            return position(spinner, label) >= 0 && System.currentTimeMillis() - since[0] > 300;
        });
        spinner.setSelection(position(spinner, label));
        waitFor("the choice of " + label, () -> true);
    }

    private static int position(Spinner spinner, String label) {
        // The null-adapter test sits in the loop condition, so a spinner without an adapter gives
        // -1. Labels are matched by substring, so the first row whose label contains the text
        // wins.
        for (int i = 0; spinner.getAdapter() != null && i < spinner.getCount(); i++) {
            if (((SpinnerItem) spinner.getItemAtPosition(i)).label.contains(label)) {
                return i;
            }
        }
        return -1;
    }

    private static <T extends Fragment> T find(Fragment root, Class<T> type) {
        // `find` returns the first match in the depth-first order of `findAll`, or null when there
        // is none.
        List<T> found = findAll(root, type);
        return found.isEmpty() ? null : found.get(0);
    }

    /** The fragments of that class among the root's children, at any depth. */
    private static <T extends Fragment> List<T> findAll(Fragment root, Class<T> type) {
        List<T> found = new ArrayList<>();
        // A null fragment, or one not added, yields an empty list, so callers may pass
        // `current(activity)` before any screen is shown.
        if (root == null || !root.isAdded()) {
            return found;
        }
        // The search is depth-first: each child is tested before its own children are searched.
        for (Fragment child : root.getChildFragmentManager().getFragments()) {
            if (type.isInstance(child)) {
                found.add(type.cast(child));
            }
            found.addAll(findAll(child, type));
        }
        return found;
    }

    private static void openLink(ActivityMain activity, String link) {
        // `callActivityOnNewIntent` drives the live activity's `onNewIntent` with an `ACTION_VIEW`
        // intent, the same path a link takes when the app is already running.
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(activity,
                new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
    }

    private static DialogFragment dialog(ActivityMain activity, String tag) {
        // A dialog fragment is found by its tag before its view exists, hence the second wait for
        // `getView()`.
        waitFor(tag, () -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null);
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        waitFor(tag + " shown", () -> dialog.getView() != null);
        return dialog;
    }

    private static String text(ActivityMain activity, int id) {
        return text(activity.findViewById(id), 0);
    }

    private static String text(View view, int id) {
        // Id 0 means the view itself. A missing view gives an empty string instead of failing, so
        // polling comparisons simply keep waiting.
        View target = id == 0 ? view : view.findViewById(id);
        return target == null ? "" : ((TextView) target).getText().toString();
    }
}
