/*
 * Launches the app twice, each time with a fresh AppDriver. With no login flag stored, it lands on
 * LoginActivity. Once isLoggedIn is written as true, the next launch lands on MainmenuActivity. No
 * server is started.
 */
package com.welvavex.fsm.installer;

import static org.junit.Assert.assertEquals;

import android.preference.PreferenceManager;

import com.welvavex.fsm.fieldmaster.service.common.ObscuredSharedPreferences;
import com.welvavex.fsm.installer.activity.MainmenuActivity;
import com.welvavex.oculus.fieldmaster.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app started from its launcher intent passes the splash to the screen the login state names. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void landsOnLoginUntilLoggedInThenOnMainMenu() throws Exception {
        assertEquals(LoginActivity.class, new AppDriver().launch().getClass());

        // The flag is written through ObscuredSharedPreferences over the default preferences, the
        // same wrapper LoginJobsTest reads it with.
        new ObscuredSharedPreferences(RuntimeEnvironment.getApplication(),
                PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()))
                .edit().putBoolean("isLoggedIn", true).commit();
        assertEquals(MainmenuActivity.class, new AppDriver().launch().getClass());
    }
}
