/*
 * Shows a pending order's products as a list with sticky date headers, and turns a tap on a row's
 * subtract control into a quantity-reduction entry that is printed and then reported to the
 * listener. setOrder flattens the order into the row list and builds the section dates: the
 * order's create time first, then one date per modify entry. The section lookups work out offsets
 * from the sizes of baseProducts and each modify entry, not from the flattened list. A tap runs
 * bindProductRow's click handler, then submitDeletion, which prints dish and kitchen jobs and
 * calls onModifyCommitted.
 */
package com.ixsalia.pos.hold;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.ixsalia.basic.RootApplication;
import com.ixsalia.db.AppConfiguration;
import com.ixsalia.diamond.R;
import com.ixsalia.print.PrintCore;
import com.ixsalia.print.failed.FailedJobStore;
import com.ixsalia.print.failed.PrintEventDispatcher;
import com.ixsalia.print.model.PrintJob;
import com.ixsalia.print.model.PrinterManager;
import com.ixsalia.print.util.ThreadUtil;
import com.ixsalia.track.util.TrackViewHelper;
import com.ixsalia.ui.stickylistheaders.StickyListHeadersAdapter;
import com.ixsalia.ui.stickylistheaders.StickyListHeadersListView;
import com.ixsalia.util.helpers.NumberFormatter;
import com.ixsalia.util.helpers.ToastUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PendingOrderListAdapter extends BaseAdapter implements StickyListHeadersAdapter, SectionIndexer {

    /**
     * One formatter shared by every adapter, used for headers whose date is today.
     */
    private final static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
    private final OnModifyListener listener;
    private final Context context;
    private final LayoutInflater inflater;
    private final StickyListHeadersListView listView;
    /**
     * How much the last tap removes: 1, or only the fractional part when the row holds less than
     * one.
     */
    private double splitQty;
    private PendingFullOrderDetail detail;
    private ArrayList<PendingFullOrderDetail.Product> products;
    /**
     * Index 0 is the order create time, and index i+1 is modifyEntries[i].modifyTime; getHeaderId
     * and getHeaderView index into this list.
     */
    private ArrayList<Date> sectionDates;
    /**
     * Replaced on every tap; holds the reduction that submitDeletion fills and prints.
     */
    private PendingFullOrderDetail.ModifyEntry pendingModifyEntry;
    /**
     * The positive quantity of category 0 to 2 across the order, recomputed on each tap before
     * submitDeletion checks it.
     */
    private double selectedQty;


    /**
     * setOrder runs before the first list query, because getCount and the section methods use the
     * fields it sets.
     */
    public PendingOrderListAdapter(Context context, StickyListHeadersListView listView, @NonNull PendingFullOrderDetail detail, OnModifyListener listener) {
        this.context = context;
        this.listener = listener;
        this.listView = listView;
        this.inflater = LayoutInflater.from(context);
        setOrder(detail);
    }

    @Override
    public int getCount() {
        return products.size();
    }

    @Override
    public PendingFullOrderDetail.Product getItem(int position) {
        return products.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // Out-of-range indexes are clamped to the first or last section rather than throwing.
        if (sectionIndex >= sectionDates.size()) {
            sectionIndex = sectionDates.size() - 1;
        } else if (sectionIndex < 0) {
            sectionIndex = 0;
        }

        Date date = sectionDates.get(sectionIndex);
        // The create-time section always starts at row 0.
        if (detail.header.createTime.equals(date)) {
            return 0;
        }

        // With 3 base products and entries of 2 and 4 products, the second entry's date returns
        // 3+2=5; an unmatched date falls back to 0.
        int count = 0;
        count += detail.baseProducts.size();
        for (PendingFullOrderDetail.ModifyEntry entry : detail.modifyEntries) {
            if (entry.modifyTime.equals(date)) {
                return count;
            }
            count += entry.products.size();
        }
        return 0;
    }

    @Override
    public int getSectionForPosition(int position) {
        if (position >= getCount()) {
            position = getCount() - 1;
        } else if (position < 0) {
            position = 0;
        }

        getItem(position);
        // With 3 base products and entries of 2 and 4, position 4 gives count 5, so 4<5 and
        // section 1 is returned.
        if (position < detail.baseProducts.size()) {
            return 0;
        }
        int count = 0;
        count += detail.baseProducts.size();
        for (int i = 0; i < detail.modifyEntries.size(); i++) {
            PendingFullOrderDetail.ModifyEntry entry = detail.modifyEntries.get(i);
            count += entry.products.size();
            if (position < count) {
                return i + 1;
            }
        }
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ProductHolder holder;

        if (convertView == null) {
            holder = new ProductHolder();

            convertView = inflater.inflate(R.layout.pos_hold_listview_line_in_listview, parent, false);
            holder.nameView = (TextView) convertView.findViewById(R.id.tvPosProductName);
            holder.quantityView = (TextView) convertView.findViewById(R.id.tvPosQuantity);
            holder.amountView = (TextView) convertView.findViewById(R.id.tvPosAmount);
            holder.retreatView = (TextView) convertView.findViewById(R.id.tvPosRetreatFood);
            holder.subtractView = convertView.findViewById(R.id.ivSubtract);

            convertView.setTag(holder);
        } else {
            holder = (ProductHolder) convertView.getTag();
        }

        PendingFullOrderDetail.Product product = getItem(position);

        bindProductRow(product, holder, position);

        return convertView;
    }

    @Override
    public Date[] getSections() {
        return sectionDates.toArray(new Date[sectionDates.size()]);
    }

    @Override
    public long getHeaderId(int position) {
        // The header id is the section date in milliseconds, so rows in one section share a
        // header, and two sections with the same time would merge.
        int section = getSectionForPosition(position);
        Date date = sectionDates.get(section);
        return date.getTime();
    }

    private void bindProductRow(PendingFullOrderDetail.Product product, ProductHolder holder, final int position) {
        // name2 is used only when it is non-empty and the database helper asks for it; otherwise
        // the row shows name.
        String name = product.name2 != null && product.name2.length() > 0 && RootApplication.getDbHelper().isShowName2() ? product.name2 : product.name;
        if (product.isPack) {
            String pack = context.getString(R.string.pos_activity_pack);
            // The "|-" marker is moved back to the front, so "|-Soup" becomes "|-[pack]Soup" and
            // the indent mark stays first.
            if (name.indexOf("|-") >= 0) {
                name = "[" + pack + "]" + name.replace("|-", "");
                name = "|-" + name;
            } else
                name = "[" + pack + "]" + name;
        }
        holder.nameView.setText(name);

        double quantity = product.qty;
        // A returned item shows its retreat label and no subtract control, and its amount uses the
        // positive quantity.
        if (quantity < 0) {// 如果是负数，那么是已经退货了的商品
            holder.retreatView.setVisibility(View.VISIBLE);
            holder.subtractView.setVisibility(View.GONE);
            quantity = -quantity;
        } else {
            holder.subtractView.setVisibility(View.VISIBLE);
            holder.retreatView.setVisibility(View.GONE);
        }

        // Category 3 rows show neither control, so they can't be reduced on their own.
        if (product.category == 3L) {
            holder.subtractView.setVisibility(View.GONE);
            holder.retreatView.setVisibility(View.GONE);
        }

        holder.quantityView.setText(String.format("X%s", NumberFormatter.instance.formatValueDigits(quantity, false, false, RootApplication.pageIndex)));
        // The amount is price times the shown quantity, for example 12.5 x 2 = 25.
        holder.amountView.setText(RootApplication.getMoneySymbol() + NumberFormatter.instance.formatValueDigits(product.price * quantity, true, false, RootApplication.pageIndex));

        holder.subtractView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackViewHelper.trackViewOnClick(v);
                // The new entry takes the tapped product's own time as its modify time.
                PendingOrderListAdapter.this.pendingModifyEntry = new PendingFullOrderDetail.ModifyEntry();
                PendingOrderListAdapter.this.pendingModifyEntry.modifyTime = new Date(product.dateTime);
                selectedQty = 0;
                selectedQty = sumSelectedQty(selectedQty, 0);
                // 点击一次，数量减一
                splitQty = 1;
                // For qty 0.5 the split becomes 0.5 and nothing is left, so deleteAll is true; qty
                // 2.5 splits 1 and leaves 1.5.
                if (product.qty - splitQty < 0) { // 如果当前选择斩菜的数量超过了商品数量，则全部减去
                    splitQty = product.qty - (int) product.qty > 0 ? product.qty - (int) product.qty : splitQty;
                }

                double qty = product.qty - splitQty;

                submitDeletion(pendingModifyEntry, selectedQty, position, splitQty, qty > 0 ? false : true);
            }
        });
    }

    private void submitDeletion(PendingFullOrderDetail.ModifyEntry modifyEntry, double selectedQty, int position, double splitQty, boolean deleteAll) {
        // The tap does nothing when the order's positive quantity is below the split, for example
        // 0.5 left against a split of 1.
        if (selectedQty - splitQty < 0) {
            return;
        }
        // Takes the clicked row and, for non-product rows, the category 3 rows that directly follow it
        for (int i = position; i < products.size(); i++) {
            PendingFullOrderDetail.Product product = products.get(i);
            PendingFullOrderDetail.Product copy = new PendingFullOrderDetail.Product(product);
            // Each copy has a negative quantity, marking it as removed stock in the entry.
            copy.qty = -splitQty;
            copy.isDeleteAll = deleteAll;
            modifyEntry.products.add(copy);

            if (product.category == 0) {
                break;
            }
            if (i + 1 >= products.size() || products.get(i + 1).category != 3) {
                break;
            }
        }

        // Scrolls back to the tapped row before printing starts.
        listView.setSelection(position);

        final FailedJobStore failedJobStore = FailedJobStore.getInstance(context);
        final PrintEventDispatcher dispatcher = PrintEventDispatcher.getInstance();
        final PrinterManager printerManager = PrinterManager.INSTANCE;

        // 打印删单
        boolean dishPrintEnable = AppConfiguration.ShopSettingsHolder().isDishPrintEnabled();
        com.ixsalia.pos.hold.PendingOrderModifyDetail orderDetail = new PendingOrderModifyDetail(detail.header, modifyEntry);

        // 打印出品单
        if (dishPrintEnable) {
            try {
                for (final PrintJob job : PrintCore.instance.createJobs(orderDetail, "dish")) {
                    job.setStatusListener(new PrintJob.StatusListener() {
                        @Override
                        public void onStatusChanged(PrintJob changedJob, int status) {
                            // The toast goes to the main thread because the status callback may
                            // come from a print thread, and every status change is still
                            // dispatched.
                            if (job.getStatus() == 5) {
                                ThreadUtil.runOnMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtils.instance.showResource(com.ixsalia.vip.R.string.printer_notify_receipt_print_failed);
                                    }
                                });
                            }
                            dispatcher.dispatch(job);
                        }
                    });
                    printerManager.print(job);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // 打印厨房单
        try {
            List<PrintJob> jobs = PrintCore.instance.createJobs(orderDetail, "kitchen_total", "kitchen_port", "kitchen_slip_by_category");
            // Kitchen jobs are registered with the failed-job store before printing.
            failedJobStore.attachPrinters(jobs);
            PrinterManager.INSTANCE.print(jobs);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs after all print jobs are handed off, whether or not they succeeded.
        listener.onModifyCommitted(modifyEntry, detail.header);
    }

    class HeaderHolder {
        TextView titleView;
    }

    class ProductHolder {
        TextView nameView;
        TextView quantityView;
        TextView amountView;
        TextView retreatView;
        View subtractView;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderHolder holder;

        if (convertView == null) {
            holder = new HeaderHolder();

            convertView = inflater.inflate(R.layout.header, parent, false);
            holder.titleView = (TextView) convertView.findViewById(R.id.text);

            convertView.setTag(holder);
        } else {
            holder = (HeaderHolder) convertView.getTag();
        }

        // Dates are compared in local time through Date's year, month and day fields; only headers
        // for today show just the time.
        Date date = sectionDates.get(getSectionForPosition(position));
        Date now = new Date(System.currentTimeMillis());
        if (date.getYear() == now.getYear() && date.getMonth() == now.getMonth() && date.getDate() == now.getDate()) {
            holder.titleView.setText(timeFormat.format(date));
        } else {
            holder.titleView.setText(new SimpleDateFormat(context.getString(com.ixsalia.db.R.string.pos_pos_SimpleDateFormatDDMM)).format(date));
        }
        return convertView;
    }

    public void setOrder(PendingFullOrderDetail detail) {
        // A null order is ignored and the previous data stays.
        if (detail == null) {
            return;
        }
        this.detail = detail;
        this.products = detail.flattenProducts();
        // Tells the listener the starting selected quantity for the new order.
        sumSelectedQty(0, 0);

        sectionDates = new ArrayList<>();
        sectionDates.add(detail.header.createTime);

        for (PendingFullOrderDetail.ModifyEntry entry : detail.modifyEntries) {
            sectionDates.add(entry.modifyTime);
        }
    }

    /**
     * Adds to sum the qty of each product with a positive qty and a category of 2 or below, then
     * reports the total; value is unused. With qty 2 (category 0), -1 (category 0) and 1.5
     * (category 3), starting from 0, it returns 2.
     */
    private double sumSelectedQty(double sum, double value) {
        for (PendingFullOrderDetail.Product product : products) {
            if (product.qty > 0 && product.category <= 2) {
                sum = sum + product.qty;
            }
        }
        listener.onSelectedQtyChanged(sum);
        return sum;
    }

    /**
     * Receives selected-quantity updates and each committed reduction, together with its order
     * header.
     */
    public interface OnModifyListener {
        void onSelectedQtyChanged(double selectedQty);

        void onModifyCommitted(PendingFullOrderDetail.ModifyEntry modifyEntry, PendingFullOrderDetail.Header header);
    }
}
