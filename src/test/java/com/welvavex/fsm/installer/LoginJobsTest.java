/*
 * Checks sign-in, refused sign-ins, region and stack choice, password reset, logout and the about
 * box. Each runs from the app's start against the FleetRun server. Sign-in state is checked two
 * ways: through the isLoggedIn flag read via ObscuredSharedPreferences, and through
 * FMAccountManager's active account. signIn waits for the login screen to finish its attempt
 * before the test reads the alert. The region and stack tests read the host of the last request
 * the server recorded. Each test builds its own FleetRun and AppDriver, and tearDown stops the
 * server.
 */
package com.welvavex.fsm.installer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.welvavex.fsm.fieldmaster.service.common.FMAccountManager;
import com.welvavex.fsm.fieldmaster.service.common.ObscuredSharedPreferences;
import com.welvavex.fsm.installer.activity.MainmenuActivity;
import com.welvavex.oculus.core.mobile.sensor.DelegateSensorAPI;
import com.welvavex.oculus.fieldmaster.R;
import com.welvavex.oculus.fieldmaster.activity.ChangePasswordActivity;
import com.welvavex.oculus.fieldmaster.activity.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Log in, log out and the main menu, each from the app's start against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {
    private FleetRun run;
    private AppDriver driver;

    @Before
    public void setUp() throws Exception {
        run = new FleetRun();
        driver = new AppDriver();
    }

    @After
    public void tearDown() {
        // No InstallDrive is used here, so there is no radio to shut down, only the server.
        run.server.stop();
    }

    /**
     * Reads the flag through the same obscuring wrapper the app uses; false when nothing is
     * stored.
     */
    private boolean loggedIn() {
        return new ObscuredSharedPreferences(run.app, PreferenceManager.getDefaultSharedPreferences(run.app))
                .getBoolean("isLoggedIn", false);
    }

    /**
     * Text of the latest dialog's android.R.id.message view; a missing dialog or view ends in an
     * exception.
     */
    private String alertText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private void signIn(Activity login, String email, String password) throws Exception {
        ((EditText) login.findViewById(R.id.username)).setText(email);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.sign_in_button).performClick();
        // Waits until the login screen is still in front and its login_status view is no longer
        // VISIBLE (0), which happens once the attempt has been answered.
        FleetRun.waitFor(() -> driver.settle() == login && login.findViewById(R.id.login_status).getVisibility() != 0);
    }

    @Test
    public void logInShowsTheUserAndTheNextStartGoesToTheMainMenu() throws Exception {
        MainmenuActivity menu = driver.loginFromStart(FleetRun.EMAIL, FleetRun.PASSWORD);
        // The name shown is the first and last name FleetRun passed to addUser.
        assertEquals("Terry Tech", ((TextView) menu.findViewById(com.welvavex.fsm.installereu.R.id.person_name_view)).getText().toString());
        assertEquals(FleetRun.EMAIL, FMAccountManager.getActiveAccount().name);
        assertTrue(loggedIn());
        assertEquals(MainmenuActivity.class, new AppDriver().launch().getClass());
    }

    @Test
    public void refusedLoginsShowTheirMessage() throws Exception {
        Activity login = driver.launch();
        // Signing in with both fields empty shows the enter-all-fields alert.
        login.findViewById(R.id.sign_in_button).performClick();
        assertEquals(run.app.getString(R.string.ENTER_ALL_FIELDS), alertText());

        signIn(login, FleetRun.EMAIL, "wrong");
        // The server's error code is shown as it came.
        assertEquals("ERR_INVALID_USER_CREDENTIALS", alertText());
        // With the server stopped, correct credentials now give the not-reachable message, and
        // neither the flag nor the active account is set.
        run.server.stop();
        signIn(login, FleetRun.EMAIL, FleetRun.PASSWORD);
        assertEquals(run.app.getString(R.string.SERVER_NOT_REACHABLE_INSTALL), alertText());
        assertFalse(loggedIn());
        assertNull(FMAccountManager.getActiveAccount());
    }

    @Test
    public void chosenRegionAndHiddenStackAreUsedByTheNextServerCall() throws Exception {
        Activity login = driver.launch();
        login.findViewById(R.id.change_region_layout).performClick();
        AlertDialog regions = (AlertDialog) ShadowDialog.getLatestDialog();
        // Region entry 0 is chosen; confirming it opens a log-level list, whose entry 2 sets
        // log4j's root logger to ERROR.
        shadowOf(regions.getListView()).performItemClick(0);
        regions.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        driver.settle();
        AlertDialog logLevels = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(logLevels.getListView()).performItemClick(2);
        logLevels.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        driver.settle();
        assertEquals(org.apache.log4j.Level.ERROR, org.apache.log4j.Logger.getRootLogger().getLevel());
        signIn(login, FleetRun.EMAIL, "wrong");
        // A refused sign-in still reaches the server, so its recorded host shows the region took
        // effect.
        assertEquals("www.fleet.example", last().host);

        // Seven taps on the logo open the stack list; entry 1 switches the next call to the
        // staging host.
        for (int i = 0; i < 7; i++) {
            login.findViewById(R.id.iv_welvavex_app_logo).performClick();
        }
        AlertDialog stacks = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(stacks.getListView()).performItemClick(1);
        stacks.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        driver.settle();
        signIn(login, FleetRun.EMAIL, "wrong");
        assertEquals("staging.fleet.example", last().host);
    }

    /**
     * Newest request the server recorded; it fails if no request was recorded.
     */
    private com.welvavex.stubs.FleetServer.Request last() {
        return run.server.requests().get(run.server.requests().size() - 1);
    }

    @Test
    public void resetPasswordOpensTheRecoverPageOfTheStack() throws Exception {
        driver.launch().findViewById(R.id.reset_passwordview).performClick();
        ChangePasswordActivity reset = driver.waitFor(ChangePasswordActivity.class);
        assertEquals("https://eugm.fleet.example/wsclientadmin/authentication/recover",
                shadowOf((WebView) reset.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void logOutFromTheMenuOrForcedEndsTheSession() throws Exception {
        MainmenuActivity menu = driver.loginFromStart(FleetRun.EMAIL, FleetRun.PASSWORD);
        // Menu item 1 logs out: the active account and flag are cleared, and a new launch shows
        // login.
        shadowOf(menu).clickMenuItem(1);
        driver.waitFor(LoginActivity.class);
        assertNull(FMAccountManager.getActiveAccount());
        assertFalse(loggedIn());
        assertEquals(LoginActivity.class, new AppDriver().launch().getClass());

        driver = new AppDriver();
        driver.loginFromStart(FleetRun.EMAIL, FleetRun.PASSWORD);
        // After the server changes the password, the next sensor call with the old session sends
        // the app back to login and clears the session.
        run.server.changePassword(FleetRun.EMAIL, "changed");
        DelegateSensorAPI.getInstance("OCULUS_SERVICES").getSensorBySno("357042060270270");
        driver.waitFor(LoginActivity.class);
        assertNull(FMAccountManager.getActiveAccount());
        assertFalse(loggedIn());
    }

    @Test
    public void aboutShowsVersionNameAndCode() throws Exception {
        MainmenuActivity menu = driver.loginFromStart(FleetRun.EMAIL, FleetRun.PASSWORD);
        // Menu item 3 opens the about alert, which must contain both the version name and the
        // version code.
        shadowOf(menu).clickMenuItem(3);
        assertTrue(alertText().contains("8.0.0") && alertText().contains("29"));
    }
}
