/*
 * Shows lists of CharSequence options for selection, stored as a matrix in which selectedIndex
 * picks the row the list shows. The array and string-array resource constructors wrap a single
 * list into a one-row matrix. Each item's key is its position, so the stored selection and the
 * bound view's tag hold the item's index in that row.
 */
package com.ixsalia.ui.dialog;

import android.app.Activity;

import androidx.annotation.ArrayRes;

/**
 * 一般以string数组作为数据源去选择
 */
public class ArraySelectDialog extends SelectDialog2<CharSequence> {
    /**
     * Rows of options. The adapter reads this only when asked for data, because it is created in
     * the superclass constructor before this field is assigned.
     */
    private final CharSequence[][] items;

    public ArraySelectDialog(Activity context, CharSequence[][] items, SelectListener<CharSequence> listener) {
        super(context, listener);
        this.items = items;
    }

    @Override
    protected SelectAdapter createAdapter() {
        return new ArrayItemAdapter();
    }

    public ArraySelectDialog(Activity context, CharSequence[] items, SelectListener<CharSequence> listener) {
        this(context, new CharSequence[][]{items}, listener);
    }

    public ArraySelectDialog(Activity context, @ArrayRes int id, SelectListener<CharSequence> listener) {
        this(context, new CharSequence[][]{context.getResources().getTextArray(id)}, listener);
    }

    private class ArrayItemAdapter extends SelectAdapter {

        @Override
        protected CharSequence getItemTitle(int position) {
            return getItem(position);
        }

        @Override
        protected CharSequence getItemDisplay(int position) {
            return getItem(position);
        }

        @Override
        public int getCount() {
            return items[selectedIndex].length;
        }

        @Override
        public CharSequence getItem(int position) {
            return items[selectedIndex][position];
        }

        @Override
        protected long getItemKey(int position) {
            // The key equals the position, e.g. choosing the third entry stores key 2, and that 2
            // is written into the bound view's tag.
            return position;
        }
    }
}
