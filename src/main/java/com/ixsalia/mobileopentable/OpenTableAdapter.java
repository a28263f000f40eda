/*
 * A grid adapter that draws each table as a card and routes taps on the cards. A card's look
 * depends on the table's message flag and its state: 0, 2 or 5. The constructor attaches the
 * adapter to the grid. It also builds a move/join menu dialog. A long press stores the pressed
 * table in selectedTable and shows that menu, and the chosen item passes selectedTable to the move
 * or join callback. On a short tap, a table with a message, when resend is enabled, either opens
 * its pending order in a ResendDialog or asks refreshListener to refresh. Any other tap goes to
 * tableActionHandler.
 */
package com.ixsalia.mobileopentable;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixsalia.entity.PosOrderEntity;
import com.ixsalia.mobileopentable.dialog.ActionMenuDialog;
import com.ixsalia.opentable.R;
import com.ixsalia.opentable.common.ResendDialog;
import com.ixsalia.opentable.common.StatusCallback;
import com.ixsalia.opentable.common.TableCallback;
import com.ixsalia.opentable.common.TableUtils;
import com.ixsalia.opentable.common.OpenTableException;
import com.ixsalia.opentable.common.entity.TableEntity;
import com.ixsalia.track.util.TrackViewHelper;
import com.ixsalia.util.CommonUtil;
import com.ixsalia.util.DateUtils;

import app.theme.ThemeHelper;

import java.util.List;
import java.util.Locale;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class OpenTableAdapter extends BaseAdapter {
    private final Context context;
    private final List<TableEntity> tables;
    /**
     * Receives ordinary short taps on tables.
     */
    private TableCallback tableActionHandler;
    /**
     * Gets onStatus(true) when no pending order is found, and is also handed to the ResendDialog
     * as its callback.
     */
    private StatusCallback refreshListener;
    /**
     * True when hosted by the phone activity; only the state-2 card uses it, to tint its time
     * strip.
     */
    boolean isPhoneLayout = false;
    ActionMenuDialog actionMenu;
    /**
     * Table last long-pressed; the menu's click handler reads it.
     */
    TableEntity selectedTable;

    public OpenTableAdapter(Context context, @NonNull List<TableEntity> tables, GridView gridView,
                            TableCallback tableActionHandler, StatusCallback refreshListener,
                            @Nullable Function1<TableEntity, Unit> joinAction,
                            @Nullable Function1<TableEntity, Unit> moveAction
    ) {
        super();
        this.refreshListener = refreshListener;
        this.context = context;
        this.tables = tables;
        this.tableActionHandler = tableActionHandler;

        if (context instanceof PhoneOpenTableActivity) {
            isPhoneLayout = true;
        }

        // The order matters: position 0 is move and position 1 is join, which matches the click
        // handler below.
        CharSequence[] actions = {this.context.getText(R.string.pos_moving_table), this.context.getText(R.string.pos_joining_table)};
        ActionMenuDialog menu = new ActionMenuDialog(this.context);
        menu.setTitle(R.string.managment_of_open_table);
        menu.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return actions.length;
            }

            @Override
            public Object getItem(int position) {
                return actions[position];
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Inflating with the parent but attachToRoot false gives the row the parent's
                // layout params and leaves adding it to the list.
                TextView textView = (TextView) LayoutInflater.from(OpenTableAdapter.this.context).inflate(R.layout.mobile_plain_text_item, parent, false);
                textView.setText(actions[position]);
                return textView;
            }
        });
        menu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TrackViewHelper.trackViewOnClick(parent, view, position);

                // Any position other than 0 counts as join; with two entries that means position
                // 1.
                if (position == 0) {
                    if (moveAction != null) {
                        moveAction.invoke(selectedTable);
                    }
                } else {
                    if (joinAction != null) {
                        joinAction.invoke(selectedTable);
                    }
                }
                // Goes through the field, which is assigned below before the dialog can ever be
                // shown.
                actionMenu.dismiss();
            }
        });
        this.actionMenu = menu;

        gridView.setAdapter(this);

        // Field initializers run before the constructor body, so itemClickListener is already
        // built here.
        gridView.setOnItemClickListener(itemClickListener);
        // Long press, and with it the move/join menu, is enabled only when both callbacks are
        // supplied.
        if (joinAction != null && moveAction != null) {
            gridView.setOnItemLongClickListener(itemLongClickListener);
        }
    }

    @Override
    public int getCount() {
        // A null or empty list yields 0 rows.
        if (tables == null || tables.isEmpty()) return 0;
        return tables.size();
    }

    @Override
    public long getItemId(int id) {
        // Every row reports id 0, so handlers identify tables by position instead.
        return 0;
    }

    @Override
    public TableEntity getItem(int position) {
        return tables.get(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled view still shows the previous table's visibility and text, so the branches
        // below set the views they rely on.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.order_table_list_item, null);
            holder = new ViewHolder();
            holder.rootLayout = convertView.findViewById(R.id.rl_openTable_item);
            holder.tableNameView = (TextView) convertView.findViewById(R.id.table_name);
            holder.centerNameView = (TextView) convertView.findViewById(R.id.table_center_name);
            holder.peopleView = (TextView) convertView.findViewById(R.id.people);//人数
            holder.timeLayout = convertView.findViewById(R.id.ll_opentable_time);
            holder.resendLayout = convertView.findViewById(R.id.ll_opentable_resend);
            holder.timeView = (TextView) convertView.findViewById(R.id.table_time);
            holder.orderTypeView = (TextView) convertView.findViewById(R.id.tv_order_type);
            holder.paidLayout = convertView.findViewById(R.id.ll_opentable_paid);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A table with a message shows its name with the resend strip and its maximum capacity.
        if (getItem(position).isExistMessage()) {//msg
            holder.rootLayout.setBackgroundResource(R.drawable.pos_activity_table_item_background);
            holder.tableNameView.setVisibility(View.VISIBLE);
            holder.tableNameView.setText(getItem(position).getTableName());
            holder.timeLayout.setVisibility(View.GONE);
            holder.resendLayout.setVisibility(View.VISIBLE);
            holder.orderTypeView.setVisibility(View.GONE);
            holder.paidLayout.setVisibility(View.GONE);
            holder.centerNameView.setVisibility(View.VISIBLE);
            holder.centerNameView.setText("");
            // For example, a capacity of 4 is shown as 4 followed directly by the person unit
            // string.
            holder.peopleView.setText(String.format(Locale.getDefault(), "%d%s", getItem(position).getMaxPerson(), context.getString(R.string.person_unit)));
        } else {
            // Both badges start hidden; only states 2 and 5 with order type 3 show the order-type
            // label, and only state 5 shows the paid strip.
            holder.orderTypeView.setVisibility(View.GONE);
            holder.paidLayout.setVisibility(View.GONE);
            // State 0 shows only the name, centred, with the table's maximum capacity.
            if (getItem(position).getState() == 0) {
                holder.rootLayout.setBackgroundResource(R.drawable.pos_activity_table_item_background);
                holder.tableNameView.setVisibility(View.GONE);
                holder.timeLayout.setVisibility(View.GONE);
                holder.resendLayout.setVisibility(View.GONE);
                holder.centerNameView.setVisibility(View.VISIBLE);
                holder.centerNameView.setText(getItem(position).getTableName());
                holder.peopleView.setText(String.format(Locale.getDefault(), "%d%s", getItem(position).getMaxPerson(), context.getString(R.string.person_unit)));
            } else if (getItem(position).getState() == 2) {
                holder.rootLayout.setBackgroundResource(R.drawable.pos_activity_table_item_check_background);
                holder.tableNameView.setVisibility(View.VISIBLE);
                holder.centerNameView.setVisibility(View.GONE);
                holder.timeLayout.setVisibility(View.VISIBLE);
                holder.resendLayout.setVisibility(View.GONE);
                if (isPhoneLayout) {
                    holder.timeLayout.setBackgroundColor(ThemeHelper.getThemedColor(context, R.color.second_split_line_color));
                }
                holder.tableNameView.setText(getItem(position).getTableName());
                holder.peopleView.setText(String.format(Locale.getDefault(), "%d%s", getItem(position).getRealPerson(), context.getString(R.string.person_unit)));
                holder.timeView.setText(DateUtils.DateFormatUtils.formatTime(getItem(position).getCreateTime()));
                // With more than one number entity, the joined-table label replaces the time.
                if (getItem(position).getNumberEntities().size() > 1) {
                    holder.timeView.setText(R.string.opentable_joing);
                }
                // Order type 3 also blocks the long-press menu.
                if (getItem(position).getOrderType() == 3) {
                    holder.orderTypeView.setVisibility(View.VISIBLE);
                }
            } else if (getItem(position).getState() == 5) {
                if (getItem(position).getOrderType() == 3) {
                    holder.orderTypeView.setVisibility(View.VISIBLE);
                }
                holder.tableNameView.setVisibility(View.VISIBLE);
                holder.tableNameView.setText(getItem(position).getTableName());
                holder.centerNameView.setVisibility(View.GONE);
                holder.resendLayout.setVisibility(View.GONE);
                holder.timeLayout.setVisibility(View.GONE);
                holder.paidLayout.setVisibility(View.VISIBLE);
                holder.peopleView.setText(String.format(Locale.getDefault(), "%d%s", getItem(position).getRealPerson(), context.getString(R.string.person_unit)));
            }
        }

        return convertView;
    }

    /**
     * Caches the looked-up child views and is stored as the row view's tag.
     */
    class ViewHolder {//创建控件集合
        public View rootLayout;
        public TextView tableNameView;
        public TextView centerNameView;
        public TextView peopleView;
        public View timeLayout, resendLayout, paidLayout;
        public TextView timeView;
        public TextView orderTypeView;
    }

    /**
     * Replaces the contents of the list given to the constructor in place, so the caller's list
     * changes too, and then redraws the grid.
     */
    public void setTables(List<TableEntity> tables) {
        this.tables.clear();
        this.tables.addAll(tables);
        notifyDataSetChanged();
    }

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            TrackViewHelper.trackViewOnClick(parent, view, position);

            // Ignores taps while the list is empty.
            if (tables != null && tables.size() > 0) {
                try {
                    TableEntity table = tables.get(position);
                    // Message tables take the resend path only when resend is enabled; otherwise
                    // they are handled like any other table.
                    if (table.isExistMessage() && TableUtils.isMessageResendEnabled()) {
                        handleExistingOrder(table);
                    } else {
                        tableActionHandler.onTable(tables.get(position));
                    }
                } catch (OpenTableException e) {
                    e.printStackTrace();
                }
            }
        }
    };
    /**
     * Always returns true, which consumes the press so no short click follows.
     */
    AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

            TableEntity table = tables.get(position);
            // Message tables take the same resend path as a short tap instead of the menu.
            if (table.isExistMessage() && TableUtils.isMessageResendEnabled()) {
                handleExistingOrder(table);
                return true;
            }

            // State 0 tables get no menu.
            if (tables.get(position).getState() == 0) {
                return true;
            }
            // Assigned before the order-type check, so an order type 3 table becomes selectedTable
            // even though no menu opens.
            selectedTable = tables.get(position);
            if (selectedTable.getOrderType() == 3) {
                return true;
            }
            actionMenu.show();

            return true;
        }
    };

    /**
     * Looks up a pending order by table id and the table number of its number entity. If one is
     * found, it opens the resend dialog; otherwise it asks refreshListener to refresh.
     */
    private void handleExistingOrder(TableEntity table) {
        PosOrderEntity existingOrder = TableUtils.getPendingOrder(table.getID(),
                table.getNumberEntity().getTableNumber());
        if (existingOrder != null) {
            openOrderEditor(existingOrder);
        } else {
            try {
                refreshListener.onStatus(true);
            } catch (OpenTableException e) {
                // A failure in the refresh callback is printed and ignored.
                e.printStackTrace();
            }
        }
    }

    private void openOrderEditor(PosOrderEntity existingOrder) {
        // The progress indicator covers only building and showing the dialog, and is hidden as
        // soon as showPendingOrder returns.
        CommonUtil.showProgress(context);
        ResendDialog dialog = new ResendDialog(context);
        dialog.setCallback(refreshListener);
        dialog.showPendingOrder(existingOrder);
        CommonUtil.hideProgress(context);
    }
}
