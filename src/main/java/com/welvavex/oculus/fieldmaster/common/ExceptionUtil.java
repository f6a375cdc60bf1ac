/*
 * Turns error code strings into user-facing messages and shows them, either as a Holo-themed alert
 * or inside an error view that the activity layout may include. showErrorAlert and showErrorInfo
 * both resolve the code through getMappedErrorString, which swaps a known code for its string
 * resource and returns any other code unchanged, so an unknown code is displayed as is. Mapping
 * LOCATION_SERVICE_NOT_ENABLED also opens the GPS prompt, so that code produces two dialogs.
 * hideErrorInfo collapses the view that showErrorInfo fills.
 */
package com.welvavex.oculus.fieldmaster.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welvavex.oculus.fieldmaster.R;

/**
 * performs common tasks relating to errors and exceptions
 *
 */
public class ExceptionUtil {

    /**
     * Codes compared in getMappedErrorString, exposed so callers can pass these exact values.
     */
    public static final String CATEGORY_NOT_INCLUDED = "CATEGORY_NOT_INCLUDED";
    public static final String RESULTS_NOT_FOUND = "RESULTS_NOT_FOUND";

    /**
     * shows a popup dialog for the errorcode provided
     *
     * @param context context
     * @param errorCode error code in string
     */
    public static void showErrorAlert(Context context, String errorCode) {
        // A null code shows nothing, but an empty string still passes and produces an alert with
        // an empty message.
        if (errorCode != null) {
            String mappedErrorString = getMappedErrorString(context, errorCode);
            // Wrapping the context applies the platform Holo dialog theme to the alert.
            AlertDialog.Builder dialog = new AlertDialog.Builder(new ContextThemeWrapper(context,
                    (android.R.style.Theme_Holo_Dialog)));
            dialog.setMessage(mappedErrorString).setTitle("Alert");
            dialog.setPositiveButton("Ok",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // nothing
                        }
                    });

            AlertDialog alertDialog = dialog.create();
            alertDialog.show();
        }

    }

    /**
     * shows errors on errorview, if not shows alert
     *
     * @param activity activity
     * @param errorCode error code in string
     */
    public static void showErrorInfo(Activity activity, String errorCode) {
        // Either lookup returns null when the current activity layout does not include the error
        // layout.
        FrameLayout errorLayout = (FrameLayout) activity
                .findViewById(R.id.layout_connection);
        TextView errortextView = (TextView) activity
                .findViewById(R.id.textView_errorinformation);
        // Unlike showErrorAlert, an empty code is ignored here as well as a null one.
        if (errorCode != null && errorCode.length() > 0) {
            String mappedErrorString = getMappedErrorString(activity,
                    errorCode);
            // Without both views there is nowhere to place the message, so it falls back to the
            // same alert that showErrorAlert builds.
            if (errorLayout == null || errortextView == null) {
                Log.d("showErrorInfo",
                        "Try to include errorlayout inside your layout");
                AlertDialog.Builder dialog = new AlertDialog.Builder(new ContextThemeWrapper(activity,
                        (android.R.style.Theme_Holo_Dialog)));
                dialog.setMessage(mappedErrorString).setTitle("Alert");
                dialog.setPositiveButton("Ok",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // nothing
                            }
                        });
                AlertDialog alertDialog = dialog.create();
                alertDialog.show();
            } else {
                // The mapped text replaces any earlier message, and the frame stays visible until
                // hideErrorInfo collapses it.
                errortextView.setText(mappedErrorString);
                errorLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * returns the error code for appropriate error message
     *
     * @param context context
     * @param errorCode error code in string
     * @return returns the error code for appropriate error message
     */
    private static String getMappedErrorString(Context context,
            String errorCode) {
        // Precondition: errorCode is non-null, since equals is called on it, and both public
        // callers check this. Example: "TIMEOUT_ERROR" becomes the text of R.string.TIMEOUT_ERROR,
        // while an unlisted code such as "ERR_X" falls through every branch and is returned
        // unchanged.
        if (errorCode.equals("NO_NETWORK_CONNECTION")) {
            errorCode = context
                    .getString(R.string.NO_NETWORK_CONNECTION);
        } else if (errorCode.equals("ERR_INVALID_USER_CREDENTIALS")) {
            errorCode = context
                    .getString(R.string.ERR_INVALID_USER_CREDENTIALS);
        } else if (errorCode.equals("ERR_NO_EMPLOYEE_ASSIGNED")) {
            errorCode = context
                    .getString(R.string.ERR_NO_EMPLOYEE_ASSIGNED);
        } else if (errorCode.equals("ERR_NO_DEVICE_ASSOCIATION")) {
            errorCode = context
                    .getString(R.string.ERR_NO_DEVICE_ASSOCIATION);
        } else if (errorCode.equals("LOCATION_NOT_AVAILABLE")) {
            errorCode = context
                    .getString(R.string.LOCATION_NOT_AVAILABLE);
        } else if (errorCode.equals("LOCATION_SERVICE_NOT_ENABLED")) {
            // The GPS prompt is shown before the message is returned, so the caller's alert or
            // error view appears along with it.
            enableGPSDialog(context);
            errorCode = context
                    .getString(R.string.LOCATION_SERVICE_NOT_ENABLED);
        } else if (errorCode.equals("WAITING_FOR_LOCATION_RETRY")) {
            errorCode = context
                    .getString(R.string.WAITING_FOR_LOCATION_RETRY);
        } else if (errorCode.equals(CATEGORY_NOT_INCLUDED)) {
            errorCode = context
                    .getString(R.string.CATEGORY_NOT_INCLUDED);
        } else if (errorCode.equals(RESULTS_NOT_FOUND)) {
            errorCode = context
                    .getString(R.string.RESULTS_NOT_FOUND);
        } else if (errorCode.equals("ERR_FINDING_EMPLOYEE")) {
            errorCode = context
                    .getString(R.string.ERR_FINDING_EMPLOYEE);
        } else if (errorCode.equals("ERR_SYSTEM_RETRY")) {
            errorCode = context
                    .getString(R.string.ERR_SYSTEM_RETRY);
        } else if (errorCode.equals("ERR_NO_MOBILE_APP_ACCESS")) {
            errorCode = context
                    .getString(R.string.ERR_NO_MOBILE_APP_ACCESS);
        } else if (errorCode.equals("SYSTEM_ERROR")) {
            errorCode = context
                    .getString(R.string.SYSTEM_ERROR);
        } else if (errorCode.equals("TIMEOUT_ERROR")) {
            errorCode = context
                    .getString(R.string.TIMEOUT_ERROR);
        }
        return errorCode;
    }

    /**
     * hides errormessage view
     *
     * @param activity activity
     */
    public static void hideErrorInfo(Activity activity) {
        FrameLayout errorLayout = (FrameLayout) activity
                .findViewById(R.id.layout_connection);
        TextView errortextView = (TextView) activity
                .findViewById(R.id.textView_errorinformation);

        // If the layout lacks either view nothing happens, which matches showErrorInfo, which
        // shows an alert instead in that case.
        if (errorLayout != null && errortextView != null) {
            errortextView.setText("");
            errorLayout.setVisibility(View.GONE);
        }

    }

    /**
     * shows dialog to switch on gps
     *
     * @param context context
     */
    public static void enableGPSDialog(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // The app name is inserted into the R.string.gps_disabled template through String.format.
        builder.setTitle(R.string.gps_title)
                .setMessage(String.format(context.getString(R.string.gps_disabled), context.getString(R.string.app_name)))
                .setCancelable(true)
                .setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    // The positive slot carries the cancel label and only dismisses, while the
                    // settings action sits in the negative slot.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Dismisses the prompt first and then opens the system location source
                        // settings screen through the passed context.
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        context.startActivity(intent);
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * gets the task priority
     *
     * @param priorityCode priority code
     * @return returns priority name
     */
    public static String getTaskPriority(int priorityCode) {
        // Default for any code not listed. Example: 4 gives High and 18 gives Low, while 11 or any
        // other value, such as 0, gives Normal.
        String taskPriority = "Normal";
        switch (priorityCode) {
            case 4:
                taskPriority = "High";
                break;

            case 11:
                taskPriority = "Normal";
                break;

            case 18:
                taskPriority = "Low";
                break;
        }
        return taskPriority;
    }

}
