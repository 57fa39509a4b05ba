package com.briledor.freetech.tajmahalphoto.colorpicker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.RelativeLayout;

/**
 * Alert dialog around a ColorWheelView; OK reports the wheel color, Cancel dismisses.
 */
public final class ColorPickerDialog extends AlertDialog {
    private DialogInterface.OnClickListener buttonListener;
    private final OnColorSelectedListener callback;
    private ColorWheelView wheel;

    public interface OnColorSelectedListener {
        void onColorSelected(int i);
    }

    public ColorPickerDialog(Context context, int initialColor, int theme, OnColorSelectedListener listener) {
        super(context, theme);
        this.buttonListener = new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                // -1 and -2 are BUTTON_POSITIVE and BUTTON_NEGATIVE.
                switch (which) {
                    case -2:
                        dialog.dismiss();
                        return;
                    case -1:
                        int pickerColor = ColorPickerDialog.this.wheel.getColor();
                        // Called without a null check, so listener must not be null.
                        ColorPickerDialog.this.callback.onColorSelected(pickerColor);
                        return;
                    default:
                        return;
                }
            }
        };
        this.callback = listener;
        RelativeLayout layout = new RelativeLayout(context);
        // -1 is MATCH_PARENT and rule 13 is CENTER_IN_PARENT, which centers the square wheel.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-1, -1);
        layoutParams.addRule(13);
        this.wheel = new ColorWheelView(context);
        this.wheel.setColor(initialColor);
        layout.addView(this.wheel, layoutParams);
        // Both buttons share one listener that switches on the button id.
        setButton(-1, context.getString(17039370), this.buttonListener);
        setButton(-2, context.getString(17039360), this.buttonListener);
        setView(layout);
    }
}
