package com.ixsalia.print.usage.receipt;

import android.content.Context;
import android.text.TextUtils;

import com.ixsalia.diamond.R;
import com.ixsalia.main.PosActivitySettementEntity;
import com.ixsalia.main.PrintTask;
import com.ixsalia.pos.ReprintActivity;
import com.ixsalia.print.model.PrintContent;
import com.ixsalia.print.usage.receipt.model.ReceiptPrintSettings;
import com.ixsalia.print.usage.receipt.model.ReceiptSettingsStore;

/**
 * The receipt settings being edited on ReceiptPreviewActivity: loaded from and saved to
 * ReceiptSettingsStore; each accepted change is shown on its row and the preview is built again
 * (the settings' blank lines, title and footer around the shop's newest settled sale as PrintTask
 * prints it). A value the settings' rules refuse changes nothing.
 */
public class ReceiptPresenter {
    /** No advertisement QR code comes from anywhere in the app, so that choice is not offered. */
    public boolean advertisementAvailable = false;
    /** The column choices by ReceiptPrintSettings' column fields: quantityColumn 0, weightColumn 1. */
    public final String[] columnNames;

    private final Context context;
    private final ReceiptSettingsView view;
    private final ReceiptSettingsStore store;
    private ReceiptPrintSettings settings;

    public ReceiptPresenter(Context context, ReceiptSettingsView view) {
        this.context = context;
        this.view = view;
        store = ReceiptSettingsStore.getInstance(context);
        columnNames = new String[]{context.getString(R.string.receipt_column_quantity), context.getString(R.string.receipt_column_weight)};
    }

    public void loadSettings() {
        settings = store.load();
        showAll();
    }

    /** Back to the default settings (kept only when saved). */
    public void resetPreview() {
        settings = new ReceiptPrintSettings();
        showAll();
    }

    public boolean hasChanges() {
        return !settings.equals(store.load());
    }

    public void save() {
        store.save(settings);
    }

    private void showAll() {
        view.setWidth(settings.getWidth());
        view.setCopies(settings.getCopies());
        view.setTopLines(settings.getTopLines());
        view.setBottomLines(settings.getBottomLines());
        view.setLogo(settings.getLogoType());
        view.setHeader(settings.getTitle());
        view.setTitleFontSize(settings.getTitleFontSize());
        view.setProductFontSize(settings.getProductFontSize());
        view.setQrCodeType(settings.getQrCodeType());
        view.setDelay(settings.getDelay());
        view.setFooter(settings.getBottom());
        view.setPrintButtonEnabled(settings.isShowUnitPrice());
        showColumn();
        showPreview();
    }

    private void showColumn() {
        int column = settings.getColumnType();
        view.setLogoContent(column, column >= 0 && column < columnNames.length ? columnNames[column] : "");
    }

    private void showPreview() {
        PrintContent preview = new PrintContent();
        PrintContent.Builder head = new PrintContent.Builder();
        for (int i = 0; i < settings.getTopLines(); i++) {
            head.appendBlankLine();
        }
        if (!TextUtils.isEmpty(settings.getTitle())) {
            head.appendAlignedText(settings.getTitle(), settings.getTitleFontSize() == ReceiptPrintSettings.FONT_SIZE_BIG
                    ? PrintContent.IntFontSize.FONT_SIZE_LARGE : PrintContent.IntFontSize.FONT_SIZE_NORMAL, PrintContent.IntAlign.TEXT_ALIGN_CENTER);
        }
        addItems(preview, head.build());
        PosActivitySettementEntity order = ReprintActivity.newestSettlement();
        if (order != null) {
            addItems(preview, new PrintTask(context, order).buildReceipt());
        }
        PrintContent.Builder foot = new PrintContent.Builder();
        if (!TextUtils.isEmpty(settings.getBottom())) {
            foot.appendLine(settings.getBottom());
        }
        for (int i = 0; i < settings.getBottomLines(); i++) {
            foot.appendBlankLine();
        }
        addItems(preview, foot.build());
        view.printReceipt(preview, settings.getWidth());
    }

    private static void addItems(PrintContent to, PrintContent from) {
        for (PrintContent.Item item : from.getItems()) {
            to.addItem(item);
        }
    }

    public boolean setWidth(int width) {
        if (!ReceiptPrintSettings.isValidWidth(width)) {
            return false;
        }
        settings.setWidth(width);
        view.setWidth(width);
        showPreview();
        return true;
    }

    public boolean setCopies(int copies) {
        if (!ReceiptPrintSettings.isValidCopies(copies)) {
            return false;
        }
        settings.setCopies(copies);
        view.setCopies(copies);
        showPreview();
        return true;
    }

    public boolean setTopLines(int lines) {
        if (!ReceiptPrintSettings.isValidTopLine(lines)) {
            return false;
        }
        settings.setTopLines(lines);
        view.setTopLines(lines);
        showPreview();
        return true;
    }

    public boolean setBottomLines(int lines) {
        if (!ReceiptPrintSettings.isValidBottomLine(lines)) {
            return false;
        }
        settings.setBottomLines(lines);
        view.setBottomLines(lines);
        showPreview();
        return true;
    }

    /** The delay between copies, in seconds. */
    public void setDelay(int delay) {
        settings.setDelay(delay);
        view.setDelay(delay);
    }

    /** The products' font size. */
    public boolean setFontSize(int size) {
        if (!ReceiptPrintSettings.isValidFontSize(size)) {
            return false;
        }
        settings.setProductFontSize(size);
        view.setProductFontSize(size);
        showPreview();
        return true;
    }

    public boolean setTitleSize(int size) {
        if (!ReceiptPrintSettings.isValidFontSize(size)) {
            return false;
        }
        settings.setTitleFontSize(size);
        view.setTitleFontSize(size);
        showPreview();
        return true;
    }

    /** The title as typed (the row already shows it). */
    public boolean setTitle(String title) {
        if (!ReceiptPrintSettings.isValidHeader(title)) {
            return false;
        }
        settings.setTitle(title);
        showPreview();
        return true;
    }

    /** The footer as typed (the row already shows it). */
    public boolean setFooter(String footer) {
        if (!ReceiptPrintSettings.isValidFooter(footer)) {
            return false;
        }
        settings.setBottom(footer);
        showPreview();
        return true;
    }

    public void setShowUnitPrice(boolean show) {
        settings.setShowUnitPrice(show);
    }

    public void setColumnIndex(int index) {
        settings.setColumnType(index);
        showColumn();
    }

    /** The logo type (ReceiptPrintSettings.IMAGE_*) and, for a custom logo, its picture file. */
    public void setLogo(int type, String path) {
        settings.setLogoType(type);
        settings.setLogo(path);
        view.setLogo(type);
    }

    /** The QR code type (ReceiptPrintSettings.IMAGE_*) and, for a custom one, its picture file. */
    public void setQrcode(int type, String path) {
        settings.setQrCodeType(type);
        settings.setQrcode(path);
        view.setQrCodeType(type);
    }
}
