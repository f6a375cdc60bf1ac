package com.welvavex.oculus.fieldmaster.common;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ContextThemeWrapper;

import com.welvavex.oculus.fieldmaster.R;

/**
 * helper for common dialog tasks
 *
 */
public class DialogHelper {

    /**
     * Only the most recently shown dialog of each kind is held, so hide and cancel reach only the
     * latest one.
     */
    static ProgressDialog progressBar;
    static ProgressDialog cancellableProgressBar;

    /**
     * creates and returns a dialog
     *
     * @param context context
     * @param title title
     * @param message message
     * @return returns a dialog
     */
    public static AlertDialog.Builder createAlertDialog(Context context, String title,
            String message) {
        AlertDialog.Builder mBuilder;
        // Wrapping the context applies the WelvavexDialog style. The caller still adds buttons and
        // shows the dialog.
        mBuilder = new AlertDialog.Builder(new ContextThemeWrapper(context,
                R.style.WelvavexDialog));
        mBuilder.setMessage(message).setTitle(title);
        return mBuilder;
    }

    /**
     * shows a progress dialog thats cannot be cancelled
     *
     * @param context context
     * @param message message
     */
    public static void showProgressDialog(Context context, String message) {
        progressBar = new ProgressDialog(context);
        // Back presses and outside taps cannot close it, so only hideProgressDialog dismisses it.
        progressBar.setCancelable(false);
        progressBar.setMessage(message);
        progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressBar.show();
    }

    /**
     * shows a progress dialog thats can be cancelled
     *
     * @param context context
     * @param message message
     * @param cancelListener cancel listener
     */
    public static void showCancellableProgressDialog(Context context, String message, DialogInterface.OnCancelListener cancelListener) {
        cancellableProgressBar = new ProgressDialog(context);
        // The given listener runs whether the user cancels or cancelProgressDialog does.
        cancellableProgressBar.setCancelable(true);
        cancellableProgressBar.setMessage(message);
        cancellableProgressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        cancellableProgressBar.setOnCancelListener(cancelListener);
        cancellableProgressBar.show();
    }

    /**
     * shows a simple alert dialog with an Ok button
     *
     * @param context context
     * @param title title
     * @param message message
     */
    public static void createSimpleAlertDialog(Context context, String title,
            String message) {
        AlertDialog.Builder mBuilder;
        mBuilder = new AlertDialog.Builder(new ContextThemeWrapper(context,
                R.style.WelvavexDialog));
        mBuilder.setMessage(message).setTitle(title);
        mBuilder.setPositiveButton("Ok",
                new DialogInterface.OnClickListener() {
                    // The Ok button has no action of its own, but clicking it still dismisses the
                    // dialog.
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });

        AlertDialog alertDialog = mBuilder.create();
        alertDialog.show();
    }

    /**
     * hides progress dialog
     */
    public static void hideProgressDialog() {
        // Does nothing if no progress dialog has been shown yet.
        if (progressBar != null) {
            progressBar.dismiss();
        }
    }
    
    /**
     * cancel dialog
     */
    public static void cancelProgressDialog() {
        // Uses cancel rather than dismiss so that the registered cancel listener runs.
        if (cancellableProgressBar != null) {
            cancellableProgressBar.cancel();
        }
    }

}
