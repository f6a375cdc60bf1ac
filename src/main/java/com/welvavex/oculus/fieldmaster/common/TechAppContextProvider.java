/*
 * Application subclass that stores the application context in a static field and in the shared
 * ApplicationContextProvider, keeps itself as a static instance, and replaces the default uncaught
 * exception handler. On a crash, the handler builds a plain text report from the exception, its
 * direct cause, device fields and firmware fields. It prints the report to standard output and
 * ends the process with System.exit(0). getInstance and getContext return null until onCreate has
 * run.
 */
package com.welvavex.oculus.fieldmaster.common;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

import com.welvavex.fsm.fieldmaster.service.ApplicationContextProvider;

/**
 * 
 * Tech Application class, provides additional application related context and
 * configuration
 */
public class TechAppContextProvider extends Application {

    /**
     * Typed as Object, so StringBuffer.append(Object) writes their toString value, which is the
     * newline characters themselves.
     */
    protected static final Object DOUBLE_LINE_SEP = "\n\n";
    protected static final Object SINGLE_LINE_SEP = "\n";
    private static Context sContext;

    /**
     * Set in onCreate and null before the framework creates the application.
     */
    private static TechAppContextProvider instance;
    private IntentFilter mFilter = null;

    @Override
    public void onCreate() {
        super.onCreate();
        // The application context is stored, not an activity one, so static holders keep a context
        // that lasts as long as the process.
        sContext = getApplicationContext();
        ApplicationContextProvider.setContext(sContext);
        instance = this;
        System.out.println(" welvavex TechAppContextProvider - setting context - " + sContext);

        Settings.Secure.getString(getContext()
                .getContentResolver(), Settings.Secure.ANDROID_ID);

        /**
         * Uncaught exception handler
         */
        androidDefaultUEH = Thread.getDefaultUncaughtExceptionHandler();

        // Define our custom Exception Handler
        Thread.setDefaultUncaughtExceptionHandler(handler);
    }

    /**
     * Filled in onCreate with the handler that was in place before the custom one is installed.
     */
    private Thread.UncaughtExceptionHandler androidDefaultUEH;
    /**
     * Instance field initializers run during construction, before onCreate, so this handler
     * already exists when onCreate installs it.
     */
    private Thread.UncaughtExceptionHandler handler = new Thread.UncaughtExceptionHandler() {
        @Override
        public void uncaughtException(Thread thread, Throwable ex) {
            System.out.println("error - " + ex.getMessage());
            ex.printStackTrace();

            // Only the direct cause is reported, and deeper causes in the chain are not walked.
            Throwable inner = ex.getCause();

            final StackTraceElement[] stack = ex.getStackTrace();

            final String LINE_SEPARATOR = "\n";
            // Report layout: the exception's toString, a blank line, then one indented line per
            // stack frame, with each section closed by a dashed line.
            final StringBuffer report = new StringBuffer(ex.toString());
            report.append(DOUBLE_LINE_SEP);
            report.append("--------- Stack trace ---------\n\n");
            for (int i = 0; i < stack.length; i++) {
                report.append("    ");
                report.append(stack[i].toString());
                report.append(LINE_SEPARATOR);
            }
            report.append("-------------------------------\n\n");

            report.append("--------- Cause ---------\n\n");
            // With no cause, the Cause header is followed directly by its closing dashed line.
            if (inner != null) {
                report.append(inner.toString());
                report.append(DOUBLE_LINE_SEP);
                final StackTraceElement[] causeStack = inner.getStackTrace();
                for (int i = 0; i < causeStack.length; i++) {
                    report.append("    ");
                    report.append(causeStack[i].toString());
                    report.append(LINE_SEPARATOR);
                }
            }
            report.append("-------------------------------\n\n");

            report.append("--------- Device ---------\n\n");
            report.append("Brand: ");
            report.append(Build.BRAND);
            report.append(LINE_SEPARATOR);
            report.append("Device: ");
            report.append(Build.DEVICE);
            report.append(LINE_SEPARATOR);
            report.append("Model: ");
            report.append(Build.MODEL);
            report.append(LINE_SEPARATOR);

            report.append("Metric: ");
            DisplayMetrics dm = getResources().getDisplayMetrics();
            // Only four densities get a label. Any other densityDpi value leaves the Metric line
            // holding just its label.
            switch (dm.densityDpi) {
                case DisplayMetrics.DENSITY_HIGH:
                    report.append("HDPI ");
                    break;
                case DisplayMetrics.DENSITY_LOW:
                    report.append("LDPI ");
                    break;
                case DisplayMetrics.DENSITY_MEDIUM:
                    report.append("MDPI ");
                    break;
                case DisplayMetrics.DENSITY_XHIGH:
                    report.append("XHDPI ");
                    break;
            }
            report.append(LINE_SEPARATOR);

            report.append("Id: ");
            report.append(Build.ID);
            report.append(LINE_SEPARATOR);
            report.append("Product: ");
            report.append(Build.PRODUCT);
            report.append(LINE_SEPARATOR);
            report.append("-------------------------------\n\n");

            report.append("--------- Firmware ---------\n\n");
            report.append("SDK: ");
            // Build.VERSION.SDK holds the SDK level as a string.
            report.append(Build.VERSION.SDK);
            report.append(LINE_SEPARATOR);
            report.append("Release: ");
            report.append(Build.VERSION.RELEASE);
            report.append(LINE_SEPARATOR);
            report.append("Incremental: ");
            report.append(Build.VERSION.INCREMENTAL);
            report.append(LINE_SEPARATOR);
            report.append("-------------------------------\n\n");

            System.out.println("Crashlytics logging exception - " + report);
            // Ends the process with status 0 right after the report is printed.
            System.exit(0);
            // pass the exception on to the default handler
            androidDefaultUEH.uncaughtException(thread, ex);
        }
    };

    /**
     * Returns the instance set in onCreate, or null if called earlier.
     */
    public static TechAppContextProvider getInstance() {
        return instance;
    }

    public static Context getContext() {
        return sContext;
    }
}
