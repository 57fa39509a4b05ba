/*
 * Builds a dialog whose whole content is a ListView over R.array.quotes, plus a Cancel button. A
 * tap on a row dismisses the dialog and then passes that row's string to the receiver.
 */
package com.briledor.freetech.tajmahalphoto.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.briledor.freetech.tajmahalphoto.R;

/**
 * Lists the quotes of R.array.quotes; the one tapped goes to the receiver and closes the dialog.
 */
public final class QuotesDialog extends AlertDialog {

    public interface DialogResultReceiver {
        void onDialogResult(String text);
    }

    public QuotesDialog(Context context, final DialogResultReceiver receiver) {
        super(context);
        // The same array backs the adapter and the click listener, so a row's position is also its
        // index here: row 2 yields quotes[2].
        final String[] quotes = context.getResources().getStringArray(R.array.quotes);
        ListView listView = new ListView(context);
        listView.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, quotes));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The dialog is closed first, so it is already gone when the receiver runs.
                dismiss();
                receiver.onDialogResult(quotes[position]);
            }
        });
        setTitle("Quotes");
        setView(listView);
        // A null listener still closes the dialog, because AlertDialog buttons dismiss after
        // calling their listener.
        setButton(BUTTON_NEGATIVE, "Cancel", (OnClickListener) null);
    }
}
