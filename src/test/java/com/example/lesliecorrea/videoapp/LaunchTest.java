/*
 * Opens the app the way a launcher does: the launch intent comes from the package manager rather
 * than from a named activity. It then checks the main screen's default caller name, its ad view,
 * and the drawable finally shown on the video thumbnail. The thumbnail loads in the background, so
 * the check waits on TestSupport.waitFor.
 */
package com.example.lesliecorrea.videoapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageButton;


import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The main screen and the start command: opens the app as a phone's launcher does. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launcherOpensMainScreen() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // This also checks the manifest's launcher entry: if no activity is declared for launch,
        // launch is null and the test fails on the next line.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> screen = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(screen, launch).setup().get();

        assertEquals("BTS", ((EditText) activity.findViewById(R.id.et_name)).getText().toString());
        assertTrue(activity.findViewById(R.id.adView) instanceof AdView);
        ImageButton thumbnail = activity.findViewById(R.id.im_video);
        TestSupport.waitFor(() -> thumbnail.getDrawable() != null);
        // getCreatedFromResId checks which resource the drawable came from, not merely that one is
        // set.
        assertEquals(R.drawable.ic_change_video, shadowOf(thumbnail.getDrawable()).getCreatedFromResId());
    }
}
