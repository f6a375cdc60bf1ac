package com.welvavex.fsm.installer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.EditText;
import android.os.Looper;

import com.welvavex.fsm.installer.activity.MainmenuActivity;
import com.welvavex.oculus.fieldmaster.R;
import com.welvavex.oculus.fieldmaster.activity.LoginActivity;
import com.welvavex.stubs.BluetoothRadio;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

/**
 * Plays the host's part for the app's screens under Robolectric, which only records the
 * activities the app starts: it launches each started activity on top of a back stack, pauses the
 * one below, removes finished ones (handing a result back to the screen that asked for it) and
 * resumes the new top.
 */
public class AppDriver {
    private static class Entry {
        final ActivityController<? extends Activity> controller;
        final Intent intent;
        final Activity caller;
        boolean resumed = true;

        Entry(ActivityController<? extends Activity> controller, Intent intent, Activity caller) {
            this.controller = controller;
            this.intent = intent;
            this.caller = caller;
        }
    }

    private final List<Entry> stack = new ArrayList<>();
    /** The host's radio of a run with a unit in range: pumped while waiting. */
    public BluetoothRadio radio;
    /** Implicit intents the app handed to other apps (scanner, PDF viewer, system screens). */
    public final List<Intent> handedOff = new ArrayList<>();
    /** Any activity: its shadow reads the started-activity records, which all activities share. */
    private Activity last;

    /**
     * Starts the activity the manifest's MAIN/LAUNCHER intent names, with the permissions the app
     * asks for granted, and returns the screen shown once the splash's 3 s have passed.
     */
    public Activity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission.BLUETOOTH_CONNECT);
        // A barcode scanner app is installed.
        ComponentName scanner = new ComponentName("com.google.zxing.client.android", "com.google.zxing.client.android.CaptureActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(scanner);
        IntentFilter scan = new IntentFilter("com.google.zxing.client.android.SCAN");
        scan.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(scanner, scan);
        start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), null);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        return settle();
    }

    @SuppressWarnings("unchecked")
    public Activity start(Intent intent, Activity caller) throws Exception {
        Entry below = stack.isEmpty() ? null : top();
        if (below != null && below.resumed) {
            below.controller.pause();
        }
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
        if (below != null && below.resumed) {
            below.controller.stop();
            below.resumed = false;
        }
        stack.add(new Entry(controller, intent, caller));
        last = controller.get();
        return last;
    }

    /**
     * Settles until the screen in front is of the given class, idling the main looper and letting
     * background replies and the radio (when a run has one) come in, for at most 30 s.
     */
    public <T extends Activity> T waitFor(Class<T> screen) throws Exception {
        until("waiting for " + screen.getSimpleName(), () -> !stack.isEmpty() && screen.isInstance(top().controller.get()));
        return screen.cast(top().controller.get());
    }

    /** Settles, pumping the radio when a run has one, until the condition holds, for at most 30 s. */
    public void until(Callable<Boolean> condition) throws Exception {
        until("timed out", condition);
    }

    private void until(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        for (settle(); !condition.call(); settle()) {
            assertTrue(what + ", in front: " + (stack.isEmpty() ? null : top().controller.get()), System.currentTimeMillis() < end);
            if (radio != null) {
                radio.pump();
            }
            Thread.sleep(20);
        }
    }

    /** The other app's answer to the last intent handed off, given to the screen in front, which asked for it. */
    public void reply(int resultCode, Intent data) throws Exception {
        shadowOf(top().controller.get()).receiveResult(handedOff.get(handedOff.size() - 1), resultCode, data);
        settle();
    }

    /** From the start: the login screen, the user's email and password typed, Sign in, the main menu. */
    public MainmenuActivity loginFromStart(String email, String password) throws Exception {
        launch();
        Activity login = waitFor(LoginActivity.class);
        ((EditText) login.findViewById(R.id.username)).setText(email);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.sign_in_button).performClick();
        return waitFor(MainmenuActivity.class);
    }

    /** The device turned: the screen in front is made again, as the host does on a rotation. */
    public Activity turn() throws Exception {
        last = top().controller.recreate().get();
        return settle();
    }

    private Entry top() {
        return stack.get(stack.size() - 1);
    }

    /** The screen in front once the main looper is idle and every started or finished screen is handled. */
    public Activity settle() throws Exception {
        for (boolean changed = true; changed; ) {
            shadowOf(Looper.getMainLooper()).idle();
            changed = false;
            for (int i = stack.size() - 1; i >= 0; i--) {
                Entry e = stack.get(i);
                if (e.controller.get().isFinishing()) {
                    stack.remove(i);
                    if (e.resumed) {
                        e.controller.pause();
                    }
                    if (e.caller != null) {
                        shadowOf(e.caller).receiveResult(e.intent, shadowOf(e.controller.get()).getResultCode(),
                                shadowOf(e.controller.get()).getResultIntent());
                        // As the host does, the caller in front is resumed right after its result.
                        if (i == stack.size() && top().controller.get() == e.caller && !top().resumed) {
                            top().controller.restart().resume();
                            top().resumed = true;
                        }
                    }
                    if (e.resumed) {
                        e.controller.stop();
                    }
                    e.controller.destroy();
                    changed = true;
                }
            }
            ShadowActivity.IntentForResult next = shadowOf(last).getNextStartedActivityForResult();
            if (next != null && next.intent.getComponent() == null) {
                shadowOf(last).getNextStartedActivity();
                handedOff.add(next.intent);
                changed = true;
            } else if (next != null) {
                shadowOf(last).getNextStartedActivity();
                start(next.intent, next.requestCode >= 0 && !stack.isEmpty() ? top().controller.get() : null);
                changed = true;
            } else if (!stack.isEmpty() && !top().resumed) {
                top().controller.restart().resume();
                top().resumed = true;
                changed = true;
            }
        }
        return stack.isEmpty() ? null : top().controller.get();
    }
}
