package com.ixsalia.print.usage;

import com.ixsalia.basic.RootApplication;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.ixsalia.diamond.R;
import com.ixsalia.main.PosActivitySettementEntity;
import com.ixsalia.main.PrintTask;
import com.ixsalia.pos.ReprintActivity;
import com.ixsalia.print.PrintCore;
import com.ixsalia.print.PrintTextBuilder;
import com.ixsalia.print.model.PrintContent;
import com.ixsalia.print.model.PrinterManager;
import com.ixsalia.print.printtype.PrintType;
import com.ixsalia.print.usage.receipt.model.ReceiptPrintManager;
import com.ixsalia.track.util.TrackViewHelper;
import com.ixsalia.ui.ActivityRoot;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.jaldevia.TrackLogger;

/**
 * A print usage's preview screen (the settings hub's printer page opens one per usage): the slips
 * this usage prints for a sample order, the shop's newest settled sale, and a button that prints
 * them on the printers of the usage, as the kitchen settings' test print does (every print type
 * takes the ready contents).
 */
public abstract class UsagePreviewActivity extends ActivityRoot {
    private final int titleRes;
    /** The print type the sample is sent with; it picks the printers of the usage. */
    private final String printType;
    private List<PrintContent> sample;

    protected UsagePreviewActivity(int titleRes, String printType) {
        this.titleRes = titleRes;
        this.printType = printType;
    }

    /**
     * A usage's test page (the printer help dialog's test print, through the usage's settings store): the
     * slip of the shop's newest settled sale as PrintTask builds it; null when there is no sale yet.
     */
    public static ArrayList<PrintContent> newestSaleSlip() {
        PosActivitySettementEntity order = ReprintActivity.newestSettlement();
        return order == null ? null : new ArrayList<>(Collections.singletonList(new PrintTask(RootApplication.getInstance2(), order).buildReceipt()));
    }

    /** The slips of the usage for the order: by default the order's slip as PrintTask builds it. */
    protected List<PrintContent> buildSlips(PosActivitySettementEntity order) {
        return Collections.singletonList(new PrintTask(this, order).buildReceipt());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewSetCustomTitle(R.layout.activity_usage_preview);
        setTitleTextViewHideRightView(titleRes);
        PosActivitySettementEntity order = ReprintActivity.newestSettlement();
        TextView preview = findViewById(R.id.tv_preview);
        Button print = findViewById(R.id.btn_test_print);
        if (order == null) {
            preview.setText(R.string.usage_preview_no_order);
            print.setEnabled(false);
            return;
        }
        sample = buildSlips(order);
        int width = ReceiptPrintManager.getInstance(this).getSavedSettings().getWidth();
        StringBuilder text = new StringBuilder();
        for (PrintContent slip : sample) {
            text.append(PrintTextBuilder.buildPreview(this, slip, width)).append('\n');
        }
        preview.setText(text);
        print.setOnClickListener(v -> {
            TrackViewHelper.trackViewOnClick(v);
            new Thread(this::printSample).start();
        });
    }

    private void printSample() {
        try {
            PrintCore core = new PrintCore(this);
            core.addPrintType(new PrintType(this));
            PrinterManager.INSTANCE.print(core.createJobs(sample, printType));
        } catch (Exception e) {
            TrackLogger.INSTANCE.logThrowable(e);
        }
    }
}
