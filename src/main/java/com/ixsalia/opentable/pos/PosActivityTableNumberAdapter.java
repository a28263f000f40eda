/*
 * Lists a table's number entries in a RecyclerView, sorted ascending by table number in a
 * SortedList whose callbacks forward each change as an item notification. One extra cell always
 * follows the entries; tapping it calls onNewTableClick. selectedPosition highlights one row, and
 * tapping an entry moves the highlight and reports the new position through onTableSelected.
 * setTableNumbers replaces all entries and selects the first, while insertTable adds one and moves
 * the selection to the index it computes for it.
 */
package com.ixsalia.opentable.pos;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SortedList;

import com.ixsalia.basic.RootApplication;
import com.ixsalia.opentable.R;
import com.ixsalia.opentable.common.entity.TableNumberEntity;
import com.ixsalia.track.util.TrackViewHelper;

import app.theme.ThemeHelper;

import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public class PosActivityTableNumberAdapter extends RecyclerView.Adapter {
    final int infoTextColor;
    final int mainTextColor;
    final int enableEditBackgroundColor;
    final int selectBackgroundColor;
    SortedList<TableNumberEntity> tableList = new SortedList<>(TableNumberEntity.class, new SortedList.Callback<TableNumberEntity>() {
        @Override
        public int compare(TableNumberEntity a, TableNumberEntity b) {
            // Orders entries by table number, ascending.
            return a.getTableNumber() - b.getTableNumber();
        }

        @Override
        public void onChanged(int position, int count) {
            notifyItemRangeChanged(position, count);
        }

        @Override
        public boolean areContentsTheSame(TableNumberEntity a, TableNumberEntity b) {
            // Both checks always return false, so SortedList never treats two entries as the same
            // item. Every add inserts a new row rather than replacing one.
            return false;
        }

        @Override
        public boolean areItemsTheSame(TableNumberEntity a, TableNumberEntity b) {
            return false;
        }

        @Override
        public void onInserted(int position, int count) {
            notifyItemRangeInserted(position, count);
        }

        @Override
        public void onRemoved(int position, int count) {
            notifyItemRangeRemoved(position, count);
        }

        @Override
        public void onMoved(int fromPosition, int toPosition) {
            notifyItemMoved(fromPosition, toPosition);
        }
    });
    Function0<Unit> onNewTableClick;
    Function1<Integer, Unit> onTableSelected;
    /**
     * -1 means no entry is highlighted.
     */
    int selectedPosition = -1;

    public PosActivityTableNumberAdapter(@NonNull Function0<Unit> onNewTableClick,
                                         @NonNull Function1<Integer, Unit> onTableSelected) {
        infoTextColor = ThemeHelper.getThemedColor(RootApplication.getInstance2(), R.color.info_text_color);
        mainTextColor = ThemeHelper.getThemedColor(RootApplication.getInstance2(), R.color.main_text_color);
        enableEditBackgroundColor = ThemeHelper.getThemedColor(RootApplication.getInstance2(), R.color.enable_edit_background_color);
        selectBackgroundColor = ThemeHelper.getThemedColor(RootApplication.getInstance2(), R.color.product_select_background_color);

        this.onNewTableClick = onNewTableClick;
        this.onTableSelected = onTableSelected;
    }

    public void setTableNumbers(Collection<TableNumberEntity> tables) {
        // Batching merges the clear and addAll into combined notifications.
        tableList.beginBatchedUpdates();
        tableList.clear();
        tableList.addAll(tables);
        if (tableList.size() > 0) {
            selectedPosition = 0;
        } else {
            selectedPosition = -1;
        }
        tableList.endBatchedUpdates();
    }

    @Override
    public int getItemCount() {
        // The extra slot is the trailing "add" cell.
        return tableList.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Positions below the entry count get type 0 (an entry). The last position gets type 1
        // (the add cell).
        if (position < tableList.size()) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == 0) {
            TableNumberEntity tableNumberEntity = tableList.get(position);
            final NormalTableViewHolder normalHolder = (NormalTableViewHolder) holder;
            if (selectedPosition == position) {
                normalHolder.tableNumberView.setTextColor(mainTextColor);
                normalHolder.tableNumberView.setBackgroundColor(selectBackgroundColor);
            } else {
                normalHolder.tableNumberView.setTextColor(infoTextColor);
                normalHolder.tableNumberView.setBackgroundColor(enableEditBackgroundColor);
            }
            Resources appResources = RootApplication.getAppResources();
            // Number 0 shows the "none" text. Any other number shows the number label followed by
            // the number.
            String tableNumberText = tableNumberEntity.getTableNumber() == 0
                    ? appResources.getString(R.string.open_table_number_none)
                    : appResources.getString(R.string.open_table_number) + tableNumberEntity.getTableNumber();
            normalHolder.tableNumberView.setText(tableNumberText);
            // Formats the creation time as hours:minutes in the device's default time zone.
            normalHolder.timeView.setText(new SimpleDateFormat("HH:mm").format(new Date(tableNumberEntity.getCreateTime())));
            normalHolder.peopleView.setText(tableNumberEntity.getRealPeople() + appResources.getString(R.string.person_unit));
            normalHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TrackViewHelper.trackViewOnClick(v);
                    int lastSelectedPosition = selectedPosition;
                    // The position is read at click time, since inserts can shift the row away
                    // from the position it was bound at.
                    selectedPosition = normalHolder.getAdapterPosition();
                    // Both the old and the new row are rebound so that only one row is
                    // highlighted.
                    notifyItemChanged(lastSelectedPosition);
                    notifyItemChanged(selectedPosition);
                    onTableSelected.invoke(selectedPosition);
                }
            });
        } else {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TrackViewHelper.trackViewOnClick(v);
                    onNewTableClick.invoke();
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        if (viewType == 0) {
            return new NormalTableViewHolder(layoutInflater.inflate(R.layout.pos_activity_table_number_item_normal, parent, false));
        } else if (viewType == 1) {
            return new AddTableViewHolder(layoutInflater.inflate(R.layout.pos_activity_table_number_item_new, parent, false));
        }
        return null;
    }

    /**
     * Expects at least one entry, since it reads the first one. It walks adjacent pairs to find
     * where the new number lands. For numbers [1,3,6], inserting 4 gives index 2, 7 gives 3 and 0
     * gives 0.
     */
    public void insertTable(TableNumberEntity entity) {
        int tableNumber = entity.getTableNumber();
        int index = 0;
        int leftTableNumber = tableList.get(0).getTableNumber();
        if (tableNumber >= leftTableNumber) {
            for (int i = 1; i < tableList.size(); i++) {
                int rightTableNumber = tableList.get(i).getTableNumber();
                if (tableNumber == rightTableNumber) {
                    // A number equal to any entry after the first throws instead of being added.
                    throw new IllegalStateException("Table Number 的重复: " + tableNumber);
                } else if (leftTableNumber < tableNumber && tableNumber < rightTableNumber) {
                    index = i;
                    break;
                } else {
                    leftTableNumber = rightTableNumber;
                }
            }
            // A number above every entry goes after the last one.
            if (index == 0 && tableNumber > leftTableNumber) {
                index = tableList.size();
            }
        }
        // The old selection is rebound here. The new row is bound when SortedList reports the
        // insertion.
        int temp = selectedPosition;
        selectedPosition = index;
        notifyItemChanged(temp);
        tableList.add(entity);
    }

    private class AddTableViewHolder extends RecyclerView.ViewHolder {
        public AddTableViewHolder(View itemView) {
            super(itemView);
        }
    }

    private class NormalTableViewHolder extends RecyclerView.ViewHolder {
        /**
         * These lookups run after super(itemView), so itemView is already set.
         */
        TextView tableNumberView = itemView.findViewById(R.id.tvTableNumber);
        TextView timeView = itemView.findViewById(R.id.tvTime);
        TextView peopleView = itemView.findViewById(R.id.tvNumOfPeople);

        public NormalTableViewHolder(View itemView) {
            super(itemView);
        }
    }
}
