/*
 * Connects a PrintView to one TemplatePrintSettings object loaded from and saved through
 * TagFactory. loadSetting reads the stored settings and refreshView pushes every value to the
 * view. Each setter changes the in-memory settings and usually rebuilds the first preview content.
 * printTag first checks for a registered printer and a chosen template. It then hands a task to
 * h.b.l0.b.b() that builds one sample label per printer config and queues it with PrinterManager,
 * posting UI feedback back through ThreadUtil. loadSetting must run before any setter or
 * refreshView, because all of them dereference printSetting.
 */
package com.ixsalia.print.usage.templatetag;

import android.annotation.SuppressLint;
import android.content.Context;

import androidx.annotation.NonNull;

import com.ixsalia.basic.RootApplication;
import com.ixsalia.diamond.R;
import com.ixsalia.print.config.PrintConfigurable;
import com.ixsalia.print.config.PrinterRegistry;
import com.ixsalia.print.failed.PrintEventDispatcher;
import com.ixsalia.print.model.PrintContent;
import com.ixsalia.print.model.PrintJob;
import com.ixsalia.print.model.PrinterConfig;
import com.ixsalia.print.model.PrinterManager;
import com.ixsalia.print.model.encode.RawBytesEncoder;
import com.ixsalia.print.selflabel.repository.impl.CachingLabelRepository;
import com.ixsalia.print.usage.tag.d.TemplatePrintSettings;
import com.ixsalia.print.usage.templatetag.factory.TagFactory;
import com.ixsalia.print.util.ThreadUtil;
import com.ixsalia.template.LabelCommandBuilder;
import com.ixsalia.template.LabelView;
import com.ixsalia.template.PrintTemplate;
import com.ixsalia.template.TemplateListItem;
import com.ixsalia.util.helpers.ToastUtils;

import app.jaldevia.TrackLogger;

import app.pay.config.AppConfig;

import h.b.r;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

public class PrintTagPresenter {
    /**
     * Formats the current time for the orderTime sample value in buildContent, as year-month-day
     * followed by hours:minutes:seconds.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private Context context;
    private TagFactory tagFactory;
    private PrintView view;
    /**
     * Stays null until loadSetting runs. isChanged compares it with a freshly loaded copy.
     */
    private TemplatePrintSettings printSetting;
    /**
     * The chosen template object. The settings keep only its ID, and a null value makes
     * checkPrintable refuse to print.
     */
    private PrintTemplate template;
    CachingLabelRepository selfLabelHelper;
    /**
     * modeNames and rangeNames are indexed by the stored print mode and print range.
     */
    public String[] modeNames;
    public String[] rangeNames;
    /**
     * The position of the chosen template, which is handed back to showTemplate.
     */
    public int templateOrder;

    public PrintTagPresenter(Context context, PrintView view) {
        this.context = context;
        this.view = view;
        // fixme presenter should not create dependency
        this.tagFactory = TagFactory.getInstance(this.context);
        this.selfLabelHelper = new CachingLabelRepository(this.context);
        PrinterManager printerManager = PrinterManager.INSTANCE;

        // There are two mode names, so a stored print mode must be 0 or 1.
        modeNames = new String[]{context.getString(com.ixsalia.diamond.R.string.print_qty), context.getString(com.ixsalia.diamond.R.string.print_product),};
        // When table ordering is hidden there are only two range names. A stored range of 2 then
        // falls outside the array, which is why refreshView resets it.
        if (AppConfig.getInstance().isTableOrderHidden()) {
            rangeNames = new String[]{
                    context.getString(com.ixsalia.diamond.R.string.print_all_product),
                    context.getString(com.ixsalia.diamond.R.string.print_pack_product),
            };
        } else {
            rangeNames = new String[]{
                    context.getString(com.ixsalia.diamond.R.string.print_all_product),
                    context.getString(com.ixsalia.diamond.R.string.print_pack_product),
                    context.getString(com.ixsalia.diamond.R.string.pos_table_order_product)
            };
        }
    }

    /**
     * Only the first element of buildContents is shown, so an empty list from TagFactory throws
     * IndexOutOfBoundsException here.
     */
    private void refreshPreview() {
        view.showPreview(tagFactory.buildContents(printSetting).get(0));
    }

    /**
     * 检查是否可以打印
     */
    private boolean checkPrintable() {
        //未连接则不继续
        PrinterRegistry printerRegistry = PrinterRegistry.getInstance(RootApplication.getInstance2());
        // The printer check runs before the template check. With no printers and no template, only
        // the USB failure toast appears.
        if (printerRegistry.getPrinters().size() == 0) {
            ToastUtils.instance.showText(RootApplication.getInstance2().getString(com.ixsalia.vip.R.string.printer_notify_usb_print_failed));
            return false;
        }

        if (this.template == null) {
            ToastUtils.instance.showResource(com.ixsalia.vip.R.string.pos_please_select_template_print);
            return false;
        }
        return true;
    }

    /**
     * Replaces any unsaved in-memory edits with the stored settings.
     */
    public void loadSetting() {
        printSetting = tagFactory.loadSetting();
        refreshView();
    }

    /**
     * Toggle setters accept every value and always return true.
     */
    public boolean setPrintPrice(boolean isChecked) {
        printSetting.setPrintPrice(isChecked);
        refreshPreview();
        return true;
    }

    public boolean setPrintTime(boolean isChecked) {
        printSetting.setPrintTime(isChecked);
        refreshPreview();
        return true;
    }

    public boolean setPrintWeight(boolean isChecked) {
        printSetting.setPrintWeight(isChecked);
        refreshPreview();
        return true;
    }

    @SuppressLint("CheckResult")
    public void printTag() {
        // The checks run on the calling thread before showLoading. A refusal therefore never
        // leaves the loading state shown.
        if (!checkPrintable()) return;
        view.showLoading();
        h.b.l0.b.b().a(() -> {
            try {
                PrinterManager printerManager = PrinterManager.INSTANCE;
                // The configs come from the TagFactory instance obtained with the application
                // context, not the presenter's context.
                List<PrinterConfig> printerConfigs = TagFactory.getInstance(RootApplication.getInstance2()).getPrinterConfigs();
                PrintEventDispatcher dispatcher = PrintEventDispatcher.getInstance();
                for (PrinterConfig printerConfig : printerConfigs) {
                    // Content is built once per printer because toBytesForPrinter takes the
                    // printer config.
                    PrintContent content = buildContent(printerConfig);
                    PrintJob printJob = new PrintJob(printerConfig, content, new RawBytesEncoder());
                    // Every status change is dispatched. The failure toast is added only once the
                    // job is finished with a status other than 4. For example, a finished job with
                    // status 3 toasts and then dispatches, while status 4 only dispatches.
                    printJob.setStatusListener((job, status) -> {
                        if (printJob.isFinished() && status != 4) {
                            ThreadUtil.post(() -> ToastUtils.instance.showResource(R.string.printer_notify_connected_failed));
                        }
                        dispatcher.dispatch(printJob);
                    });
                    printerManager.print(printJob);
                }
                // Loading is hidden once print has returned for every config. It does not wait for
                // the job status callbacks.
                ThreadUtil.post(() -> view.hideLoading());
            } catch (Exception e) {
                TrackLogger.INSTANCE.logThrowable(e);
                ThreadUtil.post(() -> {
                    ToastUtils.instance.showResource(com.ixsalia.vip.R.string.print_exception);
                    view.hideLoading();
                });
            }
        });
    }

    @SuppressLint("CheckResult")
    public void refreshView() {
        // Pushes every stored value to the view, then starts an asynchronous lookup of the saved
        // template.
        view.showSize(printSetting.getWidth(), printSetting.getHeight());
        view.showFooter(printSetting.getFooter());
        view.showDirection(printSetting.getDirection());

        view.showPreview(this.tagFactory.buildContents(printSetting).get(0));
        // The pairing is crossed on purpose: the mode label and index go to showPrintRange and the
        // range label and index go to showPrintMode, matching setPrintMode and setPrintRange. The
        // mode index must be 0 or 1. A range index past rangeNames (2 or 3 entries) is reset to 0.
        view.showPrintRange(modeNames[printSetting.getPrintMode()], printSetting.getPrintMode());
        if (printSetting.getPrintRange() >= rangeNames.length) {
            // This reset changes printSetting itself, so isChanged can report true even though the
            // user edited nothing.
            printSetting.setPrintRange(0);
        }
        view.showPrintMode(rangeNames[printSetting.getPrintRange()], printSetting.getPrintRange());
        view.showWeightOption(printSetting.isPrintWeight());
        view.showPriceOption(printSetting.isPrintPrice());
        view.setTimeVisible(printSetting.isPrintTime());

        // A template ID of 0 or less means none is selected. setTemplate stores 0 for a null
        // template.
        if (printSetting.getSelectTemplateID() > 0) {
            // The label is fetched in a Callable. A missing label throws, so the error callback
            // runs instead and the earlier template stays in place.
            r.a((Callable<TemplateListItem>) () -> {
                TemplateListItem templateListItem = selfLabelHelper.getLabel(printSetting.getSelectTemplateID());
                if (templateListItem == null) {
                    throw new NullPointerException();
                }
                return templateListItem;
            }).b(h.b.l0.b.b()).a(io.reactivex.android.c.a.a())
                    .a(item -> {
                                // setTemplate writes the loaded template's ID back into
                                // printSetting before the view is updated.
                                setTemplate(item.template, item.position);
                                view.showTemplate(item.template, item.position);
                            }
                            , e -> {
                                // Lookup failures are only printed and the view keeps its previous
                                // template display.
                                e.printStackTrace();
                            });
        }
    }

    public void saveSetting() {
        // printSetting must also be a PrintConfigurable, or this cast throws ClassCastException.
        tagFactory.saveSetting((PrintConfigurable) printSetting);
    }

    /**
     * Re-shows the held template and its position, and does nothing while no template is chosen.
     */
    void applyTemplate() {
        if (null != template) {
            view.showTemplate(template, templateOrder);
        }
    }

    /**
     * The result depends on TemplatePrintSettings.equals against the stored copy, and loading that
     * copy does not touch printSetting.
     */
    public boolean isChanged() {
        TemplatePrintSettings origin = tagFactory.loadSetting();
        return !printSetting.equals(origin);
    }

    //region set printSetting in here

    public void setPrintRange(int i, String printRange) {
        // Unlike setPrintMode, this does not rebuild the preview. The range label goes to
        // showPrintMode, matching refreshView.
        printSetting.setPrintRange(i);
        view.showPrintMode(printRange, i);
    }

    public boolean setFooter(String value) {
        // A rejected footer leaves the settings and preview unchanged and returns false, so the
        // caller can restore its input.
        if (TemplatePrintSettings.isValidFooter(value)) {
            printSetting.setFooter(value);
            refreshPreview();
            return true;
        }

        return false;
    }


    public boolean setDirection(boolean direction) {
        printSetting.setDirection(direction);
        refreshPreview();
        return true;
    }

    public boolean setSize(int width, int height) {
        // Invalid sizes are rejected without touching the settings or the view. Valid ones update
        // the size display before the preview.
        if (TemplatePrintSettings.isValidSize(width, height)) {
            printSetting.setSize(width, height);
            view.showSize(width, height);
            refreshPreview();
            return true;
        }
        return false;
    }

    public void setPrintMode(int i, String printMode) {
        printSetting.setPrintMode(i);
        // The mode label goes to showPrintRange, the same crossing refreshView uses.
        view.showPrintRange(printMode, i);
        refreshPreview();
    }

    @NonNull
    private PrintContent buildContent(PrinterConfig printerConfig) {
        PrintContent content = new PrintContent();
        LabelCommandBuilder labelCommandBuilder = new LabelCommandBuilder(DefaultTagSource.INSTANCE);
        // A true direction maps to rotate 1 and false to 0. Each call prints one copy.
        labelCommandBuilder.rotate = printSetting.getDirection() ? 1 : 0;
        labelCommandBuilder.copies = 1;
        // A new LabelView is created for every printer config and filled from the selected
        // template with sample values.
        LabelView labelView = new LabelView(RootApplication.getInstance2(), 2);
        labelView.setScale(8);
        // Apart from the current time, the footer is the only sample value taken from the
        // settings. All the others are fixed strings.
        labelView.setTemplate(
                buildSampleData(context.getString(com.ixsalia.db.R.string.pos_sample_product),
                        context.getString(com.ixsalia.diamond.R.string.pos_sample_product_second),
                        "50.00",
                        "35.00",
                        "1",
                        "1/1",
                        "1",
                        dateFormat.format(new Date()),
                        printSetting.getFooter(),
                        "10",
                        ""));
        // The bitmap from createBitmap(2) and the selected template are encoded into a single
        // object at position 0, 0.
        content.addObject(labelCommandBuilder.toBytesForPrinter(template, labelView.createBitmap(2), printerConfig), 0, 0);
        return content;
    }

    /**
     * Keeps the settings' template ID in step with the held template. A null template stores 0,
     * which refreshView treats as no selection.
     */
    public void setTemplate(PrintTemplate template, int templateOrder) {
        this.template = template;
        this.templateOrder = templateOrder;
        if (template != null) {
            printSetting.setSelectTemplateID(template.tagTemplateID);
        } else {
            printSetting.setSelectTemplateID(0L);
        }
    }

    //endregion

    @NonNull
    private PrintTemplate buildSampleData(String productName,
                                          String productNameSecond,
                                          String productPrice,
                                          String productVipPrice,
                                          String orderNumber,
                                          String orderSerialNo,
                                          String productWeigh,
                                          String orderTime,
                                          String orderFoot,
                                          String expLimit,
                                          String activity) {

        // The keys name the fields that replaceContentToBuilder fills into the template. activity
        // is stored under the ingredient description key.
        HashMap<String, String> content = new HashMap<>();
        content.put("productName", productName);
        content.put("productPrice", productPrice);
        content.put("productVipPrice", productVipPrice);
        content.put("orderNumber", orderNumber);
        content.put("productWeigh", productWeigh);
        content.put("orderSerialNo", orderSerialNo);
        content.put("orderTime", orderTime);
        content.put("orderFoot", orderFoot);
        content.put("productIngredientDescription", activity);


        // Uses the template field. On the printTag path it is non-null because checkPrintable has
        // already rejected a missing template.
        return PrintTemplate.replaceContentToBuilder(
                template
                , content);
    }

}
