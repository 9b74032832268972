package com.talsatra.app.talsatra;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.parse.R;
import com.talsatra.app.talsatra.view.activity.ActivityMain;
import com.talsatra.app.talsatra.view.activity.ActivitySearchCompany;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The run command (README "Run"), not a test: its name keeps it out of the normal test run.
 * AppTestBase starts the API server stand-in and sets up the manifest's content providers; this
 * starts the launcher activity, runs the main looper, picks a shop as a user does, starts the
 * activity the app asks for, and saves a PNG of each screen it reaches in the build folder.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RunApp extends AppTestBase {

    @Test
    public void run() throws Exception {
        ActivitySearchCompany search = start(ActivitySearchCompany.class);
        RecyclerView results = search.findViewById(R.id.activity_search_company_recycle);
        waitFor("the shop list", () -> results.getAdapter().getItemCount() > 0);
        save(search, "run-1-search-results.png");

        click(row(results, "Blue Print House"));
        // Picking a shop finishes the search. The next activity is only recorded, so it is built
        // here from the recorded intent.
        waitFor("the shop to be picked", search::isFinishing);
        Intent next = shadowOf(search).getNextStartedActivity();
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class, next).setup().get();
        // The home screen counts as ready when the pager and the static pages both have adapters
        // and the progress bar is hidden.
        waitFor("the home screen", () -> main.findViewById(R.id.frg_main_vp) != null
                && ((ViewPager) main.findViewById(R.id.frg_main_vp)).getAdapter() != null
                && ((RecyclerView) main.findViewById(R.id.frg_main_rv_static_pages)).getAdapter() != null
                && main.findViewById(R.id.progressBar).getVisibility() != View.VISIBLE);
        save(main, "run-2-home.png");

        main.findViewById(R.id.activity_main_toolbar_img_menu).performClick();
        // Gives the drawer one second to finish opening before the screenshot.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        save(main, "run-3-drawer.png");
    }

    private static void save(Activity activity, String name) throws Exception {
        // Runs pending main-looper work so the decor view is laid out before it is drawn.
        shadowOf(Looper.getMainLooper()).idle();
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // Without the app.buildDir property, the file goes to "target" under the working folder.
        File out = new File(System.getProperty("app.buildDir", "target"), name);
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // compress returns false when it could not write the PNG.
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream));
        }
        System.out.println("RunApp: saved " + out);
    }
}
