/*
 * Robolectric tests that drive ActivityMain through the account flows: registering from the drawer
 * and from the login dialog's second tab, activating with a typed code or one delivered by SMS,
 * logging in on the login screen and in the dialog a logged-out price request opens, logging out
 * by hand and by a 403, the session refresh on restart, and password recovery by SMS and by email.
 * Each test works the views as a user would, through type, pick and performClick. Because answers
 * come back asynchronously, each result is then awaited with waitFor. Results are checked twice:
 * in the UI (toasts, drawer, current fragment) and in server.store's tables of users, codes and
 * asks. The helpers at the end fill fields in the order a user would, moving focus as they go,
 * because the form checks each field when it loses focus.
 */
package com.talsatra.app.talsatra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.askprice.AskPriceFormFragment;
import app.askprice.AskPriceListFragment;
import app.dialog.LoginRegisterDialog;
import app.model.SpinnerItem;
import app.model.User;
import app.password.ChangePasswordFragment;
import app.password.ForgotPasswordFragment;
import app.password.MobileActivationFragment;
import app.password.PasswordRecoveryWaysFragment;

import com.goodiebag.pinview.Pinview;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.material.tabs.TabLayout;
import com.parse.R;
import com.talsatra.app.talsatra.view.activity.ActivityMain;
import com.talsatra.app.talsatra.view.activity.ActivitySearchCompany;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import register.RegisterFragment;
import register.RegisterHostFragment;

/**
 * The account: log in (login screen, the login dialog of an order screen), register and
 * activate (drawer, dialog tab), log out and the ended session, password recovery, session refresh.
 * Users of seed-account.json (ids 1000-1999) or made here; the codes the stand-in "sends" are in its
 * table "codes".
 */
public class AccountTest extends AppTestBase {

    /**
     * Registers through the drawer, then checks the stored user field by field. It then walks the
     * activation form through an empty code, a wrong code and the right code.
     */
    @Test
    public void registerFromTheDrawerThenActivate() throws Exception {
        ActivityMain activity = openShop("Blue Print House");
        RegisterFragment form = openRegisterForm(activity);
        fill(activity, form, "Omid Tehrani", "omidtehrani", "09120001101");
        form.getView().findViewById(R.id.frg_register_btn_submit).performClick();

        waitFor("the activation form", () -> activity.findViewById(R.id.frg_mobile_activation_txt_code) != null);
        // The new user is found by username in server.store. It must exist but stay inactive until
        // a code is entered.
        JSONObject user = first("users", u -> "omidtehrani".equals(u.optString("username")));
        assertFalse(user.getBoolean("active"));
        // A single joined string compares nine stored fields at once. Email and password come from
        // fill, which always types username plus @mail.example and omid-pass. gender, city and
        // occupation_id are read with get and toString, so the comparison holds whichever JSON
        // type they are stored as.
        assertEquals("Omid Tehrani|09120001101|omidtehrani@mail.example|omid-pass|1|2|1002|5 Azadi St|0012345678",
                String.join("|", user.getString("name"), user.getString("mobile"), user.getString("email"), user.getString("password"),
                        user.get("gender").toString(), user.get("city").toString(), user.get("occupation_id").toString(),
                        user.getString("address"), user.getString("melli_code")));
        // 1370/5/12 is 3 August 1991
        assertEquals(java.time.LocalDate.of(1991, 8, 3).atStartOfDay(java.time.ZoneId.of("Asia/Tehran")).toEpochSecond(),
                user.getLong("birthday"));
        // The code record is matched by the new user's id. Its to field must be the mobile typed
        // into the form.
        JSONObject code = first("codes", c -> c.optInt("user_id") == user.optInt("id"));
        assertEquals("09120001101", code.getString("to"));

        // no code, a wrong code, then the code the stand-in sent
        View submit = activity.findViewById(R.id.frg_mobile_actiovation_btn_submit);
        // The empty-code toast is checked right after the click with no wait, so the app must
        // refuse an empty code synchronously.
        submit.performClick();
        assertToast(activity, R.string.error_no_activation_code);
        type(decor(activity), R.id.frg_mobile_activation_txt_code, "0000");
        submit.performClick();
        // A wrong code is refused by the server. The test therefore waits for the server's message
        // instead of asserting at once.
        waitFor("the refusal", () -> "The activation code is wrong".equals(toast()));
        // Typing replaces the wrong code, and code holds the exact digits server.store recorded
        // for this user.
        type(decor(activity), R.id.frg_mobile_activation_txt_code, code.getString("code"));
        submit.performClick();
        // Activation also logs the user in. The wait ends as soon as User.isLoggedIn turns true.
        waitFor("the activation", () -> User.isLoggedIn(activity));
        assertToast(activity, R.string.alert_activation_done);
        // The user record and the code record are the same JSONObjects the server updates, so
        // reading them again shows the new flags.
        assertTrue(user.getBoolean("active") && code.getBoolean("used"));
        // The token the app saved must map back, on the server, to the user who just registered.
        assertEquals(user.getInt("id"), server.store.userByToken(User.getSavedUser(activity).token).getInt("id"));
        // After activation the register page gives way to MainFragment.
        waitFor("the register page to close", () -> current(activity) instanceof app.fragment.MainFragment);
        assertLoggedIn(activity, "Omid Tehrani");
    }

    @Test
    public void registerWhereTheShopHasNoTerms() throws Exception {
        // The shop record is company 1. Its terms setting is removed only while openShop loads the
        // shop.
        JSONObject shop = server.store.find("companies", 1);
        Object terms = shop.remove("setting_site_law");
        ActivityMain activity = openShop("Blue Print House");
        // The value is put back on the same record after the app has read the shop, so only this
        // activity's form is built without terms.
        shop.put("setting_site_law", terms);
        RegisterFragment form = openRegisterForm(activity);
        // Without terms, no view with id 1000 is added to the form. fill only clicks that view
        // when it exists, so the submit still reaches activation.
        assertNull(form.getView().findViewById(1000));
        fill(activity, form, "Kaveh Nouri", "kavehnouri", "09120001107");
        form.getView().findViewById(R.id.frg_register_btn_submit).performClick();
        waitFor("the activation form", () -> activity.findViewById(R.id.frg_mobile_activation_txt_code) != null);
    }

    @Test
    public void registerFormChecks() throws Exception {
        ActivityMain activity = openShop("Blue Print House");
        RegisterFragment form = openRegisterForm(activity);
        View root = form.getView();
        View submit = root.findViewById(R.id.frg_register_btn_submit);
        // With every field empty, the latest toast is the username error.
        submit.performClick();
        assertToast(activity, R.string.error_username_invalid);

        // each field is checked when it loses focus; taken values by the stand-in
        Object[][] checks = {
                {R.id.frg_register_txt_username, "sara", R.string.error_username_used_before},
                {R.id.frg_register_txt_username, "sara_1", R.string.error_username_english_and_number},
                {R.id.frg_register_txt_mobile, "0912000", R.string.error_mobile_min_is_11},
                {R.id.frg_register_txt_mobile, "0912000000a", R.string.error_mobile_malformed},
                {R.id.frg_register_txt_mobile, "09120000001", R.string.error_mobile_used_before},
                {R.id.frg_register_txt_email, "sara@", R.string.error_email_malformed},
                {R.id.frg_register_txt_email, "sara@mail.example", R.string.error_email_used_before},
                {11, "12345", R.string.error_national_code_min_is_10},
                {11, "12345678ab", R.string.error_national_malformed},
                {R.id.frg_register_txt_password, "abc", R.string.error_password_min_is_4}};
        // Each row holds a field id, the value to type and the message expected. Rows that expect
        // a used-before message rely on users already present in server.store.
        for (Object[] check : checks) {
            // The toast count is taken before typing, so each wait needs a new toast. Without it,
            // a matching message left over from an earlier row could pass the wait.
            int shown = ShadowToast.shownToastCount();
            type(root, (Integer) check[0], (String) check[1]);
            // Moving focus to the name field takes it away from the field just typed into, which
            // starts that field's check.
            root.findViewById(R.id.frg_register_txt_name).requestFocus();
            String expected = activity.getString((Integer) check[2]);
            // waitFor is used because some checks, such as used-before, wait for a server answer.
            waitFor(expected, () -> ShadowToast.shownToastCount() > shown && expected.equals(toast()));
        }

        // the whole form but the terms, then without a gender
        fill(activity, form, "Ali Asghari", "aliasghari", "09120001102");
        // The view with id 1000 was ticked by fill, so this click unticks it. The submit then
        // stops at the missing terms.
        root.findViewById(1000).performClick();
        submit.performClick();
        assertToast(activity, R.string.error_no_law_checked);
        // Ticking it again and then picking the spinner entry whose label contains the gender
        // prompt leaves only the gender unset.
        root.findViewById(1000).performClick();
        pick(root.findViewById(6), activity.getString(R.string.gender));
        submit.performClick();
        assertToast(activity, R.string.error_no_gender);

        // the stand-in refuses a username taken since its check
        pick(root.findViewById(6), "Female");
        // This row is inserted after the username passed its focus-loss check. Only the server's
        // check at submit time can then catch the clash.
        server.store.insert("users", new JSONObject().put("company_id", 1).put("username", "aliasghari").put("password", "x"));
        submit.performClick();
        waitFor("the refusal", () -> "This username is taken".equals(toast()));
        // After the refusal, the submit button must read the register label again.
        assertEquals(activity.getString(R.string.register), ((TextView) submit).getText().toString());
        // No user with this mobile was created, so the refused submit stored nothing.
        assertTrue(server.store.where("users", u -> "09120001102".equals(u.optString("mobile"))).isEmpty());
    }

    @Test
    public void logInInTheDialogOfAPriceRequest() throws Exception {
        ActivityMain activity = openShop("Blue Print House");
        // openLoginDialog sends a price request while logged out. This opens the login dialog with
        // the request text already typed.
        LoginRegisterDialog dialog = openLoginDialog(activity, "A sign of 2 x 1 m, please");
        View form = dialog.getView();
        // With both fields empty, the latest toast is the password error, and it is shown without
        // any wait.
        form.findViewById(R.id.frg_login_btn_submit).performClick();
        assertToast(activity, R.string.error_no_password);
        type(form, R.id.frg_login_txt_username, "lalehnoori");
        type(form, R.id.frg_login_txt_password, "wrong");
        form.findViewById(R.id.frg_login_btn_submit).performClick();
        waitFor("the refusal", () -> "The username or password is wrong".equals(toast()));
        // A refused login keeps the dialog added.
        assertTrue(dialog.isAdded());

        type(form, R.id.frg_login_txt_password, "lalehnoori-1");
        form.findViewById(R.id.frg_login_btn_submit).performClick();
        // A successful login must both save the user and dismiss the dialog.
        waitFor("the login", () -> User.isLoggedIn(activity) && !dialog.isAdded());
        assertLoggedIn(activity, "Laleh Noori");
        // the price request carries on with the new session
        waitFor("the price request", () -> !server.store.where("asks", a -> a.optInt("user_id") == 1005).isEmpty());
        // endsWith rather than equals, so the stored content may carry text before what was typed
        // into the form.
        assertTrue(first("asks", a -> a.optInt("user_id") == 1005).getString("content").endsWith("A sign of 2 x 1 m, please"));
    }

    @Test
    public void registerInTheDialogThenActivateByTheSms() throws Exception {
        ActivityMain activity = openShop("Blue Print House");
        LoginRegisterDialog dialog = openLoginDialog(activity, "A sign for the new shop");
        ViewPager pager = dialog.getView().findViewById(R.id.pager);
        ((TabLayout) dialog.getView().findViewById(R.id.tab_layout)).getTabAt(1).select();
        // Selecting tab 1 is not enough on its own. The wait also needs a RegisterFragment child
        // whose view already has the view with id 1000, so fill finds every field.
        waitFor("the register tab", () -> pager.getCurrentItem() == 1 && dialog.getChildFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof RegisterFragment && f.getView() != null && f.getView().findViewById(1000) != null));
        // The form is a child of the dialog, not of the activity, so it is taken from the dialog's
        // child fragment manager.
        RegisterFragment form = (RegisterFragment) dialog.getChildFragmentManager().getFragments().stream()
                .filter(f -> f instanceof RegisterFragment).findFirst().get();
        fill(activity, form, "Sahar Jafari", "saharjafari", "09120001103");
        form.getView().findViewById(R.id.frg_register_btn_submit).performClick();

        // Registering from the dialog closes the dialog and shows MobileActivationFragment in the
        // activity.
        waitFor("the activation screen", () -> current(activity) instanceof MobileActivationFragment && !dialog.isAdded());
        JSONObject user = first("users", u -> "saharjafari".equals(u.optString("username")));
        // The code record is matched by the new user's id. Its message field is the full SMS text,
        // not just the code.
        JSONObject code = first("codes", c -> c.optInt("user_id") == user.optInt("id"));
        // the SMS the stand-in sent, as Play services' SMS retriever delivers it
        sms(activity, code.getString("message"));
        // The code field is never typed into here. It must be filled from the SMS text alone.
        EditText codeField = activity.findViewById(R.id.frg_mobile_activation_txt_code);
        waitFor("the code in its field", () -> codeField.getText().toString().equals(code.optString("code")));
        activity.findViewById(R.id.frg_mobile_actiovation_btn_submit).performClick();
        waitFor("the activation", () -> User.isLoggedIn(activity) && current(activity) instanceof app.fragment.MainFragment);
        // showedToast searches every toast shown, not only the latest, so later toasts cannot hide
        // the activation notice.
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.alert_activation_done)));
        assertTrue(user.getBoolean("active"));
        // The saved user id must be the new record's id.
        assertEquals(user.getInt("id"), User.getSavedUser(activity).userId);
        assertLoggedIn(activity, "Sahar Jafari");
    }

    @Test
    public void logInOnTheLoginScreen() throws Exception {
        ActivityMain activity = openShop("Blue Print House");
        openLoginScreen(activity);
        View submit = activity.findViewById(R.id.frg_login_btn_submit);

        // both empty fields are told, nothing is sent
        submit.performClick();
        // Two toasts are shown at once, one for each empty field. The latest is the password
        // error.
        assertEquals(2, ShadowToast.shownToastCount());
        assertToast(activity, R.string.error_no_password);
        // a wrong password: the stand-in's message
        type(decor(activity), R.id.frg_login_txt_username, "minasadeghi");
        type(decor(activity), R.id.frg_login_txt_password, "wrong");
        submit.performClick();
        waitFor("the refusal", () -> "The username or password is wrong".equals(toast()));
        // A refused login leaves no saved user.
        assertFalse(User.isLoggedIn(activity));

        type(decor(activity), R.id.frg_login_txt_password, "minasadeghi-1");
        submit.performClick();
        waitFor("the login", () -> User.isLoggedIn(activity));
        assertToast(activity, R.string.alert_login_done);
        User user = User.getSavedUser(activity);
        // The account with this username has id 1003. Its saved token must map back to that same
        // record in server.store.
        assertEquals(1003, user.userId);
        assertEquals(1003, server.store.userByToken(user.token).getInt("id"));
        // The login screen gives way to MainFragment after the login-done toast.
        waitFor("the home screen", () -> current(activity) instanceof app.fragment.MainFragment);
        assertLoggedIn(activity, "Mina Sadeghi");
    }

    @Test
    public void logOutFromTheDrawerAndWhenTheSessionEnds() throws Exception {
        ActivityMain activity = openShop("Blue Print House");
        login(activity, "nimarahimi", "nimarahimi-1");
        // settle lets the requests started by the login finish before the drawer is used, so no
        // answer arrives mid-step.
        settle();
        String token = User.getSavedUser(activity).token;
        activity.findViewById(R.id.drawer_rl_container_drawer_item_logout).performClick();
        // Logging out must end the session on the server, so the old token no longer resolves to
        // any user.
        waitFor("the session to end", () -> server.store.userByToken(token) == null);
        assertShopSearch(activity);

        // a session the stand-in ended: the next call answered 403 logs the user out
        ActivityMain again = openShop("Blue Print House");
        // A fresh activity and login give a new session for the second half of the test.
        login(again, "nimarahimi", "nimarahimi-1");
        settle();
        // The session ends on the server only. The app still holds and sends the old token.
        server.store.endSession(User.getSavedUser(again).token);
        // The money bag entry is clicked so the app makes a call with the ended token.
        again.findViewById(R.id.drawer_rl_container_drawer_item_money_bag).performClick();
        // isFinishing shows the activity closed itself in answer to the 403.
        waitFor("the logout", again::isFinishing);
        assertShopSearch(again);
    }

    @Test
    public void theDrawerRefreshesTheSession() throws Exception {
        ActivityMain activity = openShop("Blue Print House");
        login(activity, "kavehmoradi", "kavehmoradi-1");
        settle();
        // The token is kept so the test can show that the refresh does not replace the session.
        String token = User.getSavedUser(activity).token;
        // the shop changes the account; the next start's session refresh brings it
        server.store.find("users", 1004).put("name", "Kaveh Moradi-Nia");
        // A second openShop starts the app again with the session saved by the first.
        ActivityMain restarted = openShop("Blue Print House");
        // Right after the start, the drawer still shows the saved name, before the refresh
        // answers.
        assertEquals("Kaveh Moradi", text(restarted, R.id.drawer_txt_user));
        // The refresh updates the saved name but keeps the same token, which still maps to user
        // 1004.
        waitFor("the refreshed user", () -> "Kaveh Moradi-Nia".equals(User.getSavedUser(restarted).name));
        assertEquals(token, User.getSavedUser(restarted).token);
        assertEquals(1004, server.store.userByToken(token).getInt("id"));
        // A third start reads the updated saved user, so the drawer shows the new name at once,
        // with no wait.
        assertEquals("Kaveh Moradi-Nia", text(openShop("Blue Print House"), R.id.drawer_txt_user));
    }

    @Test
    public void recoverThePasswordByTheSmsCode() throws Exception {
        ActivityMain activity = openShop("Blue Print House");
        openLoginScreen(activity);
        activity.findViewById(R.id.forgetPass).performClick();
        waitFor("the forgot password screen", () -> current(activity) instanceof ForgotPasswordFragment);
        // The account is looked up by mobile, and the phone card must become visible.
        ways(activity, "09120001001", R.id.recoveryByPhone);
        // The recovery screen shows both contacts of user 1001.
        assertEquals("09120001001", text(activity, R.id.phoneNumberTxt));
        assertEquals("reza.karimi@mail.example", text(activity, R.id.emailTxt));
        activity.findViewById(R.id.recoveryByPhone).performClick();
        waitFor("the change password screen", () -> current(activity) instanceof ChangePasswordFragment);

        // the SMS with the code the stand-in sent, as Play services' SMS retriever delivers it
        JSONObject code = first("codes", c -> c.optInt("user_id") == 1001);
        // The SMS code was sent to the account's mobile.
        assertEquals("09120001001", code.getString("to"));
        sms(activity, code.getString("message"));
        Pinview pin = activity.findViewById(R.id.frg_change_password_pinview);
        // The Pinview is never typed into. It must be filled from the SMS text alone.
        waitFor("the code in the boxes", () -> pin.getValue().equals(code.optString("code")));

        // Two different passwords are refused on the spot. The error is set on the repeat field
        // and read without a wait.
        type(decor(activity), R.id.password, "rezakarimi-2");
        type(decor(activity), R.id.repeatPassword, "rezakarimi-3");
        activity.findViewById(R.id.frg_forgot_btn_submit).performClick();
        assertEquals(activity.getString(R.string.repeatPassWrongString),
                String.valueOf(((EditText) activity.findViewById(R.id.repeatPassword)).getError()));
        type(decor(activity), R.id.repeatPassword, "rezakarimi-2");
        activity.findViewById(R.id.frg_forgot_btn_submit).performClick();
        // The password change ends on LoginFragment.
        waitFor("the new password", () -> current(activity) instanceof app.fragment.LoginFragment);
        assertToast(activity, R.string.passwordChangeSuccessString);
        // The new password is stored and the code is marked used.
        assertEquals("rezakarimi-2", server.store.find("users", 1001).getString("password"));
        assertTrue(code.getBoolean("used"));

        // Logging in with the new password on the same login screen shows the change took effect.
        type(decor(activity), R.id.frg_login_txt_username, "rezakarimi");
        type(decor(activity), R.id.frg_login_txt_password, "rezakarimi-2");
        activity.findViewById(R.id.frg_login_btn_submit).performClick();
        waitFor("the login with the new password", () -> User.isLoggedIn(activity));
    }

    @Test
    public void passwordRecoveryChecks() throws Exception {
        ActivityMain activity = openShop("Blue Print House");
        openLoginScreen(activity);
        activity.findViewById(R.id.forgetPass).performClick();
        waitFor("the forgot password screen", () -> current(activity) instanceof ForgotPasswordFragment);
        View decor = decor(activity);
        View send = activity.findViewById(R.id.frg_forgot_btn_submit);
        send.performClick();
        // An empty lookup is refused on the spot, with the require error set on the username
        // field.
        assertEquals(activity.getString(R.string.require), String.valueOf(((EditText) activity.findViewById(R.id.frg_forgot_txt_username)).getError()));
        type(decor, R.id.frg_forgot_txt_username, "nobody");
        send.performClick();
        // An unknown account is refused by the server, and its message names the key that was
        // typed.
        waitFor("the stand-in's answer", () -> "No account was found for nobody".equals(toast()));

        // by email: a notice, back to the login screen
        ways(activity, "mina.sadeghi@mail.example", R.id.recoveryByEmail);
        // The email way ends on the login screen with a notice. The code record for user 1003 is
        // addressed to the account's email.
        activity.findViewById(R.id.recoveryByEmail).performClick();
        waitFor("the login screen", () -> current(activity) instanceof app.fragment.LoginFragment);
        assertToast(activity, R.string.emailRecoveryString);
        assertEquals("mina.sadeghi@mail.example", first("codes", c -> c.optInt("user_id") == 1003).getString("to"));

        // an account without email offers only the SMS; a wrong code and an empty password are refused
        activity.findViewById(R.id.forgetPass).performClick();
        waitFor("the forgot password screen", () -> current(activity) instanceof ForgotPasswordFragment);
        ways(activity, "nimarahimi", R.id.recoveryByPhone);
        // This account has no email, so the email card is GONE and only the SMS way is offered.
        assertEquals(View.GONE, activity.findViewById(R.id.recoveryByEmail).getVisibility());
        activity.findViewById(R.id.recoveryByPhone).performClick();
        waitFor("the change password screen", () -> current(activity) instanceof ChangePasswordFragment);
        View change = activity.findViewById(R.id.frg_forgot_btn_submit);
        // Submitting with every field empty sets the empty-password error on the repeat field.
        change.performClick();
        assertEquals(activity.getString(R.string.passwordCanNotBeEmptyString),
                String.valueOf(((EditText) activity.findViewById(R.id.repeatPassword)).getError()));
        ((Pinview) activity.findViewById(R.id.frg_change_password_pinview)).setValue("0000");
        // With 0000 in the boxes and two matching passwords, only the code is left to be refused.
        type(decor, R.id.password, "nimarahimi-2");
        type(decor, R.id.repeatPassword, "nimarahimi-2");
        change.performClick();
        waitFor("the refusal", () -> "The code is wrong or has been used".equals(toast()));
        // Account 1002's stored password is unchanged after the refusal.
        assertEquals("nimarahimi-1", server.store.find("users", 1002).getString("password"));
    }

    /**
     * The activity window's root view, so type can find fields inside any fragment shown in the
     * activity.
     */
    private static View decor(ActivityMain activity) {
        return activity.getWindow().getDecorView();
    }

    private static void openLoginScreen(ActivityMain activity) {
        activity.findViewById(R.id.drawer_rl_container_drawer_item_login).performClick();
        // The test waits until LoginFragment is the current screen before returning, so callers
        // can use its fields at once.
        waitFor("the login screen", () -> current(activity) instanceof app.fragment.LoginFragment);
    }

    /** Looks the account up on the forgot password screen; its recovery ways show with the given card. */
    private static void ways(ActivityMain activity, String key, int card) {
        // Types the key and submits.
        type(decor(activity), R.id.frg_forgot_txt_username, key);
        activity.findViewById(R.id.frg_forgot_btn_submit).performClick();
        // The wait needs both the ways screen and the given card visible, so a card that stays
        // hidden makes the wait fail.
        waitFor("the recovery ways", () -> current(activity) instanceof PasswordRecoveryWaysFragment
                && activity.findViewById(card).getVisibility() == View.VISIBLE);
    }

    private static JSONObject first(String table, java.util.function.Predicate<JSONObject> test) {
        // Returns the first matching row. get(0) throws IndexOutOfBoundsException when nothing
        // matches, which fails the test at the lookup.
        return server.store.where(table, test).get(0);
    }

    /** The drawer of a logged-in user: the name in the header, log out instead of log in. */
    private static void assertLoggedIn(ActivityMain activity, String name) {
        // Both visibilities are checked, so a drawer showing both entries or neither one fails.
        assertEquals(name, text(activity, R.id.drawer_txt_user));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.drawer_rl_container_drawer_item_logout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.drawer_rl_container_drawer_item_login).getVisibility());
    }

    /** Logged out, the shop is forgotten too (this build's companyId 1): back to the shop search. */
    private static void assertShopSearch(ActivityMain activity) {
        // Checks both that no user is saved and that the activity is finishing.
        assertTrue(!User.isLoggedIn(activity) && activity.isFinishing());
        // getNextStartedActivity returns null when nothing was started. getComponent then throws,
        // which also fails the test.
        assertEquals(ActivitySearchCompany.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    private static String toast() {
        // The latest toast stays the latest until another is shown. This is why registerFormChecks
        // compares toast counts.
        return ShadowToast.getTextOfLatestToast();
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Compares with the latest toast only and does not wait. It is used right after clicks whose
     * toast is expected synchronously.
     */
    private static void assertToast(android.app.Activity activity, int message) {
        assertEquals(activity.getString(message), toast());
    }

    /** An SMS as Play services' SMS retriever hands it to the app (it holds SEND_PERMISSION). */
    private static void sms(ActivityMain activity, String message) {
        // The permission is granted before the broadcast, because the app receives the SMS as
        // coming from that holder.
        shadowOf(activity.getApplication()).grantPermissions(SmsRetriever.SEND_PERMISSION);
        // The status must be SUCCESS. The message is the whole SMS text, so the app must find the
        // code in it.
        activity.sendBroadcast(new Intent(SmsRetriever.SMS_RETRIEVED_ACTION)
                .putExtra(SmsRetriever.EXTRA_STATUS, new Status(CommonStatusCodes.SUCCESS))
                .putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, message));
    }

    /** A logged-out user's price request (drawer, request button, the "Shop sign" form): the login dialog opens. */
    private static LoginRegisterDialog openLoginDialog(ActivityMain activity, String content) {
        // Goes from the drawer to the price request list, opens the form list and picks Shop sign.
        activity.findViewById(R.id.drawer_rl_container_drawer_item_ask_price).performClick();
        waitFor("the price requests", () -> current(activity) instanceof AskPriceListFragment);
        activity.findViewById(R.id.frg_ask_price_btn_submit).performClick();
        // The dialog_special_list child of the current fragment and its view appear only after the
        // request button. Its Shop sign row appears after that, so all three are awaited together.
        waitFor("the request forms", () -> {
            Fragment list = current(activity).getChildFragmentManager().findFragmentByTag("dialog_special_list");
            return list != null && list.getView() != null
                    && row(list.getView().findViewById(R.id.dialog_special_list_recycle), "Shop sign") != null;
        });
        // The list is looked up again after the wait, to click the Shop sign row that the wait
        // found.
        Fragment list = current(activity).getChildFragmentManager().findFragmentByTag("dialog_special_list");
        click(row(list.getView().findViewById(R.id.dialog_special_list_recycle), "Shop sign"));
        // The form container must also be visible, because the content field is typed into next.
        waitFor("the form", () -> current(activity) instanceof AskPriceFormFragment
                && activity.findViewById(R.id.formContainer).getVisibility() == View.VISIBLE);
        type(decor(activity), R.id.frg_ask_price_create_txt_content, content);
        // Submitting while logged out opens the login dialog instead of sending the request.
        activity.findViewById(R.id.frg_ask_price_create_btn_submit).performClick();
        // The wait needs the dialog both added and with a view, because callers read its views as
        // soon as it returns.
        waitFor("the login dialog", () -> activity.getSupportFragmentManager().findFragmentByTag("dialog_login") != null
                && activity.getSupportFragmentManager().findFragmentByTag("dialog_login").getView() != null);
        return (LoginRegisterDialog) activity.getSupportFragmentManager().findFragmentByTag("dialog_login");
    }

    private static RegisterFragment openRegisterForm(ActivityMain activity) {
        // Starts from the drawer, so the user must be logged out for the register entry to be
        // there.
        activity.findViewById(R.id.drawer_rl_container_drawer_item_register).performClick();
        waitFor("the register page", () -> current(activity) instanceof RegisterHostFragment);
        // RegisterFragment sits in the R.id.main container of RegisterHostFragment.
        RegisterFragment form = waitForChild(current(activity), RegisterFragment.class);
        // The wait needs the view with id 11 inside the form, which is typed into later by fill.
        waitFor("the form's fields", () -> form.getView().findViewById(11) != null);
        return form;
    }

    /** Fills the whole register form (the shop's fields of seed-account.json) as a user does. */
    private static void fill(ActivityMain activity, RegisterFragment form, String name, String username, String mobile) {
        View root = form.getView();
        type(root, R.id.frg_register_txt_name, name);
        type(root, R.id.frg_register_txt_username, username);
        // The email is derived from the username, so every registered user gets a distinct one.
        type(root, R.id.frg_register_txt_email, username + "@mail.example");
        type(root, R.id.frg_register_txt_mobile, mobile);
        type(root, R.id.frg_register_txt_password, "omid-pass");
        type(root, R.id.frg_register_txt_password_confirm, "omid-pass");
        // The view with id 6 is the spinner that registerFormChecks picks the gender prompt from.
        pick(root.findViewById(6), "Male");
        // Occupations arrive later, so the test waits until the spinner holds more than one entry.
        waitFor("the occupations", () -> ((Spinner) root.findViewById(9)).getCount() > 1);
        pick(root.findViewById(9), "Printer");
        // The state spinner is found without an id. It is the other child of the row holding the
        // city spinner, on whichever side it sits.
        Spinner city = root.findViewById(7);
        ViewGroup row = (ViewGroup) city.getParent();
        Spinner state = (Spinner) row.getChildAt(row.getChildAt(0) == city ? 1 : 0);
        waitFor("the states", () -> state.getCount() > 1);
        settle(); // the empty city list of the "state" entry first
        // The state is picked before the date, and the dependent city list is awaited after it.
        pick(state, "Tehran");
        // The values typed into ids 10 and 11 are the address and melli_code that
        // registerFromTheDrawerThenActivate expects.
        type(root, 10, "5 Azadi St");
        type(root, 11, "0012345678");
        // Typing the name again takes focus from the field with id 11, so its check runs before
        // the date is set.
        type(root, R.id.frg_register_txt_name, name);

        // the birthday by the Persian date picker
        List<TextView> texts = new ArrayList<>();
        // The date field is found by its select_date text, not by an id, and collect finds views
        // in layout order.
        collect(root, TextView.class, texts);
        texts.stream().filter(t -> t.getText().toString().equals(activity.getString(R.string.select_date)))
                .findFirst().get().performClick();
        AlertDialog picker = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        List<NumberPicker> wheels = new ArrayList<>();
        collect(picker.getWindow().getDecorView(), NumberPicker.class, wheels);
        // The wheels are set in collect's order, year then month then day, to give the text the
        // next wait expects.
        wheels.get(0).setValue(1370);
        wheels.get(1).setValue(5);
        wheels.get(2).setValue(12);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The view with id 8 is the field the picker writes the chosen date into.
        waitFor("the birthday", () -> ((EditText) root.findViewById(8)).getText().toString().equals("1370/5/12"));

        // Cities depend on the state picked earlier, so the list is awaited before picking one.
        waitFor("the cities", () -> city.getCount() > 1);
        pick(city, "Shahriar");
        // The view with id 1000 is clicked only when it exists and is unticked. A second click
        // would untick it, and a missing view would throw.
        if (root.findViewById(1000) != null && !((CheckBox) root.findViewById(1000)).isChecked()) {
            root.findViewById(1000).performClick();
        }
        // settle lets the form's pending checks answer before the caller submits.
        settle();
    }

    private static <T extends Fragment> T waitForChild(Fragment host, Class<T> type) {
        // The wait needs the instance in R.id.main to be of the requested type, so an earlier
        // child fragment there does not count.
        waitFor("a " + type.getSimpleName(), () -> type.isInstance(host.getChildFragmentManager().findFragmentById(R.id.main)));
        return type.cast(host.getChildFragmentManager().findFragmentById(R.id.main));
    }

    /** Types into a field as a user does: the field takes focus (the one before loses it). */
    private static void type(View root, int id, String text) {
        EditText field = root.findViewById(id);
        // Focus moves before setText, so the previously focused field loses focus and runs its
        // check first.
        field.requestFocus();
        // setText runs any text watchers of the field, as user typing would.
        field.setText(text);
    }

    private static void pick(Spinner spinner, String label) {
        // Matches by contains on SpinnerItem.label, so the first label containing the text wins.
        // If nothing matches, an AssertionError naming the label is thrown.
        for (int i = 0; i < spinner.getCount(); i++) {
            if (((SpinnerItem) spinner.getItemAtPosition(i)).label.contains(label)) {
                // The first matching entry is selected, and pick returns before it checks any
                // further entries.
                spinner.setSelection(i);
                waitFor("the choice of " + label, () -> true);
                return;
            }
        }
        throw new AssertionError("no " + label);
    }

    private static <T> void collect(View view, Class<T> type, List<T> found) {
        // Depth-first with the parent before its children, so found keeps layout order. fill
        // relies on that order for the date wheels.
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
    }

    /**
     * Waits until the app has no request in flight and their answers are handled (e.g. the form's
     * availability checks, the drawer's session refresh after a login).
     */
    private static void settle() {
        try {
            // Reads HttpRequestHelper's private static EXECUTOR by reflection, and casts it to
            // ThreadPoolExecutor to get its active count and queue.
            java.lang.reflect.Field field = app.network.HttpRequestHelper.class.getDeclaredField("EXECUTOR");
            field.setAccessible(true);
            java.util.concurrent.ThreadPoolExecutor pool = (java.util.concurrent.ThreadPoolExecutor) field.get(null);
            // The pool counts as idle only when no task is running and none is queued.
            waitFor("the app's requests", () -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
            // The main looper is idled after the pool drains, so answers that the finished tasks
            // posted to the main thread are handled before settle returns.
            shadowOf(android.os.Looper.getMainLooper()).idle();
        } catch (ReflectiveOperationException e) {
            // A renamed field or a pool of another type fails the test as an AssertionError.
            throw new AssertionError(e);
        }
    }
}
