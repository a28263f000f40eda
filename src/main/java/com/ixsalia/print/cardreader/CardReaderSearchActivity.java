/*
 * Lists card readers in two tables. The upper table holds an auto-search item followed by the
 * readers the CardReaderManager reports, and the lower table holds readers already bound to a
 * usage. The activity is the manager's CardReaderListener: onReaderFound and onListCleared fill
 * the upper table, onRefreshStart empties the lower one, and onBindingAdded adds to it. Each item
 * carries an item_position tag that turns a click back into an index for the manager, either to
 * bind a found reader or to open CardReaderEditActivity for a binding. A USB broadcast receiver,
 * active between onStart and onStop, passes attach, detach and permission events to the manager.
 */
package com.ixsalia.print.cardreader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import app.jaldevia.TrackLogger;
import com.ixsalia.db.R;
import com.ixsalia.print.model.type.usb.device.DeviceInfo;
import com.ixsalia.ui.container.AbstractActivity;
import com.ixsalia.ui.container.ViewBinder;
import com.ixsalia.ui.dialog.DialogCallbacks;
import com.ixsalia.ui.dialog.SpinnerDialog2;
import com.ixsalia.util.CommonUtil;
import com.ixsalia.util.helpers.ToastUtils;

import java.util.ArrayList;

public class CardReaderSearchActivity extends AbstractActivity implements CardReaderListener {

    private TextView upperLabel;
    private TextView lowerLabel;
    private TableLayout upperTable;
    private TableLayout lowerTable;
    private View autoSearchView;

    private LayoutInflater inflater;
    /**
     * Upper item views in table order. Index 0 is always the auto-search item, so reader items
     * start at index 1 and their item_position tags match these indexes.
     */
    private ArrayList<View> upperItems = new ArrayList<>();
    private ArrayList<TableRow> upperRows = new ArrayList<>();
    /**
     * Rows of each table, in the order they were added; the last row is the one that receives the
     * next item.
     */
    private ArrayList<TableRow> lowerRows = new ArrayList<>();
    /**
     * Created in onCreate, so the receiver, registered later in onStart, and the click listeners
     * always find it set.
     */
    private CardReaderManager presenter;
    /**
     * Lower item views. Index k is tagged k and passed unchanged to presenter.getBinding when
     * clicked.
     */
    private ArrayList<View> lowerItems = new ArrayList<>();
    /**
     * Attach events with a non-null "device" extra go to onUsbChanged. Detach events pass the
     * detached device to onUsbDetached. Any exception is logged rather than thrown out of
     * onReceive.
     */
    private BroadcastReceiver usbReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();
                if (action.equals("android.hardware.usb.action.USB_DEVICE_ATTACHED")) {
                    UsbDevice mUsbDevice = (UsbDevice) intent.getParcelableExtra("device");
                    if (mUsbDevice != null) {
                        presenter.onUsbChanged(mUsbDevice);
                    }
                } else if (action.equals("com.ixsalia.USB_PERMISSION")) {
                    // The permission extra is not read; the manager checks its readers again.
                    presenter.refreshAll();
                } else if (action.equals("android.hardware.usb.action.USB_DEVICE_DETACHED")) {
                    // The extra is read through getExtras, and nothing is called when it is
                    // absent.
                    Object extra = intent.getExtras().get("device");
                    if (extra != null) {
                        presenter.onUsbDetached((UsbDevice) extra);
                    }
                }
            } catch (Exception e) {
                TrackLogger.logThrowable(e);
            }
        }
    };

    /**
     * Example: the first reader added after the auto-search item is tagged 1, so clicking it calls
     * onItemSettingClick(0), the manager's first reader.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            com.ixsalia.track.util.TrackViewHelper.trackViewOnClick(v);
            Object position = v.getTag(R.id.item_position);
            int i = (int) position;
            // position 0 is the auto-search item, the readers follow it
            if (i == 0) {
                startSearch();
            } else {
                onItemSettingClick((int) position - 1);
            }
        }
    };

    /**
     * Lower items are tagged from 0 with no auto-search slot, so the tag is the binding index as
     * it is.
     */
    private View.OnClickListener editClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            com.ixsalia.track.util.TrackViewHelper.trackViewOnClick(v);
            Object position = v.getTag(R.id.item_position);
            openEditor((int) position);
        }
    };

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            com.ixsalia.track.util.TrackViewHelper.trackViewOnClick(v);
            finish();
        }
    };

    /**
     * Code 1 gives the IC label and code 2 the magnetic label; any other code gives an empty
     * string.
     */
    private String getUsageText(int usage) {
        switch (usage) {
            case 1:
                return getString(com.ixsalia.vip.R.string.card_reader_usage_ic);
            case 2:
                return getString(com.ixsalia.vip.R.string.card_reader_usage_magnetic);
            default:
                return "";
        }
    }

    /**
     * Only type 1 has a name (USB); every other type shows the unknown-type label.
     */
    private String getTypeText(int type) {
        String result = getString(com.ixsalia.vip.R.string.card_reader_type_unknown);
        switch (type) {
            case 1:
                result = getString(com.ixsalia.vip.R.string.card_reader_type_usb);
                break;
        }
        return result;
    }

    /**
     * position is an index into the manager's readers. A null reader is ignored. Protocol 0 asks
     * the user for a usage, while protocols 1 and 2 bind directly with that same number; any other
     * protocol does nothing.
     */
    private void onItemSettingClick(final int position) {
        DeviceInfo reader = presenter.getReader(position);
        if (reader == null) {
            return;
        }
        if (reader.getProtocol() == 0) {
            // Choosing the IC entry at position 0 binds with 1, the code getUsageText shows as IC.
            SpinnerDialog2<String> usageDialog = new SpinnerDialog2<>(this, new String[]{
                    "IC"
            }, new SpinnerDialog2.SpinnerDialogListener() {
                @Override
                public void onItemSelected(int position1) {
                    switch (position1) {
                        case 0:
                            presenter.bindReader(position, 1);
                            break;
                        case 1:
                            presenter.bindReader(position, 2);
                            break;
                    }
                }

                @Override
                public void onConfirm(boolean confirm) {
                    DialogCallbacks.dispatchResult(this, confirm);
                }
            });
            usageDialog.setTitleText(getString(com.ixsalia.diamond.R.string.pos_printer_setting_select_use_type));
            usageDialog.show();
        } else if (reader.getProtocol() == 2) {
            presenter.bindReader(position, 2);
        } else if (reader.getProtocol() == 1) {
            presenter.bindReader(position, 1);
        }
    }

    /**
     * Sends the binding at this lower-table index to CardReaderEditActivity under the "selection"
     * key, which that activity reads in onCreate.
     */
    private void openEditor(int position) {
        ReaderBinding binding = presenter.getBinding(position);
        Intent intent = new Intent();
        intent.putExtra("selection", binding);
        intent.setClass(CardReaderSearchActivity.this, CardReaderEditActivity.class);
        startActivity(intent);
    }

    /**
     * Starts a fresh upper row holding only the auto-search item, and keeps that item in
     * autoSearchView for the scan callbacks.
     */
    private void initAutoSearchRow() {
        TableRow row = addUpperRow(inflater);
        autoSearchView = createAutoSearchItem(inflater, row);
    }

    private void initViews() {
        ((TextView) findViewById(R.id.ui_titlebar_txt)).setText(getString(com.ixsalia.vip.R.string.card_reader));
        findViewById(R.id.ui_titlebar_help_btn).setVisibility(View.GONE);
        findViewById(R.id.ui_titlebar_back_btn).setOnClickListener(backClickListener);

        upperLabel = (TextView) findViewById(com.ixsalia.diamond.R.id.tv_upper);
        lowerLabel = (TextView) findViewById(R.id.tv_lower);

        upperTable = (TableLayout) findViewById(com.ixsalia.diamond.R.id.table_uppper);
        lowerTable = (TableLayout) findViewById(com.ixsalia.diamond.R.id.table_lower);

        inflater = LayoutInflater.from(this);
        initAutoSearchRow();
    }

    // Returns the last row, adding a new one once it holds more than five items
    private TableRow obtainLowerRow() {
        int rowAmount = lowerRows.size();
        if (rowAmount == 0) {
            addLowerRow(inflater);
            rowAmount = lowerRows.size();
        }
        TableRow row = lowerRows.get(rowAmount - 1);
        while (row.getChildCount() > 5) {
            addLowerRow(inflater);
            rowAmount = lowerRows.size();
            row = lowerRows.get(rowAmount - 1);
        }
        return lowerRows.get(rowAmount - 1);
    }

    /**
     * Unlike obtainLowerRow it never creates the first row; it relies on initAutoSearchRow having
     * added one. Because a row is replaced only once it has more than five children, each row ends
     * up with six items: the call that finds five returns that row, and the next call finds six
     * and adds a new row.
     */
    private TableRow obtainUpperRow() {
        int rowAmount = upperRows.size();
        TableRow row = upperRows.get(rowAmount - 1);
        while (row.getChildCount() > 5) {
            addUpperRow(inflater);
            rowAmount = upperRows.size();
            row = upperRows.get(rowAmount - 1);
        }
        return upperRows.get(rowAmount - 1);
    }

    private void updateTitles() {
        upperLabel.setText(getString(com.ixsalia.vip.R.string.card_reader_add_reader));
        lowerLabel.setText(getString(com.ixsalia.vip.R.string.card_reader_current_reader));
    }

    /**
     * Both the auto-search click and item position 0 go through this single toggle.
     */
    private void startSearch() {
        presenter.toggleScan();
    }

    private void bindAutoSearchClick() {
        autoSearchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                com.ixsalia.track.util.TrackViewHelper.trackViewOnClick(v);
                startSearch();
            }
        });
    }

    private void setupListeners() {
        bindAutoSearchClick();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(com.ixsalia.diamond.R.layout.activity_printer_settings);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.ui_titlebar);

        CommonUtil.initActivity(this);

        // The activity serves as both arguments; the manager reports back through the
        // CardReaderListener callbacks below.
        presenter = new CardReaderManager(this, this);

        initViews();
        updateTitles();
        setupListeners();
    }

    @Override
    protected void onDestroy() {
        // Clears the listener on the instance UsbReaderManager.getInstance returns for this
        // context before the activity goes away.
        UsbReaderManager.getInstance(this).setListener(null);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes on every resume, including the return from the edit screen that openEditor
        // starts, so both tables are rebuilt from the manager's current state.
        presenter.refreshAll();
    }

    /**
     * Fills one lower-table item with a binding's usage label, reader name, type label and
     * connection status.
     */
    private class SearchItemHolder extends ViewBinder<RelativeLayout> {

        public ViewBinder<TextView> usageText = new ViewBinder<>(com.ixsalia.diamond.R.id.item_tv_1);
        public ViewBinder<TextView> nameText = new ViewBinder<>(com.ixsalia.diamond.R.id.item_tv_2);
        public ViewBinder<TextView> typeText = new ViewBinder<>(com.ixsalia.diamond.R.id.item_tv_3);
        public ViewBinder<TextView> statusText = new ViewBinder<>(com.ixsalia.diamond.R.id.item_ctv);
        public SearchItemHolder(int layoutId) {
            super(layoutId);
        }

        public void bind(ReaderBinding binding) {
            usageText.getView().setText(getUsageText(binding.getUsage().getCode()));
            nameText.getView().setText(binding.getReader().getName());
            typeText.getView().setText(getTypeText(binding.getReader().getType()));
            // The activated state and the text both follow isConnected, so the status color and
            // wording stay in step.
            statusText.getView().setActivated(binding.getReader().isConnected());
            statusText.getView().setText(binding.getReader().isConnected() ? getString(com.ixsalia.vip.R.string.printer_connected) : getString(com.ixsalia.vip.R.string.printer_disconnected));
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        IntentFilter usbFilter = new IntentFilter();
        usbFilter.addAction("android.hardware.usb.action.USB_DEVICE_ATTACHED");
        usbFilter.addAction("android.hardware.usb.action.USB_DEVICE_DETACHED");
        usbFilter.addAction("com.ixsalia.USB_PERMISSION");
        registerReceiver(usbReceiver, usbFilter);
    }

    @Override
    protected void onStop() {
        try {
            // unregisterReceiver throws IllegalArgumentException when the receiver is not
            // registered; that case is ignored so super.onStop still runs.
            unregisterReceiver(usbReceiver);
        } catch (IllegalArgumentException e) {
        }
        super.onStop();
    }

    private TableRow addLowerRow(LayoutInflater inflater) {
        TableRow row = (TableRow) inflater.inflate(com.ixsalia.diamond.R.layout.row_printer_settings, null);
        lowerTable.addView(row);
        lowerRows.add(row);
        return row;
    }

    private TableRow addUpperRow(LayoutInflater inflater) {
        TableRow row = (TableRow) inflater.inflate(com.ixsalia.diamond.R.layout.row_printer_settings, null);
        upperTable.addView(row);
        upperRows.add(row);
        return row;
    }

    /**
     * Tags the item with position 0 and inserts it at the head of upperItems, so reader positions
     * keep starting at 1. Its click listener is attached separately by bindAutoSearchClick.
     */
    private View createAutoSearchItem(LayoutInflater inflater, TableRow row) {
        ViewGroup item = (ViewGroup) inflater.inflate(com.ixsalia.diamond.R.layout.item_printer_search, null);
        ((TextView) item.findViewById(com.ixsalia.diamond.R.id.item_tv_1)).setText(getString(com.ixsalia.vip.R.string.printer_auto_search));
        item.setTag(R.id.item_position, 0);
        row.addView(item);
        upperItems.add(0, item);
        return item;
    }

    /**
     * The tag is set after the add, so it equals the item's index in upperItems. Example: with
     * only the auto-search item present, a new reader gets size 2 minus 1, which is 1.
     */
    private View addUpperItem(View item) {
        TableRow row = obtainUpperRow();
        row.addView(item);
        upperItems.add(item);
        item.setTag(R.id.item_position, upperItems.size() - 1);
        item.setOnClickListener(itemClickListener);
        return item;
    }

    /**
     * Same scheme as addUpperItem without the reserved slot, so the first binding is tagged 0;
     * clicks open the editor rather than the binding flow.
     */
    private View addLowerItem(View item) {
        TableRow row = obtainLowerRow();
        row.addView(item);
        lowerItems.add(item);
        item.setTag(R.id.item_position, lowerItems.size() - 1);
        item.setOnClickListener(editClickListener);
        return item;
    }

    /**
     * A minimal upper-table item showing a found reader's name and type label.
     */
    private class ReaderItemView {

        private final View rootView;
        public final TextView nameText;
        public final TextView typeText;

        public ReaderItemView(LayoutInflater inflater) {
            rootView = inflater.inflate(com.ixsalia.diamond.R.layout.item_printer_settings, null);
            nameText = (TextView) rootView.findViewById(com.ixsalia.diamond.R.id.item_tv_1);
            typeText = (TextView) rootView.findViewById(com.ixsalia.diamond.R.id.item_tv_2);
        }

        public void bind(DeviceInfo reader) {
            nameText.setText(reader.getName());
            typeText.setText(getTypeText(reader.getType()));
        }

        public View getRootView() {
            return rootView;
        }
    }

    @Override
    public void onScanUnsupported() {
        final String label = getString(com.ixsalia.vip.R.string.printer_usb_not_avaliable);
        // The label is read before posting, and only the toast is shown on the main thread.
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.INSTANCE.show(CardReaderSearchActivity.this, label);
            }
        });
    }

    @Override
    public void onReaderFound(final DeviceInfo reader) {
        // Builds the item immediately when already on the main thread; otherwise it posts the same
        // work, so view changes always happen on the main thread.
        if (isMainThread()){
            ReaderItemView view = new ReaderItemView(inflater);
            view.bind(reader);
            addUpperItem(view.getRootView());
        } else {
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    ReaderItemView view = new ReaderItemView(inflater);
                    view.bind(reader);
                    addUpperItem(view.getRootView());
                }
            });
        }
    }

    @Override
    public void onScanStarted() {
        // The search icon on the auto-search item spins with a linear interpolator until
        // onScanEnded clears the animation.
        View imageView = autoSearchView.findViewById(com.ixsalia.diamond.R.id.item_iv_search);
        Animation rotateAnimation = AnimationUtils.loadAnimation(this,
                R.anim.reprint_progress);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        imageView.startAnimation(rotateAnimation);
        ((TextView) autoSearchView.findViewById(com.ixsalia.diamond.R.id.item_tv_1)).setText(getString(com.ixsalia.vip.R.string.printer_searching));
    }

    @Override
    public void onScanEnded() {
        setViewText((TextView) autoSearchView.findViewById(com.ixsalia.diamond.R.id.item_tv_1), getString(com.ixsalia.vip.R.string.printer_search_completed));
        View imageView = autoSearchView.findViewById(com.ixsalia.diamond.R.id.item_iv_search);
        imageView.clearAnimation();
    }

    /**
     * Rebuilds the upper table from scratch. The auto-search item is recreated at position 0, so
     * its click must be bound again, and then every reader from presenter.getReaders is re-added,
     * tagged from 1 in list order.
     */
    @Override
    public void onListCleared() {
        upperTable.removeAllViews();
        upperRows.clear();
        upperItems.clear();
        initAutoSearchRow();
        bindAutoSearchClick();
        for (DeviceInfo reader : presenter.getReaders()) {
            ReaderItemView view = new ReaderItemView(inflater);
            view.bind(reader);
            addUpperItem(view.getRootView());
        }
    }

    @Override
    public void onBindingAdded(final ReaderBinding binding) {
        // Shows the lower label, which onRefreshStart may have hidden, then inflates a selection
        // item, fills it from the binding and appends it to the lower table.
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if(lowerLabel.getVisibility()!= View.VISIBLE){
                    lowerLabel.setVisibility(View.VISIBLE);
                }
                SearchItemHolder itemHolder = new SearchItemHolder(0);
                View baseView = inflater.inflate(com.ixsalia.diamond.R.layout.item_printer_selection, null);
                itemHolder.bindViews(baseView);
                itemHolder.bind(binding);
                addLowerItem(itemHolder.getView());
            }
        });
    }

    @Override
    public void onRefreshStart() {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Removes all bound items and resets the lower lists, so later bindings are tagged
                // from 0 again. INVISIBLE hides the label but keeps its space in the layout.
                lowerTable.removeAllViews();
                lowerRows.clear();
                lowerItems.clear();
                lowerLabel.setVisibility(View.INVISIBLE);
            }
        });
    }
}
