/*
 * Covers the app's smaller parts under Robolectric: the Application's media folder and orientation
 * forwarding, MediaStorage's path rules, the rate dialog's launch counting and buttons, and the
 * GotoWeb activity. Private fields are read or replaced through reflection to reach state that has
 * no public access.
 */
package evrimex.bad.camera;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.view.ViewGroup;
import android.webkit.WebView;
import java.io.File;
import java.lang.reflect.Field;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AppPartsTest {
    @Test
    public void applicationMakesMediaFolderAndPassesOrientation() throws Exception {
        // The cast holds because Robolectric creates the Application class the manifest declares.
        CameraApplication app = (CameraApplication) RuntimeEnvironment.getApplication();
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "bad camera");
        assertTrue(dir.isDirectory());
        File image = new File(MediaStorage.newImagePath());
        assertEquals(dir.getAbsoluteFile(), image.getParentFile());
        // A new path names a .jpg that does not exist yet.
        assertTrue(image.getName().endsWith(".jpg") && !image.exists());
        assertTrue(MediaStorage.newVideoPath().matches(".*/bad camera/filter\\d+\\.mp4"));

        int[] got = { -1 };
        app.addOrientationCallback(o -> got[0] = o);
        // The listener is private; the test calls it directly as the orientation sensor would.
        Field f = CameraApplication.class.getDeclaredField("orientationListener");
        f.setAccessible(true);
        ((CameraApplication.OrientationListener) f.get(app)).onOrientationChanged(90);
        assertEquals(90, got[0]);
        // The value is both forwarded to callbacks and kept as the last orientation.
        assertEquals(90, app.getLastOrientation());
    }

    @Test
    public void mediaPathsAreNullWhileTheFolderIsMissing() throws Exception {
        Field f = MediaStorage.class.getDeclaredField("mediaDir");
        f.setAccessible(true);
        // Points the static folder at a directory never created; since the field is static the
        // change outlives this test, which ends by calling createMediaDirectory.
        f.set(null, new File(RuntimeEnvironment.getApplication().getCacheDir(), "missing"));
        assertNull(MediaStorage.newImagePath());
        assertNull(MediaStorage.newVideoPath());
        MediaStorage.createMediaDirectory();
    }

    @Test
    public void rateDialogShowsOnceOnALaterLaunchADayAfterTheFirst() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        SharedPreferences p = a.getSharedPreferences("evrimex.bad.camera", 0);
        RateDialog.maybeShowRateDialog(a);
        RateDialog.maybeShowRateDialog(a);
        // Each call counts one launch in the app's shared preferences.
        assertEquals(2, p.getLong("launch_count", 0));
        assertNull(ShadowDialog.getLatestDialog());
        // Backdating the first launch by exactly one day makes the next launch show the dialog.
        p.edit().putLong("date_firstlaunch", System.currentTimeMillis() - 24 * 60 * 60 * 1000L).commit();
        RateDialog.maybeShowRateDialog(a);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        d.dismiss();
        RateDialog.maybeShowRateDialog(a);
        // After a dismissal no new dialog is shown; the latest dialog is still the old one.
        assertSame(d, ShadowDialog.getLatestDialog());

        // Expected started intent, as action and data, for each of the three buttons; the third
        // starts nothing.
        String[] started = { "android.intent.action.VIEW market://details?id=evrimex.bad.camera",
                "android.intent.action.SEND null", null };
        for (int i = 0; i < 3; i++) {
            if (i > 0)
                RateDialog.showRateDialog(a, null);
            d = ShadowDialog.getLatestDialog();
            ViewGroup ll = (ViewGroup) ((ViewGroup) d.findViewById(android.R.id.content)).getChildAt(0);
            // Clicks children 1, 2 and 3 of the dialog's layout in turn, each of which must close
            // it.
            ll.getChildAt(i + 1).performClick();
            assertFalse(d.isShowing());
            Intent in = shadowOf(a).getNextStartedActivity();
            assertEquals(started[i], in == null ? null : in.getAction() + " " + in.getData());
        }
    }

    /**
     * The page URL and title come from the "url" and "title" extras.
     */
    @Test
    public void gotoWebShowsPageAndTitleAndFollowsLinksInPlace() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), GotoWeb.class)
                .putExtra("url", "https://example.com/").putExtra("title", "Help");
        GotoWeb a = Robolectric.buildActivity(GotoWeb.class, i).setup().get();
        WebView w = a.findViewById(R.id.webView);
        assertEquals("https://example.com/", shadowOf(w).getLastLoadedUrl());
        assertEquals("Help", a.getTitle());
        // Returning true with the new URL loaded shows that links open in the same WebView.
        assertTrue(w.getWebViewClient().shouldOverrideUrlLoading(w, "https://example.com/b"));
        assertEquals("https://example.com/b", shadowOf(w).getLastLoadedUrl());
    }
}
