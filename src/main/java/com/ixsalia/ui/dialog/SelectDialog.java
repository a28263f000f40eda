package com.ixsalia.ui.dialog;

import android.content.Context;

import androidx.annotation.Nullable;

import com.ixsalia.db.dialog.DialogItem;
import com.ixsalia.db.dialog.DialogItemsCallback;
import com.ixsalia.track.util.TrackViewHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Picks one item of a list, or, made with a {@link DialogItemsCallback}, several: a tap ticks or
 * unticks an item and the confirm button hands the ticked items to the callback. Each item gives its key (getIdOfItem), its text in the list
 * (getTextOfDialogItem) and its text in a bound field (getTextOfTextView).
 */
public class SelectDialog<T extends DialogItem> extends SelectDialog2<T> {

    private final List<T> items;

    public SelectDialog(Context context, List<T> items, @Nullable SelectListener<T> listener) {
        super(context, listener);
        this.items = items;
        adapter.notifyDataSetChanged();
    }

    private final Set<Long> pickedKeys = new HashSet<>();
    private boolean manyPick;

    public SelectDialog(Context context, List<T> items, DialogItemsCallback<T> itemsCallback) {
        this(context, items, (SelectListener<T>) null);
        manyPick = true;
        setDismissOnSelect(false);
        confirmButton.setOnClickListener(v -> {
            TrackViewHelper.trackViewOnClick(v);
            ArrayList<T> picked = new ArrayList<>();
            for (T item : items) {
                if (pickedKeys.contains(item.getIdOfItem())) picked.add(item);
            }
            itemsCallback.onItemsChanged(this, picked);
        });
    }

    /** The items ticked when the many-pick dialog shows. */
    public void setSelectedIds(long[] ids) {
        pickedKeys.clear();
        for (long id : ids) pickedKeys.add(id);
    }

    @Override
    public void selectPosition(int position) {
        if (!manyPick) {
            super.selectPosition(position);
            return;
        }
        long key = items.get(position).getIdOfItem();
        if (!pickedKeys.remove(key)) pickedKeys.add(key);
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
            protected boolean isSelected(int position) {
                return manyPick ? pickedKeys.contains(getItemKey(position)) : super.isSelected(position);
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
