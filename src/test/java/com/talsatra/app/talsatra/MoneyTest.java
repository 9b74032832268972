/*
 * Robolectric tests for the money screens of the main activity: the credit summary, charging
 * through a bank gateway, the transaction statement, and the cheque and receipt list with its
 * filters, detail dialogs and submit forms. Each test logs in a seeded user with shopAs or
 * openShop plus login, opens a drawer item, then acts on views found inside the current fragment
 * by view(), checking on-screen text, toasts and the rows the stub server's store holds. The
 * static server store is shared: tests read it, and some change it under its monitor. Helpers
 * stand in for what Robolectric does not do on its own: a drag gesture with its animation end, the
 * date picker wheels, camera and gallery results, and the bank's return link.
 */
package com.talsatra.app.talsatra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.test.platform.app.InstrumentationRegistry;

import apistub.MoneyApi;

import app.dialog.CheckDetailsDialog;
import app.dialog.ReceiptDetailsDialog;
import app.fragment.ChargeFragment;
import app.fragment.CheckSubmitFragment;
import app.fragment.CreditFragment;
import app.fragment.FinancialOrdersFragment;
import app.fragment.ReceiptSubmitFragment;
import app.fragment.TransactionListFragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.parse.R;
import com.talsatra.app.talsatra.view.activity.ActivityMain;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Money: credit summary, charge, transactions, cheques and receipts (users 6001-6006 of seed-money.json). */
public class MoneyTest extends AppTestBase {

    @Test
    public void creditSummaryRefreshesAndLeadsToCharge() throws Exception {
        // shopAs opens the shop and logs in with the account built from the "money-" prefix, so
        // the figures below come from that user's seeded rows.
        ActivityMain activity = shopAs("mina");
        activity.findViewById(R.id.drawer_rl_container_drawer_item_money_bag).performClick();
        // Both the fragment and a non-empty credit text are awaited, because the figures are
        // filled only after the server answers; checking the fragment alone could read an empty
        // field.
        waitFor("the credit figures", () -> current(activity) instanceof CreditFragment && !text(activity, R.id.frg_credit_txt_credit).isEmpty());
        // balance 120,000, the shop's credit 50,000: usable 170,000
        assertTrue(text(activity, R.id.frg_credit_txt_credit).startsWith("120,000"));
        // startsWith is used because the shown text has more after the grouped number.
        assertTrue(text(activity, R.id.frg_credit_txt_remained).startsWith("50,000"));
        // Usable is the sum of the two figures above: 120,000 + 50,000 = 170,000.
        assertTrue(text(activity, R.id.frg_credit_txt_usable).startsWith("170,000"));
        // The expected text comes from the stub's own converter for a fixed millisecond timestamp,
        // so the test and the screen use the same calendar conversion.
        assertEquals(apistub.Store.persianDate(1893456000000L), text(activity, R.id.frg_credit_txt_date));

        // the shop takes 20,000 off the balance; a pull shows it
        JSONObject mina = server.store.find("users", 6001);
        // The row is changed while holding the store's monitor, so code that also synchronizes on
        // the store does not see it half-updated.
        synchronized (server.store) {
            mina.put("credit", 100000);
        }
        // A real drag is needed so the layout's refresh listener runs and the fragment fetches the
        // figures again.
        pull(view(activity, R.id.frg_credit_swipe_refresh));
        waitFor("the new balance", () -> text(activity, R.id.frg_credit_txt_credit).startsWith("100,000"));
        // Only the balance changed, so usable drops by the same 20,000: 100,000 + 50,000 =
        // 150,000.
        assertTrue(text(activity, R.id.frg_credit_txt_usable).startsWith("150,000"));

        // The add-credit button on the summary is one way into the charge screen.
        view(activity, R.id.addCreditBtn).performClick();
        waitFor("the charge screen", () -> current(activity) instanceof ChargeFragment);
    }

    @Test
    public void chargeOpensTheBankPageAndTheReturnLinkTells() throws Exception {
        ActivityMain activity = shopAs("reza");
        activity.findViewById(R.id.drawer_rl_container_drawer_item_charge).performClick();
        // The spinner is read only once it holds both gateways, since it is filled from a server
        // reply.
        waitFor("the gateways", () -> current(activity) instanceof ChargeFragment
                && ((Spinner) view(activity, R.id.frg_charge_spinner_banks)).getCount() == 2);
        Spinner gateways = view(activity, R.id.frg_charge_spinner_banks);
        // a gateway without a title shows the name of its type
        assertEquals("Shop online payment", rowText(gateways, 0));
        // The second gateway's label comes from a string resource for its gateway type, so it
        // follows the app's locale.
        assertEquals(activity.getString(R.string.bank_module_type_mellat), rowText(gateways, 1));

        // no amount: nothing is asked
        int before = server.store.list("transactions").size();
        // A submit with no amount typed: the count check further down (before + 1) shows this
        // click added no transaction.
        view(activity, R.id.frg_charge_btn_submit).performClick();
        // Selecting row 1 makes the pending transaction carry that gateway's id as bank_id,
        // checked below.
        gateways.setSelection(1);
        ((EditText) view(activity, R.id.frg_charge_txt_amount)).setText("150000");
        view(activity, R.id.frg_charge_btn_submit).performClick();
        // nextStarted waits for the browser intent, which is started only after the server has
        // created the pending transaction.
        Intent bank = nextStarted(activity);
        assertEquals(before + 1, server.store.list("transactions").size());
        // The new transaction is appended, so it sits at index before.
        JSONObject pending = server.store.list("transactions").get(before);
        assertEquals(6002, pending.optInt("user_id"));
        assertEquals(150000, pending.optInt("amount"));
        assertEquals(6002, pending.optInt("bank_id"));
        // Status 0 marks the transaction as not yet settled by the bank.
        assertEquals(0, pending.optInt("status"));
        assertEquals(Intent.ACTION_VIEW, bank.getAction());
        // The bank page address carries the pending transaction's id, which is how the settlement
        // is tied back to it.
        assertEquals("https://core.shop.example/frontend/web/bank?id=" + pending.optInt("id"), bank.getDataString());

        // the bank takes the payment and sends the user back
        bankSettles(pending.optInt("id"), true);
        // The return link reaches the already running activity through onNewIntent; status=true
        // gives the success toast.
        openLink(activity, "talsatra://app/charge?status=true");
        assertEquals(activity.getString(R.string.alert_charge_done), ShadowToast.getTextOfLatestToast());
        // After settlement the user's credit equals the charged amount.
        assertEquals(150000, server.store.find("users", 6002).optInt("credit"));
        // Both status=false and a link with no status give the failure toast, so only an explicit
        // true counts as success.
        openLink(activity, "talsatra://app/charge?status=false");
        assertEquals(activity.getString(R.string.alert_charge_failed), ShadowToast.getTextOfLatestToast());
        openLink(activity, "talsatra://app/charge");
        assertEquals(activity.getString(R.string.alert_charge_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void chargeWithoutAGatewayIsRefused() {
        // Another shop is opened directly, since shopAs always uses the same one; this shop offers
        // no gateway.
        ActivityMain activity = openShop("Isfahan Banners");
        login(activity, "money-sami", "money-sami-pass-1");
        activity.findViewById(R.id.drawer_rl_container_drawer_item_charge).performClick();
        waitFor("the charge screen", () -> current(activity) instanceof ChargeFragment);
        ((EditText) view(activity, R.id.frg_charge_txt_amount)).setText("20000");
        // An amount is typed but no gateway can be chosen, so submit is refused with a toast.
        view(activity, R.id.frg_charge_btn_submit).performClick();
        assertEquals(activity.getString(R.string.canNotChargeString), ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((Spinner) view(activity, R.id.frg_charge_spinner_banks)).getCount());
        // No transaction was created for this user, so the refusal happens before any request is
        // made.
        assertTrue(server.store.where("transactions", t -> t.optInt("user_id") == 6007).isEmpty());
    }

    @Test
    public void transactionsAreCachedUntilPulled() throws Exception {
        ActivityMain activity = shopAs("leila");
        activity.findViewById(R.id.drawer_rl_container_drawer_item_credit_account).performClick();
        waitFor("the transaction screen", () -> current(activity) instanceof TransactionListFragment);
        // The first pull makes the screen fetch the statement.
        pull(view(activity, R.id.frg_transaction_list_swipe_refresh));
        RecyclerView list = view(activity, R.id.frg_transaction_list_recycle);
        // The wait is on the last seeded row, so both rows have been bound before the count is
        // checked.
        waitFor("the statement", () -> row(list, "Order 18 business cards") != null);
        assertEquals(2, list.getAdapter().getItemCount());
        // holds searches all text under the row, so the amount matches wherever it sits in the
        // row's layout.
        assertTrue(holds(row(list, "Online charge"), "100,000"));
        assertTrue(holds(row(list, "Order 18 business cards"), "70,000"));

        // the shop adds a transaction; the screen opened again shows the cached list until pulled
        synchronized (server.store) {
            // A third transaction is added on the server while the statement screen is still
            // holding the old list.
            server.store.insert("transactions", new JSONObject().put("company_id", 1).put("user_id", 6003).put("type", "admin")
                    .put("amount", 5000).put("credit", 75000).put("status", 1).put("description", "Gift from the shop")
                    .put("date_persian", "1403/05/01"));
        }
        // Back leaves the screen so the drawer click below opens it again.
        activity.onBackPressed();
        activity.findViewById(R.id.drawer_rl_container_drawer_item_credit_account).performClick();
        // The adapter is awaited too, because the reopened screen binds its list before the count
        // is read.
        waitFor("the transaction screen", () -> current(activity) instanceof TransactionListFragment
                && ((RecyclerView) view(activity, R.id.frg_transaction_list_recycle)).getAdapter() != null);
        RecyclerView cached = view(activity, R.id.frg_transaction_list_recycle);
        // Still two rows: reopening shows the cached list and fetches nothing.
        assertEquals(2, cached.getAdapter().getItemCount());
        // Only a pull fetches again, bringing in the new row and making three.
        pull(view(activity, R.id.frg_transaction_list_swipe_refresh));
        waitFor("the new transaction", () -> row(cached, "Gift from the shop") != null);
        assertEquals(3, cached.getAdapter().getItemCount());
    }

    @Test
    public void noTransactionsIsTold() throws Exception {
        ActivityMain activity = shopAs("omid");
        activity.findViewById(R.id.drawer_rl_container_drawer_item_credit_account).performClick();
        waitFor("the transaction screen", () -> current(activity) instanceof TransactionListFragment);
        // For this user the statement is empty; the pull's reply leads to the toast below.
        pull(view(activity, R.id.frg_transaction_list_swipe_refresh));
        // The toast comes after the server reply, so it is awaited rather than read at once.
        waitFor("the toast", () -> activity.getString(R.string.alert_no_transactions).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void chequesAndReceiptsByStateWithDetailsAndForms() {
        ActivityMain activity = shopAs("omid");
        activity.findViewById(R.id.drawer_rl_container_drawer_item_financial).performClick();
        // All three of this user's cheques and receipts are listed while every filter is on.
        waitFor("the list", () -> current(activity) instanceof FinancialOrdersFragment
                && list(activity).getAdapter().getItemCount() == 3);
        // accepted and not accepted off: only the pending transfer is left
        view(activity, R.id.acceptedFilterBtn).performClick();
        // With accepted and not accepted both toggled off, the pending transfer is the only row
        // left.
        view(activity, R.id.notAcceptedFilterBtn).performClick();
        waitFor("the pending one", () -> list(activity).getAdapter().getItemCount() == 1);
        assertNotNull(row(list(activity), "80,000"));
        // The store agrees: this user has exactly one receipt with status 0.
        assertEquals(1, server.store.where("receipts", r -> r.optInt("user_id") == 6004 && r.optInt("status") == 0).size());

        click(row(list(activity), "80,000"));
        // The dialog is looked up by tag in the current fragment's child fragment manager once its
        // view exists.
        ReceiptDetailsDialog receipt = dialog(activity, "dialog_receipt_details");
        assertEquals("Mellat 6104-3371-0000-1111", text(receipt.getView(), R.id.receiptBankTxt));
        assertEquals("TR-55120", text(receipt.getView(), R.id.receiptNumberTxt));
        // Dismissed so the next row click runs on the list with no dialog open.
        receipt.dismiss();

        // Turning accepted back on adds the accepted cheque to the pending row, making two.
        view(activity, R.id.acceptedFilterBtn).performClick();
        waitFor("the accepted cheque", () -> list(activity).getAdapter().getItemCount() == 2);
        click(row(list(activity), "450,000"));
        CheckDetailsDialog cheque = dialog(activity, "dialog_check_details");
        assertEquals("Tejarat", text(cheque.getView(), R.id.bankNameTxt));
        assertEquals("1024", text(cheque.getView(), R.id.bankBranchCodeTxt));
        assertEquals("Omid Rahimi", text(cheque.getView(), R.id.checkOwnerTxt));
        // This cheque's details show the picture holder.
        assertEquals(View.VISIBLE, cheque.getView().findViewById(R.id.receiptImageHolder).getVisibility());
        cheque.dismiss();

        // the panel: back closes it first, then its two rows open the forms
        FloatingActionButton fab = view(activity, R.id.floatingBtn);
        // The first click expands the floating button's panel.
        fab.performClick();
        assertTrue(fab.isExpanded());
        // Back collapses the expanded panel and leaves the screen in place.
        activity.onBackPressed();
        assertFalse(fab.isExpanded());
        assertTrue(current(activity) instanceof FinancialOrdersFragment);
        fab.performClick();
        // With the panel open, the cheque row opens the cheque form.
        view(activity, R.id.checkHolder).performClick();
        waitFor("the cheque form", () -> current(activity) instanceof CheckSubmitFragment);
        activity.onBackPressed();
        // The list fragment is awaited with its view, since it is shown again after back and its
        // views are looked up afresh.
        waitFor("the list again", () -> current(activity) instanceof FinancialOrdersFragment && current(activity).getView() != null);
        ((FloatingActionButton) view(activity, R.id.floatingBtn)).performClick();
        view(activity, R.id.receiptHolder).performClick();
        waitFor("the receipt form", () -> current(activity) instanceof ReceiptSubmitFragment);
    }

    @Test
    public void submitAChequeWithACameraPicture() throws Exception {
        // the shop names no currency unit: the amount goes as typed
        JSONObject shop = server.store.find("companies", 1);
        // The unit setting is removed before the form opens, so the form loads the shop without
        // it.
        Object unit = shop.remove("setting_unit");
        ActivityMain activity = openForm("nava", R.id.checkHolder);
        // The setting is put back right after the form has opened, so the shared store again holds
        // what it was seeded with.
        shop.put("setting_unit", unit);
        waitFor("the cheque form", () -> current(activity) instanceof CheckSubmitFragment);
        type(activity, R.id.checkBankNameExt, "Tejarat");
        type(activity, R.id.checkBranchCodeExt, "2048");
        type(activity, R.id.checkAmountExt, "320000");
        type(activity, R.id.checkAccountOwner, "Nava Sadeghi");
        type(activity, R.id.accountNumberExt, "0203-66602");
        type(activity, R.id.receiptNumberExt, "CHQ-10001");
        type(activity, R.id.checkDescriptionExt, "For the catalogue order");
        view(activity, R.id.checkDateBtn).performClick();
        // pickDate sets the three wheels of the picker opened by the date button and confirms.
        pickDate(1403, 7, 15);
        // The date text has no zero padding: month 7 and day 15 read 7/15.
        assertEquals("1403/7/15", text(activity, R.id.checkDateExt));

        view(activity, R.id.receiptPicUploader).performClick();
        view(activity, R.id.chooseFromCamera).performClick();
        // The picture button starts a chooser for a result; the camera intent is wrapped inside it
        // as EXTRA_INTENT.
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        Intent camera = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        // EXTRA_OUTPUT is the Uri the app gave the camera for its picture.
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // the camera writes its picture where the Uri points (the provider's root of the app's files)
        Files.write(new File(new File(activity.getFilesDir(), "media"), output.getLastPathSegment()).toPath(), "cheque picture".getBytes());
        // The result carries no data Intent, so the form must take the picture from the output Uri
        // it chose itself.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, null);
        // The state text confirms the attachment before submitting.
        assertEquals(activity.getString(R.string.file_attached_successfully), text(activity, R.id.checkUploadStateTxt));

        view(activity, R.id.checkSubmitBtn).performClick();
        waitFor("the saved cheque", () -> activity.getString(R.string.check_successfully_submited).equals(ShadowToast.getTextOfLatestToast()));
        // only asserts exactly one receipt row for this user, so the single submit saved a single
        // row.
        JSONObject saved = only(server.store.where("receipts", r -> r.optInt("user_id") == 6005));
        // The saved row carries type 1 for this cheque.
        assertEquals(1, saved.optInt("type"));
        // The amount is stored as typed, 320000, since the shop named no unit when the form
        // opened.
        assertEquals(320000, saved.optInt("amount"));
        assertEquals("1403/7/15", saved.optString("receipt_date"));
        assertEquals("2048", saved.optString("branch_code"));
        assertEquals("0203-66602", saved.optString("account_number"));
        assertEquals("CHQ-10001", saved.optString("receipt_number"));
        // The stored path begins with "uploads/"; stripping it finds the file in the stub's upload
        // folder, and a non-zero length shows the bytes arrived.
        assertTrue(new File(server.store.uploadDir, saved.optString("pic").substring("uploads/".length())).length() > 0);
        // After saving, the app returns to the list, which shows the new amount grouped as
        // 320,000.
        waitFor("the list with the cheque", () -> current(activity) instanceof FinancialOrdersFragment
                && current(activity).getView() != null && row(list(activity), "320,000") != null);
    }

    @Test
    public void submitAReceiptWithAGalleryPicture() throws Exception {
        ActivityMain activity = openForm("kian", R.id.receiptHolder);
        // Both banks are awaited, since the spinner is filled from a server reply.
        waitFor("the banks", () -> current(activity) instanceof ReceiptSubmitFragment
                && ((Spinner) view(activity, R.id.frg_receipt_spinner_banks)).getCount() == 2);
        Spinner banks = view(activity, R.id.frg_receipt_spinner_banks);
        assertEquals("Mellat 6104-3371-0000-1111", rowText(banks, 0));
        assertEquals("Saman 6219-8610-0000-2222", rowText(banks, 1));
        // Choosing row 1 stores that bank's id and label on the receipt, checked below.
        banks.setSelection(1);
        ((Spinner) view(activity, R.id.frg_receipt_spinner_paymentType)).setSelection(2);
        type(activity, R.id.receiptAmountExt, "64000");
        type(activity, R.id.receiptNumber, "CC-31337");
        type(activity, R.id.receiptDescriptionExt, "Card to card for the stickers");
        view(activity, R.id.receiptDateBtn).performClick();
        pickDate(1403, 2, 9);

        view(activity, R.id.receiptPicUploader).performClick();
        // The gallery result carries the picked file as the data Uri of the result Intent, unlike
        // the camera path.
        view(activity, R.id.chooseFromGallery).performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        File file = new File(activity.getCacheDir(), "receipt.jpg");
        Files.write(file.toPath(), "receipt picture from the gallery".getBytes());
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // The receipt form uses a different string resource for its attached state than the cheque
        // form.
        assertEquals(activity.getString(R.string.fileAttached), text(activity, R.id.receiptUploadStateTxt));

        view(activity, R.id.receiptSubmitBtn).performClick();
        waitFor("the saved receipt", () -> activity.getString(R.string.Receipt_successfully_submited).equals(ShadowToast.getTextOfLatestToast()));
        JSONObject saved = only(server.store.where("receipts", r -> r.optInt("user_id") == 6006));
        // The saved type is 3, from payment type position 2.
        assertEquals(3, saved.optInt("type"));
        assertEquals(6002, saved.optInt("receipt_bank"));
        assertEquals("Saman 6219-8610-0000-2222", saved.optString("bank_name"));
        assertEquals(64000, saved.optInt("amount"));
        assertEquals("1403/2/9", saved.optString("receipt_date"));
        assertEquals("CC-31337", saved.optString("receipt_number"));
        // The uploaded bytes match the picked file exactly.
        assertEquals("receipt picture from the gallery",
                new String(Files.readAllBytes(new File(server.store.uploadDir, saved.optString("pic").substring("uploads/".length())).toPath())));
        // The list shows the new receipt grouped as 64,000 after the form closes.
        waitFor("the list with the receipt", () -> current(activity) instanceof FinancialOrdersFragment
                && current(activity).getView() != null && row(list(activity), "64,000") != null);
    }

    @Test
    public void formsCheckTheirFieldsInOrder() {
        ActivityMain activity = openForm("nava", R.id.checkHolder);
        waitFor("the cheque form", () -> current(activity) instanceof CheckSubmitFragment);
        int before = server.store.list("receipts").size();
        // Each row holds the toast expected on submit, then the field to fill and its value, so
        // the next submit reports the following missing field.
        Object[][] steps = {
                {"مقدار باید بیشتر از صفر باشد.", R.id.checkAmountExt, "1000"},
                {"نام بانک وارد نشده است.", R.id.checkBankNameExt, "Melli"},
                {"کد شعبه وارد نشده است.", R.id.checkBranchCodeExt, "11"},
                {"صاحب حساب وارد نشده است.", R.id.checkAccountOwner, "Nava"},
                {"شماره حساب وارد نشده است.", R.id.accountNumberExt, "22"}};
        // Each pass submits, checks the toast naming what is still missing, then fills that field;
        // the rows thus fix the order in which the cheque form validates.
        for (Object[] step : steps) {
            view(activity, R.id.checkSubmitBtn).performClick();
            assertEquals(step[0], ShadowToast.getTextOfLatestToast());
            type(activity, (Integer) step[1], (String) step[2]);
        }
        // With every text field filled, the date is the last check left.
        view(activity, R.id.checkSubmitBtn).performClick();
        assertEquals("تاریخ ثبت چک انتخاب نشده است.", ShadowToast.getTextOfLatestToast());
        // No receipt was saved by any of the refused submits.
        assertEquals(before, server.store.list("receipts").size());

        activity.onBackPressed();
        waitFor("the list again", () -> current(activity) instanceof FinancialOrdersFragment && current(activity).getView() != null);
        ((FloatingActionButton) view(activity, R.id.floatingBtn)).performClick();
        view(activity, R.id.receiptHolder).performClick();
        waitFor("the banks", () -> current(activity) instanceof ReceiptSubmitFragment
                && ((Spinner) view(activity, R.id.frg_receipt_spinner_banks)).getCount() == 2);
        // On the receipt form the payment type is checked first, before the amount.
        view(activity, R.id.receiptSubmitBtn).performClick();
        assertEquals("روش پرداخت انتخاب نشده است.", ShadowToast.getTextOfLatestToast());
        ((Spinner) view(activity, R.id.frg_receipt_spinner_paymentType)).setSelection(1);
        type(activity, R.id.receiptAmountExt, "5000");
        view(activity, R.id.receiptSubmitBtn).performClick();
        assertEquals("تاریخ ثبت حواله انتخاب نشده است.", ShadowToast.getTextOfLatestToast());
        // Again nothing was saved.
        assertEquals(before, server.store.list("receipts").size());
    }

    // ---- helpers of this area

    /** The bank's part (an outside service): it takes the payment or not. */
    private static void bankSettles(int transactionId, boolean paid) throws Exception {
        // The stub marks the pending transaction as paid or not; a paid one raises the user's
        // credit by its amount.
        MoneyApi.settle(server.store, transactionId, paid);
    }

    /** What a spinner's rows show. */
    private static String rowText(Spinner spinner, int position) {
        // The adapter builds the dropdown row with no view to reuse; its text is trimmed because
        // allText ends each text with a newline.
        return allText(spinner.getAdapter().getDropDownView(position, null, spinner)).trim();
    }

    private static JSONObject only(List<JSONObject> rows) {
        // Fails the test unless exactly one row matches.
        assertEquals(1, rows.size());
        return rows.get(0);
    }

    private static ActivityMain shopAs(String user) {
        // Every user of this area logs in to the same shop, with login and password built from the
        // user's short name.
        ActivityMain activity = openShop("Blue Print House");
        login(activity, "money-" + user, "money-" + user + "-pass-1");
        return activity;
    }

    /** The financial screen, then a row of its FAB panel. */
    private static ActivityMain openForm(String user, int panelRow) {
        ActivityMain activity = shopAs(user);
        activity.findViewById(R.id.drawer_rl_container_drawer_item_financial).performClick();
        // The holder of the cheque and receipt rows must be visible before the floating button is
        // clicked.
        waitFor("the list", () -> current(activity) instanceof FinancialOrdersFragment
                && view(activity, R.id.checkAndReceiptHolder).getVisibility() == View.VISIBLE);
        ((FloatingActionButton) view(activity, R.id.floatingBtn)).performClick();
        view(activity, panelRow).performClick();
        return activity;
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T view(ActivityMain activity, int id) {
        // Looks only inside the current fragment's view; a fragment with no view yet makes this
        // throw, which is why waits also check getView().
        return (T) current(activity).getView().findViewById(id);
    }

    private static RecyclerView list(ActivityMain activity) {
        return view(activity, R.id.recyclerView);
    }

    private static String text(ActivityMain activity, int id) {
        // Reads text from the current fragment's view.
        return text(current(activity).getView(), id);
    }

    private static String text(View root, int id) {
        // The id must name a TextView or an EditText, which is also a TextView.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void type(ActivityMain activity, int id, String value) {
        ((EditText) view(activity, id)).setText(value);
    }

    private static boolean holds(View row, String text) {
        // Example: a row with texts "Online charge" and "100,000" gives "Online
        // charge\n100,000\n", which holds "100,000".
        return allText(row).contains(text);
    }

    /**
     * Walks the tree depth-first, in child order, adding each TextView's text and a newline; other
     * leaf views add nothing.
     */
    private static String allText(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder text = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text.append(allText(((ViewGroup) view).getChildAt(i)));
            }
        }
        return text.toString();
    }

    @SuppressWarnings("unchecked")
    private static <T extends androidx.fragment.app.DialogFragment> T dialog(ActivityMain activity, String tag) {
        // Waits until the dialog fragment exists and has created its view, since callers read
        // fields from that view.
        waitFor("the dialog " + tag, () -> current(activity).getChildFragmentManager().findFragmentByTag(tag) != null
                && current(activity).getChildFragmentManager().findFragmentByTag(tag).getView() != null);
        return (T) current(activity).getChildFragmentManager().findFragmentByTag(tag);
    }

    /** A pull on the list, as a finger drags it down. */
    private static void pull(SwipeRefreshLayout swipe) throws Exception {
        // Twelve moves, 10 ms apart, take y from 90 to 970 in 80 px steps after a down at 10, then
        // an up at 970: a 960 px drag down the middle, long enough that the layout starts
        // refreshing, as the assert checks.
        long t = SystemClock.uptimeMillis();
        float x = swipe.getWidth() / 2f;
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int i = 1; i <= 12; i++) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, 10 + i * 80, 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 130, MotionEvent.ACTION_UP, x, 970, 0));
        assertTrue("the pull started", swipe.isRefreshing());
        // The spinner's animation ends: Android's drawing tells the view (View.onAnimationEnd), which is
        // where SwipeRefreshLayout calls its listener; Robolectric runs the animation without drawing.
        java.lang.reflect.Method ended = View.class.getDeclaredMethod("onAnimationEnd");
        ended.setAccessible(true);
        for (int i = 0; i < swipe.getChildCount(); i++) {
            // The spinner child is matched by its simple class name rather than by type.
            if (swipe.getChildAt(i).getClass().getSimpleName().equals("CircleImageView")) {
                ended.invoke(swipe.getChildAt(i));
            }
        }
    }

    /** The Persian date picker: the three wheels set, then its positive button. */
    private static void pickDate(int year, int month, int day) {
        // Takes the most recently shown alert dialog, which is the picker the date button just
        // opened.
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        List<NumberPicker> wheels = new java.util.ArrayList<>();
        collect(picker.getWindow().getDecorView(), wheels);
        // The wheels are set in the order collect found them: year, month, day.
        wheels.get(0).setValue(year);
        wheels.get(1).setValue(month);
        wheels.get(2).setValue(day);
        // The positive button writes the chosen date into the form.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Running the main looper lets work posted by the click finish before the caller reads the
        // date text.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * Collects every NumberPicker depth-first, in child order, and does not look inside a picker.
     */
    private static void collect(View view, List<NumberPicker> wheels) {
        if (view instanceof NumberPicker) {
            wheels.add((NumberPicker) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), wheels);
            }
        }
    }


    private static Intent nextStarted(ActivityMain activity) {
        // A one-element array lets the lambda hand the found Intent back out.
        Intent[] started = new Intent[1];
        waitFor("the bank page", () -> {
            // Each poll takes the next started activity, so any that is not an ACTION_VIEW is
            // passed over and not seen again.
            started[0] = shadowOf(activity).getNextStartedActivity();
            return started[0] != null && Intent.ACTION_VIEW.equals(started[0].getAction());
        });
        return started[0];
    }

    /** The bank page sends the user back to the running main screen. */
    private static void openLink(ActivityMain activity, String link) {
        // The link is given to the running activity through onNewIntent, as the bank's return
        // would, rather than starting a new one.
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(activity,
                new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        // The looper is run so the toast raised by the link is shown before the caller reads it.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
