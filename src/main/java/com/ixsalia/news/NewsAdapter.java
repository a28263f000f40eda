/*
 * Shows pending orders in a RecyclerView, one row per order with its time, its area and table
 * name, and a status icon, text and background chosen from the order's table status and the
 * adapter's mode. The adapter keeps one selected position. Tapping a row reports it to the
 * registered click listener, moves the selection and redraws the old and new rows, which the bind
 * step then paints highlighted. A row bound at the selected position clicks itself, so the
 * listener also hears about a selection set from code. The item list is the caller's own list
 * object, refilled in place by replaceItems.
 */
package com.ixsalia.news;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixsalia.diamond.R;
import com.ixsalia.pos.hold.PendingFullOrderDetail;
import com.ixsalia.track.util.TrackViewHelper;
import com.ixsalia.ui.textView.IconFontTextView;
import com.ixsalia.util.DateUtils;
import com.ixsalia.util.log.Logger2;
import app.theme.ThemeHelper;

import java.util.ArrayList;
import java.util.List;

public class NewsAdapter extends RecyclerView.Adapter<NewsAdapter.NewsViewHolder> {
    /**
     * Same list object the caller passed in; replaceItems refills it in place, and getItemCount
     * assumes it is not null.
     */
    ArrayList<PendingFullOrderDetail> items;
    Context context;
    /**
     * Index of the highlighted row, or -1 when none is selected; nothing checks it against the
     * list size.
     */
    private int selectedPosition = -1;
    /**
     * Held so click handling can skip notify calls while this RecyclerView is computing a layout.
     */
    private RecyclerView recyclerView;
    /**
     * Called from every row click without a null check, so it must be set before any row is
     * clicked or bound at the selected position.
     */
    private OnItemClickListener2 onItemClickListener;
    public interface OnItemClickListener2 {

        void onItemClick(View view, final int position);

    }
    @Override
    public int getItemCount() {
        return items.size();
    }

    public NewsAdapter(Context context,  ArrayList<PendingFullOrderDetail> items, RecyclerView recyclerView) {
        this.context = context;
        this.items = items;
        this.recyclerView = recyclerView;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView)    {
        super.onAttachedToRecyclerView(recyclerView);

    }

    public int getSelectedPosition() {
        return selectedPosition;
    }
    /**
     * Returns null for a null or empty list or when nothing is selected; a selectedPosition past
     * the end of the list still throws from get.
     */
    public PendingFullOrderDetail getSelectedItem() {
        if (items == null || items.size() == 0||selectedPosition == -1) return null;
        return items.get(selectedPosition);
    }

    @Override
    public NewsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with attachToRoot false because RecyclerView adds the row to its parent itself.
        final View view = LayoutInflater.from(context).inflate(R.layout.item_news, parent, false);
        return new NewsViewHolder(view);
    }

    /**
     * Only stores the index; the caller must notify the adapter for the highlight to move.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }
    /**
     * Decides how rows with status 2 or 3 are drawn: 0 as pending, 1 as received. Setting it does
     * not redraw any row.
     */
    private int mode;
    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * A null argument leaves the list untouched. No notify call is made, so the caller must
     * refresh the view. Passing the adapter's own list would clear it before the copy and leave it
     * empty.
     */
    public void replaceItems(ArrayList<PendingFullOrderDetail> partnerEntities) {
        if (partnerEntities != null) {
            items.clear();
            items.addAll(partnerEntities);
        }
    }

    /**
     * Looks up the row's views once per inflated layout; the content layout id comes from the db
     * module's resources, the others from this module's.
     */
    public class NewsViewHolder extends RecyclerView.ViewHolder {
        TextView timeText, areaTableText, statusText;
        View statusView;
        LinearLayout contentLayout;
        IconFontTextView statusIcon;

        public NewsViewHolder(View view) {
            super(view);
            timeText = (TextView) view.findViewById(R.id.tv_time);
            statusView = view.findViewById(R.id.v_status);
            areaTableText = (TextView) view.findViewById(R.id.tv_area_table_name);
            statusIcon = (IconFontTextView) view.findViewById(R.id.iv_icon_status);
            contentLayout = (LinearLayout) view.findViewById(com.ixsalia.db.R.id.ll_content);
            statusText = (TextView) view.findViewById(R.id.tv_icon_status);
        }
    }

    @Override
    public void onBindViewHolder(NewsViewHolder holder, final int position) {
        // createTime is turned into its millisecond value as a string before DateUtils formats it.
        holder.timeText.setText(DateUtils.formatDate(items.get(position).header.createTime.getTime() + "", context));
        // Area and table names are joined with no separator.
        holder.areaTableText.setText(items.get(position).header.areaName + items.get(position).header.tableName);
        // Status 4 or 5 shows as paid, 0 or 1 as pending, and 2 or 3 depends on mode. For any
        // other status, or for status 2 or 3 with a mode other than 0 or 1, the icon, text and
        // background are left as this recycled holder last showed them.
        if (items.get(position).header.tableStatus==5||items.get(position).header.tableStatus==4) {
            holder.statusIcon.setText(com.ixsalia.db.R.string.iconfont_purse);
            holder.statusText.setText(R.string.paid);
            ThemeHelper.setThemedBackground(context.getApplicationContext(), holder.statusView, com.ixsalia.db.R.drawable.pos_oval_sixth_background);
        } else if (items.get(position).header.tableStatus == 0
                || items.get(position).header.tableStatus == 1) {
            holder.statusIcon.setText(com.ixsalia.db.R.string.iconfont_wait);
            holder.statusText.setText(com.ixsalia.db.R.string.takeout_pending);
            ThemeHelper.setThemedBackground(context.getApplicationContext(), holder.statusView, com.ixsalia.db.R.drawable.pos_oval_main_background);
        } else if (items.get(position).header.tableStatus == 2
                || items.get(position).header.tableStatus == 3) {
            if (mode == 0) {
                holder.statusIcon.setText(com.ixsalia.db.R.string.iconfont_wait);
                holder.statusText.setText(com.ixsalia.db.R.string.takeout_pending);
                ThemeHelper.setThemedBackground(context.getApplicationContext(), holder.statusView, com.ixsalia.db.R.drawable.pos_oval_main_background);

            } else if (mode == 1) {

                holder.statusIcon.setText(com.ixsalia.db.R.string.iconfont_confirm_order);
                holder.statusText.setText(R.string.received_order);
                ThemeHelper.setThemedBackground(context.getApplicationContext(), holder.statusView, com.ixsalia.db.R.drawable.pos_oval_sixth_background);
            }
        }
        // A new listener is attached on every bind and captures this bind's position.
        holder.contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackViewHelper.trackViewOnClick(v);
                // The listener hears about the click before the selection moves, so
                // getSelectedPosition inside it still returns the old row.
                onItemClickListener.onItemClick(v, position);
                // Notifying while RecyclerView computes a layout throws IllegalStateException, so
                // redraws are skipped then. This first pass redraws the previously selected row
                // and the clicked row.
                if (!recyclerView.isComputingLayout()) {
                    notifyItemChanged(selectedPosition);
                    if (selectedPosition != position) {
                        notifyItemChanged(position);
                    }
                }
                //更新被选中的position
                setSelectedPosition(position);
                // After the update selectedPosition equals position, so this pass notifies only
                // the clicked row.
                if (!recyclerView.isComputingLayout()) {
                    notifyItemChanged(selectedPosition);
                    if (selectedPosition != position) {
                        notifyItemChanged(position);
                    }
                }
            }

        });

        //初始界面点击
        if (selectedPosition == position) {
            // Binding the selected row fires its click, so the listener learns of a selection set
            // through setSelectedPosition; if this bind runs inside a layout pass, the guards in
            // the listener skip its notify calls.
            holder.contentLayout.performClick();//主动触发一次点击
            holder.contentLayout.setBackgroundColor(ThemeHelper.getThemedColor(holder.itemView.getContext(), com.ixsalia.db.R.color.press_state_content_background_color));

        } else {
            // Rows that are not selected get the normal background, which clears a highlight left
            // on a recycled holder.
            holder.contentLayout.setBackgroundColor(ThemeHelper.getThemedColor(holder.itemView.getContext(), com.ixsalia.db.R.color.enable_edit_background_color));

        }
    }

    //细粒度刷新
    @Override
    public void onBindViewHolder(NewsViewHolder holder, int position, List<Object> payloads) {
        // RecyclerView passes the payloads of pending notify calls here; an empty list, as from a
        // notify without payload, means a full bind.
        Logger2.logger.log("onBindViewHolder","3个参数的方法",new Object[0]);
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            // Any non-empty payload, whatever its contents, makes this row the selection,
            // highlights it and fires its click listener without rebinding the texts.
            Logger2.logger.log("performClick",position+"",new Object[0]);
            setSelectedPosition(position);
            holder.contentLayout.setBackgroundColor(ThemeHelper.getThemedColor(holder.itemView.getContext(), com.ixsalia.db.R.color.press_state_content_background_color));

            holder.contentLayout.performClick();
        }
    }


    public void setOnItemClickListener(OnItemClickListener2 onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
