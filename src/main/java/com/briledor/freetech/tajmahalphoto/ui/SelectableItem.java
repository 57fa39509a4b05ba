/*
 * setPhoto and setShape each rebuild one cached bitmap, shaped, which onDraw paints and
 * onTouchEvent reads for its hit test, so the drawn pixels and the touchable pixels match. The
 * first photo fixes the size that onMeasure reports, and later photos and any shape are stretched
 * into that size. A down event removes, deselects or selects, and later events move the layer by
 * the raw pointer delta. onItemSelected and onDeselectAll are the hooks subclasses extend, and
 * both forward to the ItemListener.
 */
package com.briledor.freetech.tajmahalphoto.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * One layer of an editor: a photo that shows through the opaque pixels of a shape. A touch on it
 * selects it, a drag moves it, and while it is highlighted the red box in its top right corner
 * removes it. A touch where the layer is transparent deselects all and goes on to what lies below.
 * The layer keeps the size of its first photo; later photos are drawn into that size.
 */
public class SelectableItem extends View {

    public interface ItemListener {
        void onDeselectAll();

        void onRemoved(SelectableItem item);

        void onSelected(SelectableItem item);
    }

    protected final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint highlightPaint = new Paint();
    private final Paint removePaint = new Paint();
    private final int removeSize;
    private Bitmap photo, shape, shaped;
    private int itemWidth, itemHeight;
    private boolean highlighted;
    private ItemListener itemListener;
    private float lastX, lastY;

    public SelectableItem(Context context) {
        super(context);
        // 24 dp in pixels: on a density-2 screen the remove box is 48 px square.
        removeSize = (int) (24 * getResources().getDisplayMetrics().density);
        highlightPaint.setStyle(Paint.Style.STROKE);
        highlightPaint.setStrokeWidth(4);
        highlightPaint.setColor(Color.YELLOW);
        removePaint.setColor(Color.RED);
    }

    public void setPhoto(Bitmap photo) {
        this.photo = photo;
        // A zero width means no photo has been set yet. A first photo of 1080x810 fixes the layer
        // at 1080x810, and a later 600x900 photo is stretched into it; requestLayout makes
        // onMeasure report the new size.
        if (itemWidth == 0) {
            itemWidth = photo.getWidth();
            itemHeight = photo.getHeight();
            requestLayout();
        }
        compose();
    }

    public Bitmap getPhoto() {
        return photo;
    }

    public void setShape(Bitmap shape) {
        this.shape = shape;
        compose();
    }

    public void setItemListener(ItemListener itemListener) {
        this.itemListener = itemListener;
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
        invalidate();
    }

    private void compose() {
        // With no photo there is no size to compose into, so a shape set first waits until
        // setPhoto calls compose.
        if (photo == null) {
            return;
        }
        // A new bitmap on each call. With a shape, the shape is drawn first and SRC_IN keeps the
        // photo only where the shape is opaque; without one, the photo fills the whole box.
        shaped = Bitmap.createBitmap(itemWidth, itemHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(shaped);
        Rect bounds = new Rect(0, 0, itemWidth, itemHeight);
        Paint photoPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
        if (shape != null) {
            canvas.drawBitmap(shape, null, bounds, photoPaint);
            photoPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        }
        canvas.drawBitmap(photo, null, bounds, photoPaint);
        invalidate();
    }

    /**
     * Called when a touch selects this layer.
     */
    protected void onItemSelected() {
        if (itemListener != null) {
            itemListener.onSelected(this);
        }
    }

    /**
     * Called when a touch lands on a transparent part of this layer.
     */
    protected void onDeselectAll() {
        if (itemListener != null) {
            itemListener.onDeselectAll();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measure specs are ignored, so the layer is 0x0 until its first photo arrives.
        setMeasuredDimension(itemWidth, itemHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (shaped != null) {
            canvas.drawBitmap(shaped, 0, 0, paint);
        }
        if (highlighted) {
            // The 2 px inset keeps the 4 px stroke, which is centred on the edge, inside the view.
            canvas.drawRect(2, 2, getWidth() - 2, getHeight() - 2, highlightPaint);
            canvas.drawRect(getWidth() - removeSize, 0, getWidth(), removeSize, removePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Removal works only while highlighted. On a 300 px wide layer with a 48 px box, a
            // touch at x 252 to 299 and y 0 to 47 hits the box; the layer leaves its parent, the
            // listener is told, and nothing is selected.
            if (highlighted && x >= getWidth() - removeSize && y < removeSize) {
                if (getParent() != null) {
                    ((ViewGroup) getParent()).removeView(this);
                }
                if (itemListener != null) {
                    itemListener.onRemoved(this);
                }
                return true;
            }
            // The bounds check comes first because getPixel fails outside the bitmap. Returning
            // false refuses the gesture, so the parent can offer it to the views below and this
            // layer gets no move events.
            if (shaped == null || x < 0 || y < 0 || x >= itemWidth || y >= itemHeight
                    || Color.alpha(shaped.getPixel(x, y)) == 0) {
                onDeselectAll();
                return false;
            }
            // Only this layer is highlighted here; other layers lose their highlight only through
            // the listeners.
            setHighlighted(true);
            onItemSelected();
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            // Raw screen coordinates are used because getX is relative to this view, which moves
            // with its own translation.
            setTranslationX(getTranslationX() + event.getRawX() - lastX);
            setTranslationY(getTranslationY() + event.getRawY() - lastY);
        }
        // This runs for the down event too, so the first move is measured from the touch point.
        lastX = event.getRawX();
        lastY = event.getRawY();
        return true;
    }
}
