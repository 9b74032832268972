/*
 * Drives the app end to end under Robolectric for tickets, price requests, the notification bell
 * and push messages, against the inherited `server` whose `store` holds JSON rows. Each test seeds
 * the store through `MessageApi` or `store.notify`, opens the shop, logs in and clicks through
 * real views. It polls with `waitFor` until the screen or the store reaches a state, then asserts
 * on toasts, views and stored rows. The helpers at the end find lists in the current fragment or
 * its dialogs and fill fields. `pick` answers the file chooser with a cache file, so an upload can
 * be read back from the path the server stored.
 */
package com.talsatra.app.talsatra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import apistub.MessageApi;

import app.askprice.AskPriceDetailFragment;
import app.askprice.AskPriceFormFragment;
import app.askprice.AskPriceListFragment;
import app.fragment.MainFragment;
import app.fragment.NotificationFragment;
import app.orders.OrderDetailFragment;
import app.ticket.CreateTicketFragment;
import app.ticket.TicketDetailFragment;
import app.ticket.TicketListFragment;

import cart.CartDetailsFragment;

import com.google.firebase.messaging.RemoteMessage;
import com.parse.R;
import com.talsatra.app.talsatra.services.NotificationService;
import com.talsatra.app.talsatra.view.activity.ActivityMain;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Tickets, price requests, notifications (the bell) and the push message. */
public class MessagesTest extends AppTestBase {

    @Test
    public void ticketCreatedFromTheMessageBox() throws Exception {
        // The wait for the "Invoice copy" row makes sure the ticket list has loaded before the
        // submit button is used.
        ActivityMain activity = openShop("Blue Print House");
        login(activity, "msg-mina", "mina-pass-1");
        activity.findViewById(R.id.drawer_rl_container_drawer_item_message_box).performClick();
        waitFor("the ticket list", () -> row(list(activity, R.id.frg_ticket_list_recycle), "Invoice copy") != null);

        activity.findViewById(R.id.frg_ticket_btn_submit).performClick();
        waitFor("the ticket form", () -> current(activity) instanceof CreateTicketFragment);
        Spinner departments = activity.findViewById(R.id.frg_ticket_spinner_departments);
        // The three departments must be in the adapter before `setSelection(1)`; index 1 is the
        // second entry, which the stored ticket records as "Design desk".
        waitFor("the departments", () -> departments.getAdapter() != null && departments.getAdapter().getCount() == 3);
        departments.setSelection(1);
        text(activity, R.id.frg_ticket_create_txt_tile, "Poster proof");
        text(activity, R.id.frg_ticket_create_txt_content, "Is the proof of my A2 poster ready?");
        // The attach button starts a chooser for a result, and `pick` answers it right away;
        // `pick` takes the next started activity, so no other start may come between the two
        // calls.
        activity.findViewById(R.id.frg_ticket_create_img_btn_attach).performClick();
        pick(activity, "proof.pdf", "%PDF proof");
        activity.findViewById(R.id.frg_ticket_create_btn_submit).performClick();
        // A successful submit returns to the ticket list, which must then show the new title.
        waitFor("the new ticket in the list", () -> current(activity) instanceof TicketListFragment
                && row(list(activity, R.id.frg_ticket_list_recycle), "Poster proof") != null);
        assertEquals(activity.getString(R.string.alert_ticket_submit_success), ShadowToast.getTextOfLatestToast());
        // `only` fails unless exactly one stored ticket has this title, so a duplicate submit
        // would also fail the test.
        JSONObject ticket = only(server.store.where("tickets", t -> t.optString("title").equals("Poster proof")));
        assertEquals("Design desk", ticket.getString("department_name"));
        assertEquals("Is the proof of my A2 poster ready?", ticket.getString("content"));
        // Reading the stored attachment path back as text proves the picked file's bytes reached
        // the server unchanged.
        assertEquals("%PDF proof", read(ticket.getString("attachment_path")));
    }

    @Test
    public void ticketThreadWithTheShopsAnswerAndAReply() throws Exception {
        // Six answers are seeded on ticket 7021 before the app starts, so the thread is long
        // enough that its end is off screen at first.
        for (int i = 1; i <= 6; i++) {
            MessageApi.adminReply(server.store, 7021, "Answer " + i + ": two-colour printing is possible.");
        }
        ActivityMain activity = openShop("Blue Print House");
        login(activity, "msg-omid", "omid-pass-1");
        activity.findViewById(R.id.drawer_rl_container_drawer_item_message_box).performClick();
        waitFor("the ticket list", () -> row(list(activity, R.id.frg_ticket_list_recycle), "Logo colours") != null);
        click(row(list(activity, R.id.frg_ticket_list_recycle), "Logo colours"));

        waitFor("the thread", () -> current(activity) instanceof TicketDetailFragment
                && list(activity, R.id.frg_ticket_detail_recycle).getAdapter() != null);
        RecyclerView thread = list(activity, R.id.frg_ticket_detail_recycle);
        LinearLayoutManager layout = (LinearLayoutManager) thread.getLayoutManager();
        // With the user's opening message at position 0 and six answers after it, position 6 is
        // the newest answer; it must be fully visible, which means the list scrolled to its end.
        waitFor("the newest answer scrolled into view", () -> layout.findLastCompletelyVisibleItemPosition() == 6);
        // A first visible position above 0 shows the list really scrolled instead of fitting on
        // one screen.
        assertTrue(layout.findFirstVisibleItemPosition() > 0);
        // Opening the thread must mark the ticket's notifications seen on the server: no row with
        // relation_id 7021 may keep seen_status 0.
        waitFor("its notifications marked seen", () -> server.store.where("notifications",
                n -> n.optInt("relation_id") == 7021 && n.optInt("seen_status") == 0).isEmpty());
        assertNotNull(row(thread, "my logo in two colours only?"));
        assertNotNull(row(thread, "Answer 6: two-colour printing is possible."));

        activity.findViewById(R.id.frg_ticket_detail_img_attach).performClick();
        pick(activity, "logo.png", "PNG logo");
        text(activity, R.id.frg_ticket_detail_txt_reply_content, "Great, here is the logo file.");
        activity.findViewById(R.id.frg_ticket_detail_img_send).performClick();
        waitFor("the reply in the thread", () -> row(list(activity, R.id.frg_ticket_detail_recycle), "here is the logo file") != null);
        assertEquals(activity.getString(R.string.alert_ticket_reply_success), ShadowToast.getTextOfLatestToast());
        // The reply is stored as its own ticket row pointing back to 7021 through parent_id.
        JSONObject reply = only(server.store.where("tickets", t -> t.optString("content").equals("Great, here is the logo file.")));
        assertEquals(7021, reply.getInt("parent_id"));
        assertEquals("PNG logo", read(reply.getString("attachment_path")));
        // After the user's reply the parent ticket's stored status is 1.
        assertEquals(1, server.store.find("tickets", 7021).getInt("status"));
    }

    @Test
    public void ticketChecks() throws Exception {
        ActivityMain activity = openShop("Blue Print House");
        login(activity, "msg-kian", "kian-pass-1");
        activity.findViewById(R.id.drawer_rl_container_drawer_item_message_box).performClick();
        // With no tickets, the list shows the `alert_no_ticket` toast instead of rows.
        waitFor("no tickets", () -> activity.getString(R.string.alert_no_ticket).equals(ShadowToast.getTextOfLatestToast()));

        activity.findViewById(R.id.frg_ticket_btn_submit).performClick();
        waitFor("the ticket form", () -> current(activity) instanceof CreateTicketFragment);
        Spinner departments = activity.findViewById(R.id.frg_ticket_spinner_departments);
        waitFor("the departments", () -> departments.getAdapter() != null);
        activity.findViewById(R.id.frg_ticket_create_btn_submit).performClick();
        // An empty form raises both the title and the content error on one click.
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.error_no_title)));
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.error_no_content)));
        text(activity, R.id.frg_ticket_create_txt_tile, "Opening hours");
        // Clearing the recorded toasts makes the count of 1 below cover this click alone: only the
        // content error remains once a title is set.
        ShadowToast.reset();
        activity.findViewById(R.id.frg_ticket_create_btn_submit).performClick();
        assertEquals(activity.getString(R.string.error_no_content), ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShadowToast.shownToastCount());
        // The rejected submits store no ticket for user 7006.
        assertTrue(server.store.where("tickets", t -> t.optInt("user_id") == 7006).isEmpty());

        // no attachment, the department first in the list
        text(activity, R.id.frg_ticket_create_txt_content, "Are you open on Fridays?");
        activity.findViewById(R.id.frg_ticket_create_btn_submit).performClick();
        waitFor("the list", () -> row(list(activity, R.id.frg_ticket_list_recycle), "Opening hours") != null);
        JSONObject ticket = only(server.store.where("tickets", t -> t.optInt("user_id") == 7006));
        // When no department is chosen, the first in the list is used; here that is "Sales".
        assertEquals("Sales", ticket.getString("department_name"));
        assertTrue(!ticket.getBoolean("has_attachment"));

        click(row(list(activity, R.id.frg_ticket_list_recycle), "Opening hours"));
        waitFor("the thread", () -> row(list(activity, R.id.frg_ticket_detail_recycle), "Are you open on Fridays?") != null);
        ShadowToast.reset();
        // Sending an empty reply in the thread shows the content error and adds no row; the user
        // still has exactly one ticket.
        activity.findViewById(R.id.frg_ticket_detail_img_send).performClick();
        assertEquals(activity.getString(R.string.error_no_content), ShadowToast.getTextOfLatestToast());
        assertEquals(1, server.store.where("tickets", t -> t.optInt("user_id") == 7006).size());
    }

    @Test
    public void priceRequestFromACategoryForm() throws Exception {
        ActivityMain activity = openShop("Blue Print House");
        login(activity, "msg-reza", "reza-pass-1");
        // the home's "Ask for a price" entry names the business cards form
        waitFor("the home's pages", () -> row(list(activity, R.id.frg_main_rv_static_pages), "Ask for a price") != null);
        click(row(list(activity, R.id.frg_main_rv_static_pages), "Ask for a price"));
        // 7112 is the view id the form gives one of its generated fields; waiting for it makes
        // sure the category's fields have been built, not just the fragment.
        waitFor("the form", () -> current(activity) instanceof AskPriceFormFragment && activity.findViewById(7112) != null);
        // This category's form shows the title field.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.formTitleContainer).getVisibility());
        text(activity, R.id.frg_ask_price_create_txt_tile, "Cards for the new office");
        text(activity, 7112, "350");
        text(activity, R.id.frg_ask_price_create_txt_content, "Rounded corners please");
        // The view with id 7122 opens the image chooser panel, and its gallery button then starts
        // the file chooser that `pick` answers.
        activity.findViewById(7122).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imageChooser).getVisibility());
        activity.findViewById(R.id.chooseFromGallery).performClick();
        pick(activity, "front.pdf", "%PDF front");
        activity.findViewById(R.id.frg_ask_price_create_btn_submit).performClick();

        // A successful request goes back to the home page rather than to a request list.
        waitFor("the home again", () -> current(activity) instanceof MainFragment);
        assertEquals(activity.getString(R.string.alert_ask_price_submit_success), ShadowToast.getTextOfLatestToast());
        JSONObject ask = only(server.store.where("asks", a -> a.optString("title").equals("Cards for the new office")));
        // The stored special_title is the name of the home entry that opened the form.
        assertEquals("Ask for a price", ask.getString("special_title"));
        // The content joins each field as "Group - Label : value" with `<br>`, then adds
        // `<br><hr>` and the free text. The value of the file field is left to the app, so only
        // the start and the end are checked.
        assertTrue(ask.getString("content").startsWith("Paper - Paper weight (g) : 350<br>Design file - Front side : "));
        assertTrue(ask.getString("content").endsWith("<br><hr>Rounded corners please"));
        // The picked file is stored in the request's `files` array with its name and a path that
        // reads back to the same bytes.
        JSONObject file = ask.getJSONArray("files").getJSONObject(0);
        assertEquals("front.pdf", file.getString("name"));
        assertEquals("%PDF front", read(file.getString("path")));
    }

    @Test
    public void priceRequestThreadReplyAndAcceptedOffer() throws Exception {
        MessageApi.adminOffer(server.store, 7301, "We can print them on glossy vinyl.", 850000, 500);
        ActivityMain activity = openShop("Blue Print House");
        login(activity, "msg-leila", "leila-pass-1");
        activity.findViewById(R.id.drawer_rl_container_drawer_item_ask_price).performClick();
        waitFor("the price requests", () -> row(list(activity, R.id.frg_ask_price_list_recycle), "Sticker labels") != null);
        // A list row must show the answered status text, since the offer was seeded before the app
        // opened.
        assertNotNull(row(list(activity, R.id.frg_ask_price_list_recycle), activity.getString(R.string.status_ask_price_answered)));
        click(row(list(activity, R.id.frg_ask_price_list_recycle), "Sticker labels"));

        waitFor("the thread", () -> current(activity) instanceof AskPriceDetailFragment
                && row(list(activity, R.id.frg_ask_price_detail_recycle), "glossy vinyl") != null);
        assertNotNull(row(list(activity, R.id.frg_ask_price_detail_recycle), "500 round labels"));
        // The offer's price appears in the thread as "Offered price : 850000".
        assertNotNull(row(list(activity, R.id.frg_ask_price_detail_recycle), "Offered price : 850000"));
        // Opening the request marks its notification seen on the server, as for tickets.
        waitFor("its notification marked seen", () -> server.store.where("notifications",
                n -> n.optInt("relation_id") == 7301 && n.optInt("seen_status") == 0).isEmpty());

        activity.findViewById(R.id.frg_ask_price_detail_img_attach).performClick();
        pick(activity, "matte.jpg", "JPEG sample");
        text(activity, R.id.frg_ask_price_detail_txt_reply_content, "Could you add a matte finish?");
        activity.findViewById(R.id.frg_ask_price_detail_img_send).performClick();
        waitFor("the reply in the thread", () -> row(list(activity, R.id.frg_ask_price_detail_recycle), "matte finish") != null);
        assertEquals(activity.getString(R.string.alert_ask_price_reply_success), ShadowToast.getTextOfLatestToast());
        JSONObject reply = only(server.store.where("asks", a -> a.optString("content").equals("Could you add a matte finish?")));
        assertEquals("JPEG sample", read(reply.getString("file_path")));

        // The offer row is looked up again after the reply, since the thread was refreshed by
        // then.
        View offer = row(list(activity, R.id.frg_ask_price_detail_recycle), "glossy vinyl");
        offer.findViewById(R.id.holder_ask_price_admin_btn_accept).performClick();
        Fragment detail = current(activity);
        // The accept dialog is a child fragment of the detail screen with tag
        // "dialog_accept_offer"; its view is read only after the wait finds it.
        waitFor("the accept dialog", () -> detail.getChildFragmentManager().findFragmentByTag("dialog_accept_offer") != null);
        View dialog = detail.getChildFragmentManager().findFragmentByTag("dialog_accept_offer").getView();
        // The dialog's message must name the offered price, 850000.
        assertTrue(((TextView) dialog.findViewById(R.id.dialog_accept_offer_txt_message)).getText().toString().contains("850000"));
        dialog.findViewById(R.id.dialog_accept_offer_btn_accept).performClick();
        // Accepting sets the stored request's status to 1.
        waitFor("the offer accepted", () -> server.store.find("asks", 7301).optInt("status") == 1);
        // Once accepted, the offer's button text ends with the user's name and the button has no
        // click listener, so it cannot be accepted twice.
        waitFor("the accepted offer shown", () -> {
            TextView accepted = row(list(activity, R.id.frg_ask_price_detail_recycle), "glossy vinyl")
                    .findViewById(R.id.holder_ask_price_admin_btn_accept);
            return accepted.getText().toString().endsWith("Leila Hosseini") && !accepted.hasOnClickListeners();
        });
    }

    @Test
    public void priceRequestChecks() throws Exception {
        ActivityMain activity = openShop("Blue Print House");
        login(activity, "msg-kian", "kian-pass-1");
        activity.findViewById(R.id.drawer_rl_container_drawer_item_ask_price).performClick();
        waitFor("no requests", () -> activity.getString(R.string.alert_no_ask_price).equals(ShadowToast.getTextOfLatestToast()));

        chooseCategory(activity, "Business cards", 7112);
        ShadowToast.reset();
        activity.findViewById(R.id.frg_ask_price_create_btn_submit).performClick();
        assertEquals(activity.getString(R.string.error_no_title), ShadowToast.getTextOfLatestToast());
        text(activity, R.id.frg_ask_price_create_txt_tile, "Cards");
        activity.findViewById(R.id.frg_ask_price_create_btn_submit).performClick();
        // The required-field toast names the empty field, "Paper", inside a message in the app's
        // language; the literal, with its double space, must match exactly.
        assertEquals("پر کردن  Paper الزامی است.", ShadowToast.getTextOfLatestToast());
        // Two toasts since the reset: the title error, then the field error.
        assertEquals(2, ShadowToast.shownToastCount());
        // Back returns to the request list, which `chooseCategory` waits for before it opens the
        // next form.
        activity.onBackPressed();

        // a form without a title field whose text is required
        chooseCategory(activity, "Shop sign", 7132);
        // The "Shop sign" form hides its title field, so the stored title comes from the category
        // name, as checked below.
        assertEquals(View.GONE, activity.findViewById(R.id.formTitleContainer).getVisibility());
        text(activity, 7132, "300x80");
        activity.findViewById(R.id.frg_ask_price_create_btn_submit).performClick();
        // With a field filled but no free text, this form still requires the content.
        assertEquals(activity.getString(R.string.error_no_content), ShadowToast.getTextOfLatestToast());
        assertTrue(server.store.where("asks", a -> a.optInt("user_id") == 7006).isEmpty());
        text(activity, R.id.frg_ask_price_create_txt_content, "Backlit letters");
        activity.findViewById(R.id.frg_ask_price_create_btn_submit).performClick();
        waitFor("the list", () -> row(list(activity, R.id.frg_ask_price_list_recycle), "Shop sign") != null);
        JSONObject ask = only(server.store.where("asks", a -> a.optInt("user_id") == 7006));
        assertEquals("Shop sign", ask.getString("title"));
        // Example of the content format: one field "Size - Width x height (cm) : 300x80", then
        // `<br>`, then `<br><hr>` and the free text "Backlit letters".
        assertEquals("Size - Width x height (cm) : 300x80<br><br><hr>Backlit letters", ask.getString("content"));

        click(row(list(activity, R.id.frg_ask_price_list_recycle), "Shop sign"));
        waitFor("the thread", () -> row(list(activity, R.id.frg_ask_price_detail_recycle), "Backlit letters") != null);
        ShadowToast.reset();
        activity.findViewById(R.id.frg_ask_price_detail_img_send).performClick();
        // An empty reply in the thread shows the content error and adds no row, so the user still
        // has exactly one request.
        assertEquals(activity.getString(R.string.error_no_content), ShadowToast.getTextOfLatestToast());
        assertEquals(1, server.store.where("asks", a -> a.optInt("user_id") == 7006).size());
    }

    @Test
    public void notificationsFromTheBell() throws Exception {
        JSONObject user = server.store.find("users", 7005);
        MessageApi.adminReply(server.store, 7041, "5% off above 3000 flyers.");
        MessageApi.adminOffer(server.store, 7311, "Here is our price.", 1200000, 200);
        server.store.notify(user, 6, 7901, new JSONObject().put("factor_id", 7901).put("master_factor_id", 7901)
                .put("factor_title", "A5 flyers").put("factor_new_status_text", "Printing"));
        server.store.notify(user, 16, 7902, new JSONObject().put("code", "C-7902")).put("relation_item_id", 7902);
        // The first shop start only logs in; the second start plays the next launch, where the
        // bell shows the count of unseen notifications.
        login(openShop("Blue Print House"), "msg-niloufar", "niloufar-pass-1");
        // the next start of the app shows the count on the bell
        ActivityMain activity = openShop("Blue Print House");
        View bell = activity.findViewById(R.id.activity_main_toolbar_fl_container_notification);
        waitFor("the badge", () -> bell.getVisibility() == View.VISIBLE);
        assertEquals("4", badge(activity));
        bell.performClick();
        waitFor("the notifications", () -> row(list(activity, R.id.frg_notification_recycle), "Shipment C-7902 was submitted") != null);

        // Each `open` call needs the notification list on screen, so every target screen is left
        // with back before the next call.
        open(activity, "Ticket 7041 has an answer", TicketDetailFragment.class);
        waitFor("the ticket's thread", () -> row(list(activity, R.id.frg_ticket_detail_recycle), "5% off above 3000 flyers.") != null);
        waitFor("its notification seen", () -> server.store.where("notifications", n -> n.optInt("relation_id") == 7041
                && n.optInt("seen_status") == 0).isEmpty());
        activity.onBackPressed();
        // Back from the ticket leaves three rows, since its notification was marked seen and the
        // list hides seen ones.
        waitFor("the list without the seen one", () -> current(activity) instanceof NotificationFragment
                && list(activity, R.id.frg_notification_recycle).getAdapter() != null
                && list(activity, R.id.frg_notification_recycle).getAdapter().getItemCount() == 3);
        assertEquals("3", badge(activity));
        open(activity, "Price request Wedding cards (7311) has an answer", AskPriceDetailFragment.class);
        waitFor("the request's thread", () -> row(list(activity, R.id.frg_ask_price_detail_recycle), "Here is our price.") != null);
        activity.onBackPressed();
        open(activity, "Order A5 flyers (7901) is now Printing", OrderDetailFragment.class);
        activity.onBackPressed();
        open(activity, "Shipment C-7902 was submitted", CartDetailsFragment.class);
        activity.onBackPressed();

        waitFor("the list", () -> current(activity) instanceof NotificationFragment && list(activity, R.id.frg_notification_recycle).getAdapter() != null);
        // The delete button marks all of the user's notifications seen in the store; the list
        // empties and the badge drops to "0".
        activity.findViewById(R.id.frg_notification_delete).performClick();
        waitFor("all seen", () -> server.store.where("notifications", n -> n.optInt("user_id") == 7005 && n.optInt("seen_status") == 0).isEmpty()
                && list(activity, R.id.frg_notification_recycle).getAdapter().getItemCount() == 0);
        assertEquals("0", badge(activity));
    }

    @Test
    public void pushMessageOpensTheNotifications() {
        ActivityMain running = openShop("Blue Print House");
        login(running, "msg-kian", "kian-pass-1");
        Application app = RuntimeEnvironment.getApplication();
        // Posting notifications needs this runtime permission; without it nothing is posted, as
        // the next test shows.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // Google Play services' broadcast reaches the manifest's receiver, which hands it to the
        // messaging service the manifest names, bound as the system binds it
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
                .putExtra("id", "7501").putExtra("title", "Order ready").putExtra("content", "Ready to collect.");
        // The first receiver the package manager resolves for the push intent must be Firebase's
        // instance-id receiver.
        assertEquals("com.google.firebase.iid.FirebaseInstanceIdReceiver",
                app.getPackageManager().queryBroadcastReceivers(push, 0).get(0).activityInfo.name);
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
        String service = app.getPackageManager().resolveService(event, 0).serviceInfo.name;
        assertEquals(NotificationService.class.getName(), service);
        // Robolectric only binds services it is told about, so the service is created for the
        // messaging event intent and its binder is registered under the component the manifest
        // resolved.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, service),
                Robolectric.buildService(NotificationService.class, event).create().get().onBind(event));
        app.sendBroadcast(push);
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // The notification is posted under the number given in the push's "id" extra, 7501.
        waitFor("the notification", () -> shadowOf(notifications).getNotification(7501) != null);

        Notification notification = shadowOf(notifications).getNotification(7501);
        assertEquals("Order ready", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Ready to collect.", notification.extras.getString(Notification.EXTRA_TEXT));
        // Both the normal and the expanded (big text) style carry the push's title and content.
        assertEquals("Order ready", notification.extras.getString(Notification.EXTRA_TITLE_BIG));
        assertEquals("Ready to collect.", notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        // The tap's PendingIntent must be immutable.
        assertTrue(shadowOf(notification.contentIntent).isImmutable());

        // the tap: the system starts the notification's activity
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(ActivityMain.class.getName(), tap.getComponent().getClassName());
        assertTrue(tap.getBooleanExtra("go_to_notification", false));
        ActivityMain activity = Robolectric.buildActivity(ActivityMain.class, tap).setup().get();
        waitFor("the notifications", () -> current(activity) instanceof NotificationFragment);
        assertEquals(activity.getString(R.string.page_title_notifications),
                ((TextView) activity.findViewById(R.id.activity_main_toolbar_txt_page_title)).getText().toString());
    }

    @Test
    public void pushMessageWithoutPermissionOrFieldsPostsNothing() {
        Application app = RuntimeEnvironment.getApplication();
        NotificationService service = Robolectric.buildService(NotificationService.class).create().get();
        Bundle data = new Bundle();
        data.putString("id", "7502");
        data.putString("title", "Order ready");
        data.putString("content", "Ready to collect.");
        service.onMessageReceived(new RemoteMessage(data));
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        data.remove("content");
        service.onMessageReceived(new RemoteMessage(data));
        assertEquals(0, shadowOf(app.getSystemService(NotificationManager.class)).size());
    }

    // --- helpers of this area ---

    /** From the price requests: the new-request button, then a category in the dialog; its form opens. */
    private static void chooseCategory(ActivityMain activity, String category, int optionId) {
        // `optionId` is the id of a field that only the chosen category's form builds; waiting for
        // it confirms the right form opened.
        waitFor("the price requests", () -> current(activity) instanceof AskPriceListFragment);
        activity.findViewById(R.id.frg_ask_price_btn_submit).performClick();
        // The categories appear in a dialog, a child fragment of the list with tag
        // "dialog_special_list"; the row is null until the dialog and its rows exist.
        waitFor("the request categories", () -> dialogRow(current(activity), "dialog_special_list",
                R.id.dialog_special_list_recycle, category) != null);
        click(dialogRow(current(activity), "dialog_special_list", R.id.dialog_special_list_recycle, category));
        waitFor("the form of " + category, () -> current(activity) instanceof AskPriceFormFragment
                && activity.findViewById(optionId) != null);
    }

    /** Taps the notification row holding the text: the screen it names opens. */
    private static void open(ActivityMain activity, String text, Class<? extends Fragment> screen) {
        // Waits for the notification list and the row, clicks the row, then waits until the
        // current fragment is of the expected class.
        waitFor(text, () -> current(activity) instanceof NotificationFragment
                && row(list(activity, R.id.frg_notification_recycle), text) != null);
        click(row(list(activity, R.id.frg_notification_recycle), text));
        waitFor(screen.getSimpleName(), () -> screen.isInstance(current(activity)));
    }

    /**
     * Reads the bell's count text, such as "4", as it is shown.
     */
    private static String badge(ActivityMain activity) {
        return ((TextView) activity.findViewById(R.id.activity_main_toolbar_txt_notification_count)).getText().toString();
    }

    /** A list of the current screen (an empty one until the screen is there). */
    private static RecyclerView list(ActivityMain activity, int id) {
        // `current(activity)` is checked twice because the screen may not exist yet, or may have
        // no view yet, while a `waitFor` polls.
        RecyclerView list = current(activity) == null || current(activity).getView() == null ? null
                : current(activity).getView().findViewById(id);
        // A fresh RecyclerView stands in when the list is missing, so callers can read its adapter
        // without a null check; it has no adapter and no rows.
        return list != null ? list : new RecyclerView(activity);
    }

    private static void text(Activity activity, int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }

    /** The user picks a file in the chooser the activity started: its result comes back as Android gives it. */
    private static void pick(Activity activity, String name, String content) throws Exception {
        // Takes the next activity started for a result, which must be a chooser; calling this with
        // no chooser started fails the test.
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult chooser = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        // The file is written to the cache dir with the given name and UTF-8 content, so the test
        // can later compare the uploaded file's text.
        File file = new File(activity.getCacheDir(), name);
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        // The result carries a file Uri as data, delivered against the chooser's own intent so the
        // activity matches it to its request.
        shadow.receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    /** The row holding the text in a list of a dialog the fragment shows. */
    private static View dialogRow(Fragment host, String tag, int listId, String text) {
        // Returns null until the host, the tagged dialog and its view all exist, so it can be
        // polled inside `waitFor`.
        Fragment dialog = host == null ? null : host.getChildFragmentManager().findFragmentByTag(tag);
        return dialog == null || dialog.getView() == null ? null : row(dialog.getView().findViewById(listId), text);
    }

    private static String read(String path) throws Exception {
        // Decodes as UTF-8 to match how `pick` wrote the file.
        return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
    }

    private static JSONObject only(List<JSONObject> rows) {
        // Asserts exactly one matching row, so both a missing row and a duplicate fail here.
        assertEquals(1, rows.size());
        return rows.get(0);
    }
}
