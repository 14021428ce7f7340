/*
 * Shows modal alert dialogs that can't be cancelled, so the user has to press a button. There is a
 * plain message with OK, a titled confirmation with two buttons, and a titled info box. Each
 * method builds, creates and shows its dialog in one call. Any exception raised along the way is
 * caught and dropped, so a failure shows nothing and reports nothing.
 */
package com.welredex.android.utility;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class DialogUtility {
    public static void showErrorMessage(Context ctx, String errorMessage) {
        try {
            AlertDialog.Builder builder1 = new AlertDialog.Builder(ctx);
            builder1.setMessage(errorMessage)
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.ok, null);
            AlertDialog alert11 = builder1.create();
            alert11.show();
        } catch (Exception e) {}
    }

    /**
     * errorMessage is the body text. Each listener is called when its button is pressed.
     */
    public static void showConfirmDialog(Context ctx, String title, String errorMessage, String ok, String cancel, DialogInterface.OnClickListener okListener,
                                         DialogInterface.OnClickListener cancelListener) {
        try {
            AlertDialog.Builder builder1 = new AlertDialog.Builder(ctx);
            builder1.setMessage(errorMessage)
                    .setCancelable(false)
                    .setTitle(title)
                    .setPositiveButton(ok, okListener)
                    .setNegativeButton(cancel, cancelListener);
            AlertDialog alert11 = builder1.create();
            alert11.show();
        } catch (Exception e) {}
    }

    public static void showInfoDialog(Context ctx, String title, String errorMessage, String ok) {
        try {
            AlertDialog.Builder builder1 = new AlertDialog.Builder(ctx);
            builder1.setMessage(errorMessage)
                    .setCancelable(false)
                    .setTitle(title)
                    .setPositiveButton(ok, null);
            AlertDialog alert11 = builder1.create();
            alert11.show();
        } catch (Exception e) {

        }
    }
}
