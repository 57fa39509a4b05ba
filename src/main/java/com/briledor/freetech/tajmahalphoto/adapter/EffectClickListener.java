/*
 * Handles a tap on an effect thumbnail by asking the hosting activity to apply the filter at that
 * thumbnail's position, with no extra argument.
 */
package com.briledor.freetech.tajmahalphoto.adapter;

import android.view.View;

import com.briledor.freetech.tajmahalphoto.activity.MainActivity;
import com.briledor.freetech.tajmahalphoto.activity.SecondEditorActivity;

final class EffectClickListener implements View.OnClickListener {

    private EffectsAdapter adapter;
    private int position;

    EffectClickListener(EffectsAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        // Only these two activity types are handled, and each returns after applying the filter;
        // with any other context the tap does nothing.
        if (adapter.context instanceof MainActivity) {
            ((MainActivity) adapter.context).applyFilter(position, null, true);
            return;
        }

        if (adapter.context instanceof SecondEditorActivity) {
            ((SecondEditorActivity) adapter.context).applyFilter(position, null, true);
        }
    }
}
