/*
 * Shows one thumbnail in a RecyclerView for each entry in the assets effects folder, and wires
 * each thumbnail to an EffectClickListener with its position. The count comes from listing the
 * folder, while each image is loaded by a name built from the position. The folder's files must
 * therefore be named e0.jpg, e1.jpg and so on, one for each index below the count.
 */
package com.briledor.freetech.tajmahalphoto.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.briledor.freetech.tajmahalphoto.R;
import com.squareup.picasso.Picasso;

import java.io.IOException;

public final class EffectsAdapter extends RecyclerView.Adapter {

    /**
     * Package-visible so that EffectClickListener can reach the hosting activity.
     */
    Context context;
    private int effectCount;

    public EffectsAdapter(Context context) {
        this.context = context;

        try {
            String[] list = context.getAssets().list("effects");
            effectCount = list.length;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public final int getItemCount() {
        return effectCount;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder vh, int position) {
        EffectViewHolder holder = (EffectViewHolder) vh;
        Picasso.get()
                .load(Uri.parse("file:///android_asset/effects/e" + position + ".jpg"))
                .placeholder(R.mipmap.ic_launcher)
                .into(holder.image);

        // A new listener is set on each bind, which replaces the one left from the holder's
        // previous position.
        holder.image.setOnClickListener(new EffectClickListener(this, position));
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.effect_item, parent, false);
        return new EffectViewHolder(view);
    }

    final class EffectViewHolder extends RecyclerView.ViewHolder {

        ImageView image;

        EffectViewHolder(View view) {
            super(view);
            this.image = (ImageView) view.findViewById(R.id.img_effect);
        }
    }
}
