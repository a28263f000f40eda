/*
 * Shows a single-choice list in a plain dialog. Callers set the items, optionally a checked
 * position, and a listener, then show it. A tap closes the dialog and passes the tapped position
 * to the listener.
 */
package com.ixsalia.ui.dialog;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * A dialog listing items to pick one: the selection starts checked, and a tapped item goes to the listener and
 * closes the dialog.
 */
public class ListSelectDialog extends BaseDialog2 {

    public interface OnItemSelectedListener {
        void onItemSelected(int position);
    }

    private final ListView listView;
    private OnItemSelectedListener listener;

    public ListSelectDialog(Context context) {
        super(context);
        listView = new ListView(context);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // Dismissed before the callback runs; with no listener set, a tap only closes the
            // dialog.
            dismiss();
            if (listener != null) {
                listener.onItemSelected(position);
            }
        });
        setContentView(listView);
    }

    public void setListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    public void setItems(String[] items) {
        listView.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_single_choice, items));
    }

    /**
     * Marks that row checked in the single-choice list, so a later call moves the check to another
     * row.
     */
    public void setSelection(int position) {
        listView.setItemChecked(position, true);
    }
}
