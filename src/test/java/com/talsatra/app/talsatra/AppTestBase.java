package com.talsatra.app.talsatra;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import apistub.ApiServer;
import apistub.Store;

import com.google.firebase.provider.FirebaseInitProvider;
import com.parse.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.PicassoProvider;
import com.talsatra.app.talsatra.view.activity.ActivityMain;
import com.talsatra.app.talsatra.view.activity.ActivitySearchCompany;

import java.time.Duration;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts the API server stand-in once per sandbox, points the app at it, and does the host's part
 * (the manifest's content providers) before each test; helpers wait for the stand-in's answers.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static ApiServer server;

    @Before
    public void startHost() throws Exception {
        if (server == null) {
            server = new ApiServer(new Store());
            System.setProperty("talsatra.api.base", server.start(0));
            apistub.FileHost.start();
        }
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.talsatra.app.talsatra.firebaseinitprovider");
        Robolectric.setupContentProvider(PicassoProvider.class, "com.talsatra.app.talsatra.com.squareup.picasso");
        // Robolectric empties the background loopers between tests, so Picasso's stats thread can lose a
        // decode message and still get its transform message, which it divides by the decode count
        ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(Picasso.get(), "stats"), "performBitmapDecoded",
                ReflectionHelpers.ClassParameter.from(long.class, 0L));
        // the FileProvider as the manifest declares it (uri permissions, its paths): picked and captured files;
        // it keeps its roots in a static cache, which holds an earlier test's app folders
        java.lang.reflect.Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        Robolectric.buildContentProvider(FileProvider.class).create(RuntimeEnvironment.getApplication().getPackageManager()
                .resolveContentProvider("com.parse.provider", PackageManager.GET_META_DATA));
    }

    /** Runs the main looper until the condition holds (answers arrive from the stand-in on other threads). */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static <T extends AppCompatActivity> T start(Class<T> activityClass) {
        ActivityController<T> controller = Robolectric.buildActivity(activityClass).setup();
        return controller.get();
    }

    /** From the launcher: the shop search lists the shops, a tap on one opens the main screen. */
    protected static ActivityMain openShop(String shopName) {
        ActivitySearchCompany search = start(ActivitySearchCompany.class);
        RecyclerView results = search.findViewById(R.id.activity_search_company_recycle);
        waitFor("the shop list", () -> row(results, shopName) != null);
        click(row(results, shopName));
        waitFor("the main screen", () -> search.isFinishing());
        Intent main;
        do {
            main = shadowOf(search).getNextStartedActivity();
        } while (!main.getComponent().getClassName().equals(ActivityMain.class.getName()));
        ActivityMain activity = Robolectric.buildActivity(ActivityMain.class, main).setup().get();
        waitFor("the home screen", () -> current(activity) != null);
        return activity;
    }

    /** Logs in from the drawer's login item, as a user does. */
    protected static void login(ActivityMain activity, String username, String password) {
        DrawerLayout drawer = activity.findViewById(R.id.activity_main_drawer);
        activity.findViewById(R.id.activity_main_toolbar_img_menu).performClick();
        settle(drawer);
        activity.findViewById(R.id.drawer_rl_container_drawer_item_login).performClick();
        settle(drawer);
        waitFor("the login screen", () -> activity.findViewById(R.id.frg_login_btn_submit) != null);
        ((EditText) activity.findViewById(R.id.frg_login_txt_username)).setText(username);
        ((EditText) activity.findViewById(R.id.frg_login_txt_password)).setText(password);
        activity.findViewById(R.id.frg_login_btn_submit).performClick();
        waitFor("the login", () -> app.model.User.isLoggedIn(activity));
    }

    /** Runs the drawer's slide to its end (the tests draw no frames, which would run it). */
    protected static void settle(DrawerLayout drawer) {
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
    }

    /** The fragment shown in the main screen's container. */
    protected static Fragment current(ActivityMain activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.activity_main_frg_container);
    }

    /** The row of a list whose text holds the given words, laid out on screen. */
    protected static View row(RecyclerView list, String text) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (holds(list.getChildAt(i), text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** Clicks the view, or the first view inside it that takes clicks. */
    protected static boolean click(View view) {
        if (view.hasOnClickListeners()) {
            return view.performClick();
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (click(group.getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean holds(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (holds(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
