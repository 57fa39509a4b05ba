/*
 * Backs a spinner whose rows preview each font file from the assets fonts folder. The closed view
 * and the drop-down rows both go through getRowView. It reuses a recycled row when there is one,
 * creates a typeface from the file name at that position, and shows a fixed sample string in that
 * typeface.
 */
package com.briledor.freetech.tajmahalphoto.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.briledor.freetech.tajmahalphoto.R;

public final class FontSpinnerAdapter extends ArrayAdapter<String> {

    private Context context;
    private String[] fontNames;

    public FontSpinnerAdapter(Context context, int resource, String[] fontNames) {
        // The resource argument is ignored, and every row uses spinner_row.
        super(context, R.layout.spinner_row, fontNames);
        this.context = context;
        this.fontNames = fontNames;
    }

    @Override
    public final View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getRowView(position, convertView, parent);
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        return getRowView(position, convertView, parent);
    }

    private View getRowView(int position, View convertView, ViewGroup parent) {
        View row;
        LayoutInflater layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null) {
            row = layoutInflater.inflate(R.layout.spinner_row, parent, false);
        } else {
            row = convertView;
        }
        // A typeface is created on every row bind; for example, a name of Roboto.ttf loads
        // fonts/Roboto.ttf.
        Typeface typeface = Typeface.createFromAsset(this.context.getAssets(), "fonts/" + this.fontNames[position]);
        TextView textView = row.findViewById(R.id.textView1);
        // Every font shows the same sample text, so the rows differ only by typeface.
        textView.setText(R.string.text_square_emoji);
        textView.setTypeface(typeface);
        return row;
    }
}
