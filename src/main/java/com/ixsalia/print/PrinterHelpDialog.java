/*
 * Shows a printer help dialog listing the USB and network printers from the configurations it is
 * given, with a type-specific help text for the selected one and a test print button. The
 * constructor inflates the views, copies the list, wires the listeners and then fills the adapter,
 * auto-selecting the first row, which shows its help text and starts a connection. Connection and
 * print results come back through PrintJob status listeners and are posted to the main thread to
 * refresh each row's connected marker. While the dialog is started, a receiver for the
 * "permission" broadcast reconnects every USB printer in the list.
 */
package com.ixsalia.print;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.ixsalia.basic.RootApplication;
import com.ixsalia.print.model.PrintJob;
import com.ixsalia.print.model.PrintContent;
import com.ixsalia.print.model.PrinterConfig;
import com.ixsalia.print.model.PrinterManager;
import com.ixsalia.print.usage.kitchen.settings.KitchenSettingsStore;
import com.ixsalia.print.usage.receipt.model.ReceiptSettingsStore;
import com.ixsalia.print.usage.tag.settings.TagSettingsStore;
import com.ixsalia.print.util.ThreadUtil;
import com.ixsalia.track.util.TrackViewHelper;
import com.ixsalia.ui.ViewUtils;
import com.ixsalia.ui.dialog.BaseDialog2;
import com.ixsalia.util.device.DisplayUtil;
import com.ixsalia.util.numeral.SpanUtil;

import app.theme.ThemeHelper;
import app.pay.config.AppConfig;

import hugo.weaving.DebugLog;

import java.util.ArrayList;

public class PrinterHelpDialog extends BaseDialog2 {
    private DialogViews views;

    private PrinterListAdapter adapter;

    /**
     * Holds a copy of the caller's list, so later changes to that list do not affect the dialog.
     */
    private final ArrayList<PrinterUsageConfig> printers = new ArrayList<>();

    public PrinterHelpDialog(Context context, ArrayList<PrinterUsageConfig> printers) {
        super(context);
        // Android requires window features to be requested before content is set, and
        // DialogViews.create sets the content, so this call must come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        views = DialogViews.create(getWindow());

        this.printers.addAll(printers);

        // setupViews must run before initPrinterList, because the auto-selection there relies on
        // the item click listener already being installed.
        setupViews();
        initPrinterList();

    }

    private void initPrinterList() {
        adapter = new PrinterListAdapter(getContext());

        for (PrinterUsageConfig printer : printers) {
            // only printer types 1 (USB) and 2 (network) are listed
            if (printer.getPrinter().getType() == 1 ||
                    printer.getPrinter().getType() == 2) {
                // Printers of any other type never reach the adapter, so they cannot be selected
                // or test printed.
                adapter.addPrinter(printer);
            }
        }

        views.printerListView.setAdapter(adapter);

        if (adapter.getCount() != 0) {
            // performItemClick runs the item click listener, which records index 0 as selected,
            // shows its help text and connects to it. getView with a null view inflates a fresh
            // row only so the call has a view to pass.
            views.printerListView.performItemClick(adapter.getView(0, null, views.printerListView), 0, adapter.getItemId(0));
            views.printerListView.setItemChecked(0, true);
        }
    }

    private void setupViews() {
        // The dialog is fixed at 750 dp wide and as tall as its content.
        getWindow().setLayout(DisplayUtil.dp.toPx(getContext(), 750.0F), ViewGroup.LayoutParams.WRAP_CONTENT);

        views.titleView.setText(com.ixsalia.vip.R.string.printer_help_dialog_title);
        views.printButton.setText(com.ixsalia.vip.R.string.printer_help_test_print);
        views.closeButton.setText(com.ixsalia.vip.R.string.printer_help_close);

        views.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackViewHelper.trackViewOnClick(v);
                dismiss();
            }
        });

        views.printButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackViewHelper.trackViewOnClick(v);

                // selectedIndex stays -1 until a row is clicked, and the check prevents
                // getItem(-1).
                int index = adapter.getSelectedIndex();
                if (index >= 0 && adapter.getCount() > 0) {
                    printTestPage(adapter.getItem(index));
                }
            }
        });

        views.printerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                TrackViewHelper.trackViewOnClick(adapterView, view, i);
                views.printerListView.setItemChecked(i, true);
                adapter.setSelectedIndex(i);
                // Both calls start a connection attempt; only the one made by showPrinterAt
                // reports its result back to the list.
                showPrinterInfo(adapter.getItem(i));
                showPrinterAt(i);
            }
        });

        if(AppConfig.getInstance().isCustomerServiceEnabled()){
            views.qrCodeView.setVisibility(View.VISIBLE);
            // The QR code appears only when customer service is enabled, and a shop type of 2
            // selects an alternate image.
            if(RootApplication.getDbHelper().getShopType() == 2){
                views.qrCodeView.setImageResource(com.ixsalia.diamond.R.drawable.customer_service_ade);
            }else {
                views.qrCodeView.setImageResource(com.ixsalia.diamond.R.drawable.customer_service);
            }
        }else {
            views.qrCodeView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The receiver is registered here and unregistered in onStop, so USB reconnects only
        // happen while the dialog is started.
        IntentFilter filter = new IntentFilter("permission");
        getContext().registerReceiver(printerReceiver, filter);
    }

    @Override
    protected void onStop() {
        // unregisterReceiver throws when the receiver is not registered, and that exception is
        // only logged.
        try {
            getContext().unregisterReceiver(printerReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStop();
    }

    private void printTestPage(final PrinterUsageConfig config) {
        ArrayList<PrintContent> printContentLst = null;

        // Only the first usage in the config's insertion order chooses the test content. A usage
        // outside RECEIPT, KITCHEN and TAG, such as DELIVERY, leaves the list null, and nothing is
        // printed.
        PrintDestination usage = config.getUsages().iterator().next();
        switch (usage) {
            case RECEIPT:
                printContentLst = ReceiptSettingsStore.getInstance(getContext()).getPrintContents();
                break;
            case KITCHEN:
                printContentLst = KitchenSettingsStore.getInstance(getContext()).getPrintContents();
                break;
            case TAG:
                printContentLst = TagSettingsStore.getInstance(getContext()).getPrintContents();
                break;
        }

        if (printContentLst != null && printContentLst.size() > 0) {
            // The job prints the content the chosen usage's settings store returns, on the printer
            // that PrinterManager resolves from this config.
            PrintJob printJob = PrinterManager.INSTANCE.getPrinter(config.getPrinter()).createJob(printContentLst);
            printJob.setStatusListener(new PrintJob.StatusListener() {
                @Override
                public void onStatusChanged(PrintJob job, int status) {
                    // status 4: the job succeeded
                    if (status == 4) {
                        config.getPrinter().setConnected(true);
                        ThreadUtil.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                adapter.notifyDataSetChanged();
                            }
                        });
                    }
                }
            });
            PrinterManager.INSTANCE.print(printJob);
        }
    }

    private void connectPrinter (final PrinterConfig printer) {
        // The job carries only the printer and no content; it is used through
        // PrinterManager.connect, and its status drives the connected flag.
        PrintJob printJob = new PrintJob(printer);
        printJob.setStatusListener(new PrintJob.StatusListener() {
            @Override
            public void onStatusChanged(PrintJob job, int status) {
                // status 4: succeeded, status 5: failed
                if (status == 4) {
                    printer.setConnected(true);
                } else if(status == 5) {
                    printer.setConnected(false);
                }

                ThreadUtil.runOnMainThread (new Runnable () {
                    @Override
                    public void run () {
                        adapter.notifyDataSetChanged();
                        // Re-checks the selected row after the refresh so the selection stays
                        // highlighted.
                        views.printerListView.setItemChecked(adapter.getSelectedIndex(), true);
                    }
                });
            }
        });
        PrinterManager.INSTANCE.connect(printJob);
    }

    @DebugLog
    private void showPrinterInfo(@Nullable PrinterUsageConfig printer) {

        // A null printer clears the description.
        if (printer == null) {
            views.descView.setText("");
            return;
        }

        if (printer.getPrinter().getType() == 1) {
            // Before HTML parsing, the string's red color attribute is replaced with the hex of
            // the themed caveat color, so highlighted words follow the theme.
            views.descView.setText(Html.fromHtml(
                            getContext().getString(com.ixsalia.vip.R.string.printer_help_usb_desc).replace(
                                    "color=\"red\"",
                                    "color=\"" + SpanUtil.HexColor.fromColor(ThemeHelper.getThemedColor(getContext(), com.ixsalia.db.R.color.caveat_text_color)) + "\""
                            )),
                    TextView.BufferType.SPANNABLE);
        } else if (printer.getPrinter().getType() == 2) {
            views.descView.setText(Html.fromHtml(getContext().getString(com.ixsalia.vip.R.string.printer_help_net_desc).replace(
                    "color=\"red\"",
                    "color=\"" + SpanUtil.HexColor.fromColor(ThemeHelper.getThemedColor(getContext(), com.ixsalia.db.R.color.caveat_text_color)) + "\"")));
        }

        // This connect call has no status listener, so it does not change the row's connected
        // marker.
        PrinterManager.INSTANCE.connect(printer.getPrinter());
    }

    private void showPrinterAt(int at) {
        // Throws if at is out of range, which the callers avoid by passing indices that come from
        // the list.
        connectPrinter(adapter.getItem(at).getPrinter());
    }

    /**
     * Holds the views found in the inflated dialog layout so the dialog can reach them without
     * repeated lookups.
     */
    private static class DialogViews {
        TextView titleView;
        ListView printerListView;
        TextView descView;
        TextView closeButton;
        TextView printButton;
        ImageView qrCodeView;

        DialogViews(View rootView) {
            titleView = ViewUtils.findView(rootView, com.ixsalia.db.R.id.tv_title);
            printerListView = ViewUtils.findView(rootView, com.ixsalia.diamond.R.id.lv_printers);
            descView = ViewUtils.findView(rootView, com.ixsalia.vip.R.id.tv_desc);
            closeButton = ViewUtils.findView(rootView, com.ixsalia.vip.R.id.btn_close);
            printButton = ViewUtils.findView(rootView, com.ixsalia.diamond.R.id.btn_print);
            qrCodeView = ViewUtils.findView(rootView, com.ixsalia.vip.R.id.iv_qrcode);
        }

        /**
         * Inflates the layout and makes it the window's content, so it must run after
         * requestWindowFeature.
         */
        static DialogViews create(Window window) {
            View rootView = View.inflate(window.getContext(), com.ixsalia.diamond.R.layout.dialog_printer_help, null);
            window.setContentView(rootView);
            return new DialogViews(rootView);
        }
    }

    private static class PrinterListAdapter extends BaseAdapter {
        private final ArrayList<PrinterUsageConfig> items = new ArrayList<> ();
        private Context context;
        /**
         * -1 means no row has been selected yet; the print button checks for this.
         */
        private int selectedIndex = -1;

        PrinterListAdapter(Context context) {
            this.context = context;
        }

        public void addPrinter(PrinterUsageConfig printer) {
            items.add(printer);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public PrinterUsageConfig getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The row position doubles as the id, matching the id passed to performItemClick.
            return i;
        }

        public void setSelectedIndex (int index) {
            selectedIndex = index;
        }
        public int getSelectedIndex() {
            return selectedIndex;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            PrinterItemHolder holder;
            if (view == null) {
                holder = PrinterItemHolder.create(LayoutInflater.from(context));
                // The holder is stored in the row's tag so that recycled rows reuse their
                // looked-up child views.
                holder.rootView.setTag (holder);
            } else {
                holder = (PrinterItemHolder) view.getTag();
            }

            bindView (getItem (i), holder);

            return holder.rootView;
        }

        private void bindView(PrinterUsageConfig printerUsageConfig, PrinterItemHolder holder) {
            PrinterConfig printer = printerUsageConfig.getPrinter();

            // A type 1 printer shows only its name in the main text. Other types show a type label
            // as the main text and the name below it, and a type outside 1 to 6 leaves the main
            // text as it was.
            if (printer.getType() == 1) {
                holder.subTextView.setVisibility (View.GONE);
                holder.mainTextView.setText(printer.getName());
            } else {
                holder.subTextView.setVisibility (View.VISIBLE);
                holder.subTextView.setText(printer.getName());

                switch (printer.getType()) {
                    case 1:
                        holder.mainTextView.setText(com.ixsalia.vip.R.string.printer_type_usb);
                        break;
                    case 2:
                        holder.mainTextView.setText(com.ixsalia.vip.R.string.printer_type_net);
                        break;
                    case 3:
                        holder.mainTextView.setText(com.ixsalia.vip.R.string.printer_type_bluetooth);
                        break;
                    case 4:
                        holder.mainTextView.setText(com.ixsalia.vip.R.string.printer_type_serial);
                        break;
                    case 5:
                        holder.mainTextView.setText(com.ixsalia.vip.R.string.cloud_print);
                        break;
                    case 6:
                        holder.mainTextView.setText(com.ixsalia.vip.R.string.device_type_printer);
                        break;
                }
            }

            // The status icon's background marks whether the printer is connected; it changes only
            // when the list is notified.
            if (printer.isConnected()) {
                ThemeHelper.setThemedBackground(context, holder.iconView, com.ixsalia.db.R.drawable.pos_oval_sixth_background);
            } else {
                ThemeHelper.setThemedBackground(context, holder.iconView, com.ixsalia.db.R.drawable.pos_oval_main_background);
            }
        }

        private static class PrinterItemHolder {
            View rootView;

            ImageView iconView;
            TextView mainTextView;
            TextView subTextView;

            PrinterItemHolder(View rootView) {
                this.rootView = rootView;

                iconView = ViewUtils.findView(rootView, com.ixsalia.eleme.R.id.iv_status);
                mainTextView = ViewUtils.findView(rootView, com.ixsalia.diamond.R.id.tv_main);
                subTextView = ViewUtils.findView(rootView, com.ixsalia.diamond.R.id.tv_sub);
            }

            static PrinterItemHolder create(LayoutInflater inflater) {
                View rootView = inflater.inflate(com.ixsalia.diamond.R.layout.item_printer_help, null);
                return new PrinterItemHolder(rootView);
            }
        }
    }

    /**
     * On each "permission" broadcast, every listed printer of type 1 gets a connection attempt
     * whose result refreshes the list; network printers are skipped.
     */
    private BroadcastReceiver printerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            for (int i = 0; i < adapter.getCount(); i++) {
                PrinterConfig printer = adapter.getItem(i).getPrinter();
                if (printer.getType() == 1) {
                    connectPrinter(printer);
                }
            }
        }
    };

}
