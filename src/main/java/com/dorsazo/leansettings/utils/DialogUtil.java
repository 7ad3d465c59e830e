/*
 * Builds AlertDialogs in a custom style. One shows a message and closes itself after a delay,
 * optionally ending the process; the other shows a message with positive and negative buttons
 * wired to caller listeners.
 */
package com.dorsazo.leansettings.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import com.dorsazo.leansettings.R;

import java.util.Timer;
import java.util.TimerTask;

public class DialogUtil {

    public static void showIntroDialog(Context context, String title, String message, long delayedTime, final boolean isExit) {

        // The title is set only when it is non-empty, so a null or "" title shows a dialog with no
        // title bar.
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogCustom);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }

        builder.setMessage(message);
        builder.setCancelable(true);
        final AlertDialog dlg = builder.create();
        dlg.show();
        // The Timer runs its task on its own thread after delayedTime milliseconds.
        final Timer t = new Timer();
        t.schedule(new TimerTask() {
            public void run() {
                dlg.dismiss(); // when the task active then close the dialog
                // Cancelling the timer ends its thread after this one-shot task, so it does not
                // outlive the dialog.
                t.cancel(); // also stop the timer thread
                if (isExit) {
                    // With isExit set, the whole process ends right after the dialog closes.
                    System.exit(0);
                }
            }
        }, delayedTime);
    }

    /**
     * Both buttons and the listeners the caller passes in are attached before the dialog is
     * created and shown.
     */
    public static void showTextDialog(Context context, String title, String message, String positive, String nagetive, DialogInterface.OnClickListener positiveClick, DialogInterface.OnClickListener negativeClick) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogCustom);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }

        builder.setMessage(message);
        builder.setCancelable(true);
        builder.setPositiveButton(positive, positiveClick);
        builder.setNegativeButton(nagetive, negativeClick);
        builder.create().show();
    }

}
