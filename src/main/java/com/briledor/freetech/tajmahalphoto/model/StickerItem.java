package com.briledor.freetech.tajmahalphoto.model;

/**
 * A sticker category of the editors' sticker panel: its thumbnail and how many stickers it holds.
 */
public final class StickerItem {
    /**
     * This is the thumbnail's resource id, and count is how many stickers the category holds.
     */
    public int drawableId;
    public int count;

    public StickerItem(int drawableId, int count) {
        this.drawableId = drawableId;
        this.count = count;
    }
}
