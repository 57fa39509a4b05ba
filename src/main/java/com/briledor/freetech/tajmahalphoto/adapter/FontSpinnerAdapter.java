package com.briledor.freetech.tajmahalphoto.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.briledor.freetech.tajmahalphoto.R;

/**
 * Spinner that previews each font by drawing a sample string in it. The int constructor argument
 * is ignored.
 */
public final class FontSpinnerAdapter extends ArrayAdapter<String> {

    private Context context;
    private String[] fontNames;

    public FontSpinnerAdapter(Context context, int i, String[] fontNames) {
        super(context, R.layout.spinner_row, fontNames);
        this.context = context;
        this.fontNames = fontNames;
    }

    @Override
    public final View getDropDownView(int i, View view, ViewGroup viewGroup) {
        return getRowView(i, view, viewGroup);
    }

    @Override
    public final View getView(int i, View view, ViewGroup viewGroup) {
        return getRowView(i, view, viewGroup);
    }

    /**
     * Dropdown and closed spinner share this renderer, so both show the same font sample.
     */
    private View getRowView(int i, View view, ViewGroup viewGroup) {
        View view2;
        LayoutInflater layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (view == null) {
            view2 = layoutInflater.inflate(R.layout.spinner_row, viewGroup, false);
        } else {
            view2 = view;
        }
        // Loads the typeface from assets on every bind with no caching; a missing file throws at
        // runtime.
        Typeface createFromAsset = Typeface.createFromAsset(this.context.getAssets(), "fonts/" + this.fontNames[i]);
        TextView textView2 = (TextView) view2.findViewById(R.id.textView1);
        // Always shows the same sample text, never the font name, so entries differ only by
        // typeface.
        textView2.setText(R.string.text_square_emoji);
        textView2.setTypeface(createFromAsset);
        return view2;
    }
}
