package com.ixsalia.ui.dialog;

import android.content.Context;

import androidx.annotation.Nullable;

import com.ixsalia.db.dialog.DialogItem;

import java.util.List;

/**
 * Picks one item of a list. Each item gives its key (getIdOfItem), its text in the list
 * (getTextOfDialogItem) and its text in a bound field (getTextOfTextView).
 */
public class SelectDialog<T extends DialogItem> extends SelectDialog2<T> {

    private final List<T> items;

    public SelectDialog(Context context, List<T> items, @Nullable SelectListener<T> listener) {
        super(context, listener);
        this.items = items;
        adapter.notifyDataSetChanged();
    }

    /** Selects the item at the position, as a pick without the callback. */
    public void setSelection(int position) {
        selectPosition(position);
    }

    @Override
    protected SelectAdapter createAdapter() {
        SelectAdapter selectAdapter = new SelectAdapter() {
            @Override
            protected long getItemKey(int position) {
                return items.get(position).getIdOfItem();
            }

            @Override
            protected CharSequence getItemTitle(int position) {
                return items.get(position).getTextOfDialogItem();
            }

            @Override
            protected CharSequence getItemDisplay(int position) {
                return items.get(position).getTextOfTextView();
            }

            @Override
            public T getItem(int position) {
                return items.get(position);
            }

            @Override
            public int getCount() {
                return items == null ? 0 : items.size();
            }
        };
        return selectAdapter;
    }
}
