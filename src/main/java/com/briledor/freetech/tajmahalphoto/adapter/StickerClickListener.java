/*
 * Sends the tapped sticker's file name to the hosting activity. The cast requires that the adapter
 * was built with a SecondEditorActivity as its context.
 */
package com.briledor.freetech.tajmahalphoto.adapter;

import android.view.View;

import com.briledor.freetech.tajmahalphoto.activity.SecondEditorActivity;

final class StickerClickListener implements View.OnClickListener {

    private StickerAdapter adapter;
    private int position;

    StickerClickListener(StickerAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        ((SecondEditorActivity) adapter.context).applyShape(adapter.shapeNames[position]);
    }
}
