/*
 * Exercises ColorPickerDialog through a real touch on its wheel and real button clicks on a
 * Robolectric activity, and FontSpinnerAdapter through its closed and dropdown rows. Each test
 * idles the main looper after showing or clicking, so layout and posted handlers have run before
 * the asserts. find walks the dialog's decor view to reach the wheel without an id.
 */
package com.briledor.freetech.tajmahalphoto;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.briledor.freetech.tajmahalphoto.adapter.FontSpinnerAdapter;
import com.briledor.freetech.tajmahalphoto.colorpicker.ColorPickerDialog;
import com.briledor.freetech.tajmahalphoto.colorpicker.ColorWheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ColorPickerAndFontsTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Depth-first, pre-order search that returns the first match, including the view itself, or
     * null.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void okReportsTheColourTouchedOnTheWheel() {
        List<Integer> reported = new ArrayList<>();
        // Each colour the dialog reports is appended to reported, so an empty list means no
        // report.
        ColorPickerDialog dialog = new ColorPickerDialog(activity, Color.RED, 0, reported::add);
        dialog.show();
        // Idling lays the dialog out; without it the wheel's size would still be 0, as the next
        // assert checks.
        shadowOf(Looper.getMainLooper()).idle();
        ColorWheelView wheel = find(dialog.getWindow().getDecorView(), ColorWheelView.class);
        assertTrue(wheel.getWidth() > 0);
        // a touch straight above the centre, inside the disc: hue 90
        long now = SystemClock.uptimeMillis();
        // The offset is an eighth of the width. For a 400x400 wheel the touch lands at (200, 150),
        // 50 px above the centre.
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN,
                wheel.getWidth() / 2f, wheel.getHeight() / 2f - wheel.getWidth() / 8f, 0));

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the click's posted work run before reported is read.
        shadowOf(Looper.getMainLooper()).idle();
        float[] hsv = new float[3];
        Color.colorToHSV(reported.get(0), hsv);
        // A tolerance of 1 degree absorbs rounding on the way from touch angle to colour and back
        // through colorToHSV.
        assertEquals(90f, hsv[0], 1f);
        // OK reports the wheel's current colour, not the RED the dialog was opened with.
        assertEquals(wheel.getColor(), (int) reported.get(0));
    }

    @Test
    public void cancelDismissesWithoutAColour() {
        List<Integer> reported = new ArrayList<>();
        ColorPickerDialog dialog = new ColorPickerDialog(activity, Color.BLUE, 0, reported::add);
        dialog.show();
        // Cancel must close the dialog without calling the listener.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertTrue(reported.isEmpty());
    }

    @Test
    public void spinnerRowsShowTheSampleInTheirFont() {
        Spinner spinner = new Spinner(activity);
        // One row built from one font file in the adapter.
        spinner.setAdapter(new FontSpinnerAdapter(activity, 0, new String[]{"DejaVuSans.ttf"}));
        activity.setContentView(spinner);
        shadowOf(Looper.getMainLooper()).idle();
        // The closed spinner shows its row through textView1 after layout; the dropdown row comes
        // straight from getDropDownView with no view to reuse.
        TextView closed = spinner.findViewById(R.id.textView1);
        TextView row = (TextView) spinner.getAdapter().getDropDownView(0, null, spinner);
        for (TextView text : new TextView[]{closed, row}) {
            // Both rows show the same sample string, and a typeface other than Typeface.DEFAULT
            // shows that the font file was applied.
            assertEquals(activity.getString(R.string.text_square_emoji), text.getText().toString());
            assertNotNull(text.getTypeface());
            assertNotEquals(Typeface.DEFAULT, text.getTypeface());
        }
    }
}
