package com.briledor.freetech.tajmahalphoto.ui;

import android.content.Context;
import android.graphics.ColorFilter;

/**
 * A layer of the MainActivity editor: the photo, or a sticker or quote. A touch that selects it
 * goes to its click listener and its selection listener; a touch on its transparent part tells
 * the selection listener to deselect.
 */
public class FrameView extends SelectableItem {

    public interface OnViewClickListener {
        void onClick(FrameView view);
    }

    public interface SelectionListener {
        void onDeselect();

        void onSelect(FrameView view);
    }

    private OnViewClickListener onViewClickListener;
    private SelectionListener selectionListener;

    public FrameView(Context context) {
        super(context);
    }

    public void setOnViewClickListener(OnViewClickListener onViewClickListener) {
        this.onViewClickListener = onViewClickListener;
    }

    public void setSelectionListener(SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    public void setColorFilter(ColorFilter colorFilter) {
        // This tints only what onDraw paints; getPhoto still returns the unfiltered bitmap.
        paint.setColorFilter(colorFilter);
        invalidate();
    }

    @Override
    protected void onItemSelected() {
        // super runs first, so the item listener hears of the selection before the click and
        // selection listeners.
        super.onItemSelected();
        if (onViewClickListener != null) {
            // The click listener runs before the selection listener.
            onViewClickListener.onClick(this);
        }
        if (selectionListener != null) {
            selectionListener.onSelect(this);
        }
    }

    @Override
    protected void onDeselectAll() {
        // The item listener is told to deselect first, then the selection listener.
        super.onDeselectAll();
        if (selectionListener != null) {
            selectionListener.onDeselect();
        }
    }
}
