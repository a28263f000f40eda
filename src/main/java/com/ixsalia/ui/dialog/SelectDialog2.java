/*
 * Base for single-choice list dialogs: a subclass supplies a SelectAdapter that maps positions to
 * items, keys and text, and the dialog tracks the choice by key rather than by position. Tapping a
 * row records its key and may write the display text and key onto a bound TextView. It then may
 * close the dialog and notifies the listener. On each show the key is reloaded from a numeric tag
 * on that TextView, so the checked row follows what the view last showed. The adapter is created
 * in the constructor but attached to the list only on the first show.
 */
package com.ixsalia.ui.dialog;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.ixsalia.infrastructure.R;
import com.ixsalia.track.util.TrackViewHelper;
import com.ixsalia.ui.togglebutton.IconFontToggleButton;

/**
 * <pre>
 *   能根据不同的数据类型来显示、选择。
 *   如果被选择的内容需要显示在某个{@link TextView},可调用{@link SelectDialog2#bindTo(TextView, int)},
 *   同时如果该{@link TextView}设置了Tag，则该Tag需是数值类型的，可以通过Tag进行回显
 *   其可以在外部控制是否允許點擊以及如何顯示文本
 * </pre>
 */
public abstract class SelectDialog2<V> extends BaseDialog2 {

    private Context context;
    private final @Nullable SelectListener<V> listener;
    private ListView listView;
    @Nullable
    private TextView anchorTextView;
    /**
     * Key of the chosen item, compared with getItemKey to decide which row is checked. show sets
     * it to 0 when the bound view has no numeric tag, and selectById sets it to -1 when no key
     * matches.
     */
    private long selectedKey;
    /**
     * Subclasses use this to choose among data sets. A change reaches the list at the next show,
     * which calls notifyDataSetChanged.
     */
    protected int selectedIndex;
    protected View confirmButton;
    protected View cancelButton;
    private boolean checkVisible = true;
    private int textGravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;

    private boolean dismissOnSelect = true;
    private Object payload;


    protected SelectDialog2(Context context, @Nullable SelectListener<V> listener) {
        super(context, R.style.pos_dialog);
        this.context = context;
        this.listener = listener;
        selectedIndex = 0;
        setContentView(R.layout.select_dialog);
        setWidthRatio(0.30f);

        listView = findViewById(R.id.body);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TrackViewHelper.trackViewOnClick(parent, view, position);
                // Header rows shift ListView positions, so they are subtracted to get the adapter
                // index. Taps on headers or footers fall outside the range check and are ignored.
                int positionInAdapter = position - listView.getHeaderViewsCount();
                if (positionInAdapter >= 0 && positionInAdapter < adapter.getCount()) {
                    V item = adapter.getItem(positionInAdapter);
                    // A disabled item gets no selection change, no dismissal and no callback.
                    if (isItemDisabled(item)) {
                        return;
                    }
                    selectPosition(positionInAdapter);
                    // The dialog is cancelled before the listener runs, so the callback sees the
                    // new key already stored and the bound view already updated.
                    if (dismissOnSelect) {
                        cancel();
                    }
                    if (listener != null) {
                        listener.onSelected(SelectDialog2.this, positionInAdapter, item);
                    }
                }
            }
        });
        // This runs before the subclass constructor body, so adapters must read subclass fields
        // lazily.
        adapter = createAdapter();
        confirmButton = findViewById(R.id.confirm);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackViewHelper.trackViewOnClick(v);
                cancel();
            }
        });
        cancelButton = findViewById(R.id.cancel);
        cancelButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                TrackViewHelper.trackViewOnClick(v);
                cancel();
            }
        });
    }

    @Override
    public void cancel(){
        super.cancel();
    }

    @Nullable
    public V getSelectedItem() {
        // Linear scan for the first item whose key matches. Returns null when none does, e.g.
        // after selectById stored -1 with no matching item.
        for (int i = 0; i < adapter.getCount(); i++) {
            if (selectedKey == adapter.getItemKey(i)) {
                return adapter.getItem(i);
            }
        }
        return null;
    }

    /**
     * 选择时，是否自动隐藏
     *
     * @param dismissOnSelect
     */
    public void setDismissOnSelect(boolean dismissOnSelect) {
        this.dismissOnSelect = dismissOnSelect;
    }

    public void setCheckVisible(boolean checkVisible) {
        this.checkVisible = checkVisible;
    }

    @Override
    public void setTitle(@StringRes int resId) {
        setTitle(context.getText(resId));
    }

    @Override
    public void show() {

        // A numeric tag on the bound view restores the selection, e.g. tag 2L checks the item
        // whose key is 2. Any other tag resets the key to 0.
        if (anchorTextView != null) {
            Object tag = anchorTextView.getTag();
            if (tag != null && tag instanceof Number) {
                this.selectedKey = ((Number) tag).longValue();
            } else {
                this.selectedKey = 0;
            }
        }

        // The adapter is attached on the first show only. Later shows just refresh it, so changes
        // to the data or selectedIndex become visible.
        if (listView.getAdapter() == null) {
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        super.show();
    }

    /**
     * 绑定取值回显的 View
     *
     * @param target
     * @param selectPosition
     */
    public void bindTo(TextView target, int selectPosition) {
        this.anchorTextView = target;
        // An out-of-range position only binds the view and leaves its text, its tag and the key
        // untouched.
        if (anchorTextView != null && selectPosition >= 0 && selectPosition < adapter.getCount()) {
            selectPosition(selectPosition);
        }
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    @Nullable
    public V getItem2(int position) {
        // Returns null when position is at or past the end of the list.
        if (position < adapter.getCount()) {
            return adapter.getItem(position);
        }
        return null;
    }

    public void selectPosition(int position) {
        // The key is stored first so the tag written onto the bound view matches it, and the next
        // show reads the same key back.
        selectedKey = adapter.getItemKey(position);
        if (anchorTextView != null) {
            // 设置回显的 View
            anchorTextView.setText(adapter.getItemDisplay(position));
            anchorTextView.setTag(selectedKey);
        }
    }

    public <T> T getPayload() {
        // Unchecked cast to whatever type the caller expects, so a mismatch fails where the result
        // is used, not here.
        return (T) payload;
    }

    @Override
    public void setTitle(CharSequence text) {
        ((TextView) findViewById(R.id.title)).setText(text);
    }

    public void showWithPayload(Object payload) {
        this.payload = payload;
        // Without a bound view this sets the key to -1, so no row is checked unless an item's key
        // is -1. With a bound view, show then reloads the key from its tag.
        selectById(-1);
        show();
    }

    public SelectDialog2 selectById(long id) {
        // With a bound view, a matching key also updates the view's text and tag, while a miss
        // sets the key to -1 and leaves the view as it was. Without a view the id is stored as is,
        // even if no item has it.
        if (anchorTextView != null) {
            for (int i = 0; i < adapter.getCount(); i++) {
                if (id == adapter.getItemKey(i)) {
                    selectPosition(i);
                    return this;
                }
            }
            selectedKey = -1;
        } else {
            this.selectedKey = id;
        }
        return this;
    }

    public void setWidthRatio(float ratio) {
        // Ratios outside (0, 1] are ignored. For example, 0.30 on a screen 1080 pixels wide gives
        // a window width of 324.
        if (ratio > 0 && ratio <= 1) {
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            getWindow().getAttributes().width = (int) (displayMetrics.widthPixels * ratio);
        }
    }

    public void setHeightRatio(float ratio) {
        if (ratio > 0 && ratio <= 1) {
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            getWindow().getAttributes().height = (int) (displayMetrics.heightPixels * ratio);
        }
    }

    public abstract class SelectAdapter extends BaseAdapter {

        /**
         * Keeps a row's views in the row's tag so recycled rows skip the findViewById lookups.
         */
        private class ItemViewHolder {
            View lineView;
            TextView textView;
            IconFontToggleButton selectButton;

            private ItemViewHolder(View lineView, TextView textView, IconFontToggleButton selectButton) {
                this.lineView = lineView;
                this.textView = textView;
                this.selectButton = selectButton;
            }
        }

        protected SelectAdapter() {
        }

        abstract protected long getItemKey(int position);

        protected boolean isSelected(int position) {
            return getItemKey(position) == selectedKey;
        }

        abstract protected CharSequence getItemTitle(int position);

        /**
         * 显示在回显 View 上的显示的内容
         *
         * @param position
         * @return
         */
        abstract protected CharSequence getItemDisplay(int position);

        @Override
        abstract public V getItem(int position);

        @Override
        public long getItemId(int position) {
            // Item identity comes from getItemKey, not from this id.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemViewHolder holder;
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.select_dialog_item, null);
                View lineView = convertView.findViewById(R.id.line);
                TextView textView = convertView.findViewById(R.id.text);
                IconFontToggleButton selectButton = convertView.findViewById(R.id.selected);
                holder = new ItemViewHolder(lineView, textView, selectButton);
                convertView.setTag(holder);
            } else {
                holder = (ItemViewHolder) convertView.getTag();
            }
            holder.selectButton.setVisibility(checkVisible ? View.VISIBLE : View.GONE);
            // The divider line is hidden for the first row only.
            holder.lineView.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
            holder.selectButton.setChecked(isSelected(position));
            holder.textView.setText(getItemTitle(position));
            holder.textView.setGravity(textGravity);
            return convertView;
        }
    }

    /**
     * Subclasses override this to make tapped items do nothing. By default every item is
     * selectable.
     */
    protected boolean isItemDisabled(V item) {
        return false;
    }

    public interface SelectListener<T> {
        /**
         * selectIndex is the position within the adapter, with list headers already subtracted.
         */
        void onSelected(SelectDialog2 dialog, int selectIndex, T item);
    }

    SelectAdapter adapter;

    protected abstract SelectAdapter createAdapter();
}
