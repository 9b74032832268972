package com.talsatra.app.talsatra;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import apistub.ApiServer;
import apistub.Store;

import com.google.firebase.provider.FirebaseInitProvider;
import com.squareup.picasso.PicassoProvider;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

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
        }
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.talsatra.app.talsatra.firebaseinitprovider");
        Robolectric.setupContentProvider(PicassoProvider.class, "com.talsatra.app.talsatra.com.squareup.picasso");
    }

    /** Runs the main looper until the condition holds (answers arrive from the stand-in on other threads). */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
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
}
