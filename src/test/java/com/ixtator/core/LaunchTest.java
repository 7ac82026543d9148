/*
 * Runs the app under Robolectric and asks the package manager for the launch intent of
 * com.ixtator.core. It then loads that intent's component class by reflection, so the test follows
 * whichever activity the manifest marks as launcher. Finally it checks the login button and the
 * sign-in progress bar on the activity it started.
 */
package com.ixtator.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    /** The launcher activity that the manifest names opens the login screen. */
    @Test
    public void launcherShowsLoginButton() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.ixtator.core");
        assertNotNull(launch);
        // asSubclass throws ClassCastException if the launcher component is not an Activity, so a
        // wrongly named launcher fails here rather than at setup.
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_login).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.auth_progbar).getVisibility());
    }
}
