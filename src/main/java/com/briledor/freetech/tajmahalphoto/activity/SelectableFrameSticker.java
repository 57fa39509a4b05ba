package com.briledor.freetech.tajmahalphoto.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.briledor.freetech.tajmahalphoto.ui.FrameView;

/**
 * A sticker or quote layer of MainActivity. It joins the activity's selection: it is one of its
 * listeners, and a touch on it goes through a FrameSelectionListener.
 */
class SelectableFrameSticker extends FrameView {

    SelectableFrameSticker(MainActivity activity, Bitmap sticker) {
        super(activity);
        setPhoto(sticker);
        // Joins the activity's listeners before the touch handler is set, as the class comment
        // describes.
        activity.listeners.add(this);
        setSelectionListener(new FrameSelectionListener(activity));
    }

    SelectableFrameSticker(MainActivity activity, String text) {
        // The text becomes the sticker's bitmap, so the layer takes the size of the rendered text
        // box.
        this(activity, renderText(activity, text));
    }

    /**
     * Draws the text, wrapped to 80 percent of the screen width, on a faint dark box that takes
     * touches.
     */
    static Bitmap renderText(Context context, String text) {
        TextPaint textPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.WHITE);
        textPaint.setShadowLayer(3, 1, 1, Color.BLACK);
        // This is 24 dp in pixels; at density 2 that is 48 px.
        textPaint.setTextSize(24 * context.getResources().getDisplayMetrics().density);
        // On a 1080 px wide screen this gives 864 px; the height follows from the wrapped lines.
        int width = context.getResources().getDisplayMetrics().widthPixels * 4 / 5;
        StaticLayout layout = new StaticLayout(text, textPaint, width, Layout.Alignment.ALIGN_CENTER, 1, 0, false);
        Bitmap bitmap = Bitmap.createBitmap(width, layout.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Alpha 60 is not zero, so every pixel of the box counts as a hit in the layer's touch
        // test, not only the glyphs.
        canvas.drawColor(Color.argb(60, 0, 0, 0));
        layout.draw(canvas);
        return bitmap;
    }
}
