/*
 * Lists sticker thumbnails found under the assets shapes/thumb folder and tints each one with the
 * app theme color. The folder's file names are kept in shapeNames. Both the binding here and
 * StickerClickListener index that array by position, so a tap applies the shape whose name matches
 * the thumbnail.
 */
package com.briledor.freetech.tajmahalphoto.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.briledor.freetech.tajmahalphoto.R;
import com.squareup.picasso.Picasso;

import java.io.IOException;

public final class StickerAdapter extends RecyclerView.Adapter {

    Context context;
    /**
     * Package-visible so that StickerClickListener can pass the tapped file name to the activity.
     */
    String[] shapeNames;

    public StickerAdapter(Context context) {
        this.context = context;

        try {
            shapeNames = context.getAssets().list("shapes/thumb");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public final int getItemCount() {
        return shapeNames.length;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder vh, int position) {
        StickerViewHolder holder = (StickerViewHolder) vh;
        Picasso.get()
                .load("file:///android_asset/shapes/thumb/" + shapeNames[position])
                .into(holder.image);

        // The tint is set again on every bind, so each recycled holder shows the theme color.
        holder.image.setColorFilter(context.getResources().getColor(R.color.app_theme_color));
        // A new listener that carries this position replaces the holder's earlier one.
        holder.image.setOnClickListener(new StickerClickListener(this, position));
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.sticker_category_item_view, parent, false);
        return new StickerViewHolder(view);
    }

    public final class StickerViewHolder extends RecyclerView.ViewHolder {

        public ImageView image;

        StickerViewHolder(View view) {
            super(view);
            this.image = (ImageView) view.findViewById(R.id.imgSticker);
        }
    }
}
