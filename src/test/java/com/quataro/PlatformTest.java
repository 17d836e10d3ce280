/*
 * Checks that the static Platform.openURL, which takes no activity, starts an ACTION_VIEW intent
 * for its URL from the running FuseActivity.
 */
package com.quataro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.fg.zw.plastiland.full.FuseActivity;
import com.fg.zw.plastiland.full.FuseActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PlatformTest {
    @Test
    public void openURLStartsAViewIntent() {
        ActivityController<FuseActivity> controller = Robolectric.buildActivity(FuseActivity.class).setup();
        Platform.openURL("http://www.games-portal.example/");
        Intent intent = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://www.games-portal.example/", intent.getDataString());
        // This class has no After method, so the activity is destroyed here by hand.
        FuseActivityTest.destroy(controller);
    }
}
