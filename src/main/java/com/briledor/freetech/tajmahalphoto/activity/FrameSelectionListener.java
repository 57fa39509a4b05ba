/*
 * Forwards FrameView selection events to a MainActivity: deselection calls deselectAll, and
 * selection moves the highlight from the activity's currentView to the chosen view and stores it.
 */
package com.briledor.freetech.tajmahalphoto.activity;

import com.briledor.freetech.tajmahalphoto.ui.FrameView;

class FrameSelectionListener implements FrameView.SelectionListener{

    private MainActivity activity;
    FrameSelectionListener(MainActivity activity){
        this.activity=activity;
    }
    @Override
    public void onDeselect() {
        activity.deselectAll();
    }

    @Override
    public void onSelect(FrameView view) {
        activity.currentView.setHighlighted(false);
        activity.currentView=view;
        activity.currentView.setHighlighted(true);
    }
}
