/*
 * Alert dialog that hosts a ColorWheelView seeded with an initial color. When OK is pressed it
 * hands the wheel's current color to a listener; Cancel only dismisses the dialog.
 */
package com.briledor.freetech.tajmahalphoto.colorpicker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.RelativeLayout;

public final class ColorPickerDialog extends AlertDialog {
    private DialogInterface.OnClickListener buttonListener;
    private final OnColorSelectedListener callback;
    private ColorWheelView wheel;

    public interface OnColorSelectedListener {
        void onColorSelected(int color);
    }

    public ColorPickerDialog(Context context, int initialColor, int theme, OnColorSelectedListener listener) {
        super(context, theme);
        // The listener reads wheel and callback only when a button is clicked, after this
        // constructor has assigned both, so their order of assignment here does not affect it.
        this.buttonListener = new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case BUTTON_NEGATIVE:
                        dialog.dismiss();
                        return;
                    case BUTTON_POSITIVE:
                        // The color is converted from the wheel's HSV state at the moment OK is
                        // pressed, with full alpha.
                        int pickerColor = ColorPickerDialog.this.wheel.getColor();
                        ColorPickerDialog.this.callback.onColorSelected(pickerColor);
                        return;
                    default:
                        return;
                }
            }
        };
        this.callback = listener;
        RelativeLayout layout = new RelativeLayout(context);
        // Centers the square wheel.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        this.wheel = new ColorWheelView(context);
        this.wheel.setColor(initialColor);
        layout.addView(this.wheel, layoutParams);
        // Both buttons share one listener, which tells them apart by its which argument.
        setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), this.buttonListener);
        setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), this.buttonListener);
        setView(layout);
    }
}
