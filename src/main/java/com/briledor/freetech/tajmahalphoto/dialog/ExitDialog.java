/*
 * Builds an alert whose Yes and No buttons share one click listener, so both answers reach the
 * receiver through a single callback; the caller still has to show it.
 */
package com.briledor.freetech.tajmahalphoto.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Asks whether the picture is to be saved now; the answer goes to the receiver.
 */
public final class ExitDialog extends AlertDialog {

    public interface DialogResultReceiver {
        void onDialogResult(boolean isYes);
    }

    public ExitDialog(Context context, final DialogResultReceiver receiver) {
        super(context);
        setMessage("Save the picture now?");
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Yes gives true and No gives false, and the AlertDialog dismisses itself after
                // either button.
                receiver.onDialogResult(which == BUTTON_POSITIVE);
            }
        };
        setButton(BUTTON_POSITIVE, "Yes", listener);
        setButton(BUTTON_NEGATIVE, "No", listener);
    }
}
