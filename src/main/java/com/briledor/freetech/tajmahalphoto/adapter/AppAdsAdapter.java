/*
 * Supplies list rows that show each advertised app's name and a remotely loaded icon, and open
 * that app's store page when the icon is tapped. The constructor prepares one inflater and one
 * shared set of layout params, with the width taken from a dimension resource. getView reuses the
 * recycled row when it gets one, fills it from the item at that position, and then applies the
 * shared params.
 */
package com.briledor.freetech.tajmahalphoto.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briledor.freetech.tajmahalphoto.R;
import com.briledor.freetech.tajmahalphoto.app.AppUtils;
import com.briledor.freetech.tajmahalphoto.model.AdItem;
import com.squareup.picasso.Picasso;

import java.util.List;

public final class AppAdsAdapter extends BaseAdapter {

    private List<AdItem> apps;
    private Context context;
    private LayoutInflater inflater;
    private LinearLayout.LayoutParams layoutParams;

    /**
     * Keeps a reference to the given list rather than copying it, so getCount and getView read
     * whatever that list holds when they run.
     */
    public AppAdsAdapter(Context context, List<AdItem> adItemList) {
        this.context = context;
        this.apps = adItemList;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        int size = (int) context.getResources().getDimension(R.dimen._60sdp);
        layoutParams = new LinearLayout.LayoutParams(size, ViewGroup.LayoutParams.WRAP_CONTENT);

        // The margins are raw pixels, unlike the width, which comes from a dimension resource.
        layoutParams.setMargins(10, 10, 10, 10);
    }

    @Override
    public final int getCount() {
        return this.apps.size();
    }

    @Override
    public final Object getItem(int position) {
        return this.apps.get(position);
    }

    @Override
    public final long getItemId(int position) {
        // The position itself is the id, so an id follows the slot and not the app in it.
        return position;
    }

    @Override
    public final View getView(final int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            // The row is inflated without a parent, so it has no params from the layout file; the
            // shared params set at the end of this method fill that gap.
            v = inflater.inflate(R.layout.row_custom_ads, null);
        }

        final ImageView img = (ImageView) v.findViewById(R.id.iv_app_icon);
        final TextView textView = (TextView) v.findViewById(R.id.tv_app_name);
        textView.setText(apps.get(position).name);

        // The icon URL is built by plain concatenation, so icon must already be a URL-safe
        // path fragment.
        final String icon = "http://icons.example/apps/api/icons/" + apps.get(position).icon;
        Picasso.get().load(icon).into(img);

        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Reads the item at the captured position when the tap happens, so it opens the
                // package name stored in that slot at that moment.
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + apps.get(position).packageName)));
                AppUtils.playTransition(context, 1);
            }
        });

        // Every row gets the same params object, with the fixed width and a height that wraps the
        // content.
        v.setLayoutParams(layoutParams);
        return v;
    }
}
