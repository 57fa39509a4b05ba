/*
 * Shows each image file in the given array as a picture loaded from its path. The adapter holds
 * the array it was given, and its count and items come straight from that array.
 */
package com.briledor.freetech.tajmahalphoto.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.briledor.freetech.tajmahalphoto.R;
import com.squareup.picasso.Picasso;

import java.io.File;

public final class SavedImagesAdapter extends BaseAdapter {

    private Context context;
    private File[] files;

    public SavedImagesAdapter(Context context, File[] files) {
        this.context = context;
        this.files = files;
    }

    @Override
    public final int getCount() {
        // An empty array gives no rows.
        return files.length;
    }

    @Override
    public final Object getItem(int position) {
        return files[position];
    }

    @Override
    public final long getItemId(int position) {
        // Every item reports id 0.
        return 0;
    }

    @Override
    public final View getView(int position, View view, ViewGroup viewGroup) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A fresh row is inflated on each call, and the recycled view passed in is never used.
        View row = layoutInflater.inflate(R.layout.row_saved_image, null);

        ImageView imageView = row.findViewById(R.id.img_image);

        Picasso.get()
                .load(Uri.fromFile(files[position]))
                .into(imageView);

        return row;
    }
}
