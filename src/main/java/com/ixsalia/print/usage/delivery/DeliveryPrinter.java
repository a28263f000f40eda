/*
 * Edits an in-memory delivery receipt settings object and mirrors each change onto a
 * ReceiptSettingsView, rebuilding its preview from the first PrintContent that
 * DeliveryContentBuilder produces for those settings. loadSettings must run before any setter,
 * applySettings or the preview refresh, because settings stays null until it does. saveSettings
 * writes the working copy back through the shared repository, and isModified compares it with a
 * fresh load. printSample prints an example order with the current, possibly unsaved, settings via
 * PrintCore and PrinterManager.
 */
package com.ixsalia.print.usage.delivery;

import android.content.Context;

import com.ixsalia.pos.model.orders.SettleOrderDetail;
import com.ixsalia.print.PrintCore;
import com.ixsalia.print.i0.PrinterConfigStore;
import com.ixsalia.print.model.PrintContent;
import com.ixsalia.print.model.PrintJob;
import com.ixsalia.print.model.PrinterManager;
import com.ixsalia.print.printtype.BasePrintType;
import com.ixsalia.print.usage.delivery.model.DeliveryContentBuilder;
import com.ixsalia.print.usage.delivery.model.DeliveryPrintSettings;
import com.ixsalia.print.usage.delivery.model.DeliverySettingsRepository;
import com.ixsalia.print.usage.receipt.ReceiptSettingsView;

import java.util.List;

public class DeliveryPrinter {
    private Context context;
    private DeliverySettingsRepository settingsRepository;
    /**
     * Working copy edited by the setters; null until loadSettings and persisted only by
     * saveSettings.
     */
    private DeliveryPrintSettings settings;
    private ReceiptSettingsView receiptPrinter;

    /**
     * Only obtains the shared repository; no settings are read here, so callers must follow with
     * loadSettings.
     */
    public DeliveryPrinter(Context context, ReceiptSettingsView receiptPrinter) {
        this.context = context;
        this.receiptPrinter = receiptPrinter;
        this.settingsRepository = DeliverySettingsRepository.getInstance(this.context);
        PrinterManager printerManager = PrinterManager.INSTANCE;
        PrinterConfigStore.getInstance(this.context);
    }

    /**
     * Accepts 1 to 10 copies; out-of-range values return false and change nothing in settings or
     * view.
     */
    public boolean setCopies(int copies) {
        if (DeliveryPrintSettings.isValidCopies(copies)) {
            settings.setCopies(copies);

            // Validation already rejected values below 1, so this branch means exactly one copy;
            // its delay between prints is reset to 0 in both settings and view, e.g. setCopies(1)
            // clears a delay of 3, while setCopies(3) keeps whatever delay was set.
            if (copies <= 1) {
                settings.setDelay(0);
                receiptPrinter.setDelay(0);
            }
            receiptPrinter.setCopies(copies);
            updatePreview();
            return true;
        }
        return false;
    }

    /**
     * Pushes every displayed field from settings to the view, then the preview, then the delay
     * last.
     */
    public void applySettings() {
        receiptPrinter.setWidth(settings.getWidth());
        receiptPrinter.setCopies(settings.getCopies());
        receiptPrinter.setTitle(settings.getTitle());
        receiptPrinter.setLogo(settings.getLogoType());
        receiptPrinter.setQrCode(settings.getQrCodeType());
        receiptPrinter.setFooter(settings.getBottom());
        receiptPrinter.setBottomLines(settings.getBottomLines());
        receiptPrinter.setTitleFontSize(settings.getTitleFontSize());
        receiptPrinter.setProductFontSize(settings.getProductFontSize());
        // build returns a list and only its first element is shown; an empty list would make
        // get(0) throw IndexOutOfBoundsException.
        receiptPrinter.setPreview(
                (PrintContent) DeliveryContentBuilder.getInstance(context)
                        .build(settings)
                        .get(0),
                settings.getWidth()
        );

        receiptPrinter.setDelay(settings.getDelay());
    }

    public boolean setProductFontSize(int fontSize) {
        if (DeliveryPrintSettings.isValidFontSize(fontSize)) {
            settings.setProductFontSize(fontSize);
            receiptPrinter.setProductFontSize(fontSize);
            updatePreview();
            return true;
        }
        return false;
    }

    /**
     * Uses a one-off PrintCore whose print type hands the current settings object to the data
     * provider.
     */
    public void printSample() {
        PrintCore printCore = new PrintCore(context);
        printCore.setPrintType(new BasePrintType(context) {

            @Override
            public PrintCore.PrintDataProvider getDataProvider() {
                return new PrintCore.PrintDataProvider() {
                    @Override
                    public PrintCore.PrintDataProvider.Result provide(PrintCore.PrintDataProvider.Request request) throws Exception {
                        // Settings are read when provide runs, not when the print type is created,
                        // so the latest edits are used.
                        return new PrintCore.PrintDataProvider.Result(DeliveryPrinter.this.settings);
                    }
                };
            }
        });
        try {
            // Builds jobs from the built-in example order rather than a real one, under the type
            // key given here.
            List<PrintJob> jobs = printCore.createJobs(SettleOrderDetail.EXAMPLE, "delivery_not_specified");
            PrinterManager.INSTANCE.print(jobs);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Accepted widths are 11 to 99, so 58 and 80 pass while 10 and 100 return false.
     */
    public boolean setWidth(int width) {
        if (DeliveryPrintSettings.isValidWidth(width)) {
            settings.setWidth(width);
            receiptPrinter.setWidth(width);
            updatePreview();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Replaces the working copy with the repository's current settings, discarding unsaved edits,
     * and refreshes the whole view.
     */
    public void loadSettings() {
        settings = settingsRepository.getSettings();
        applySettings();
    }

    /**
     * Null is rejected but an empty string is accepted; only settings and the rebuilt preview
     * change here.
     */
    public boolean setFooter(String footer) {
        if (DeliveryPrintSettings.isValidFooter(footer)) {
            settings.setBottom(footer);
            updatePreview();
            return true;
        }
        return false;
    }

    /**
     * Same preview rebuild as in applySettings, called after each successful setter.
     */
    private void updatePreview() {
        receiptPrinter.setPreview(
                (PrintContent) DeliveryContentBuilder.getInstance(context)
                        .build(settings)
                        .get(0),
                settings.getWidth()
        );
    }

    public void saveSettings() {
        settingsRepository.saveSettings(settings);
    }

    /**
     * No validation, so this always returns true; the view gets only the type, while the string
     * reaches it only through the preview.
     */
    public boolean setQrCode(int qrCodeType, String qrCode) {
        settings.setQrCodeType(qrCodeType);
        settings.setQrcode(qrCode);
        receiptPrinter.setQrCode(qrCodeType);
        updatePreview();
        return true;
    }

    /**
     * Only FONT_SIZE_SMALL (1) and FONT_SIZE_BIG (2) are accepted.
     */
    public boolean setTitleFontSize(int fontSize) {
        if (DeliveryPrintSettings.isValidFontSize(fontSize)) {
            settings.setTitleFontSize(fontSize);
            receiptPrinter.setTitleFontSize(fontSize);
            updatePreview();
            return true;
        }
        return false;
    }

    /**
     * Accepts 1 to 20 lines; 0 returns false.
     */
    public boolean setBottomLines(int lines) {
        if (DeliveryPrintSettings.isValidBottomLine(lines)) {
            settings.setBottomLines(lines);
            receiptPrinter.setBottomLines(lines);
            updatePreview();
            return true;
        }
        return false;
    }

    /**
     * Reloads from the repository and compares with equals, which ignores topLines.
     */
    public boolean isModified() {
        DeliveryPrintSettings settings2 = settingsRepository.getSettings();
        return !settings.equals(settings2);
    }

    /**
     * No validation; bmpPath is stored as the logo string and the view receives only the type.
     */
    public boolean setLogo(int logoType, String bmpPath) {
        settings.setLogoType(logoType);
        settings.setLogo(bmpPath);
        receiptPrinter.setLogo(logoType);
        updatePreview();
        return true;
    }

    /**
     * No range check, so any int, including a negative one, is stored and always returns true.
     */
    public boolean setDelay(int delay) {
        settings.setDelay(delay);
        receiptPrinter.setDelay(delay);
        updatePreview();
        return true;
    }
}
