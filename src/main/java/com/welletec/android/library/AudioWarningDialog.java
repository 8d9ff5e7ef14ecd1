/*
 * Shows one informational alert about audio resources, using the static dialog field as a guard so
 * that repeated calls do nothing while the alert is up.
 */
package com.welletec.android.library;

import android.app.AlertDialog;
import android.content.DialogInterface;

public class AudioWarningDialog {

    protected static AlertDialog dialog = null;
    
    static void showWarning() {
        if (dialog == null) {
            final GameActivity a = Gateway.getActivity();
            dialog = new AlertDialog.Builder(a).create();
            dialog.setTitle("Info");
            dialog.setMessage("Audio may fail due to lack of resources. Closing apps may free up additional audio resources.");
            dialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    AudioWarningDialog.dialog.dismiss();
                }
            });
            // Clearing the field on dismiss, rather than in the button handler, also covers
            // dismissal by other means and lets the next call show the alert again.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                
                @Override
                public void onDismiss(DialogInterface dialog) {
                    AudioWarningDialog.dialog = null;
                }
            });
            dialog.show();
        }
    }

}
