/*
 * Lazily created singleton that hands out the print settings used for tag printing, read from the
 * receipt settings provider. The constructor keeps the application context and obtains the printer
 * manager for that context, so the manager is set up before any settings are requested.
 */
package com.ixsalia.print.usage.tag.d;

import android.content.Context;

import com.ixsalia.basic.RootApplication;
import com.ixsalia.print.i0.PaySettingPresenter;
import com.ixsalia.print.config.PrintConfigurable;
import com.ixsalia.print.model.PrinterManager;
import com.ixsalia.print.i0.ReceiptPrintSettingsProvider;
import com.ixsalia.print.model.PrintModelManager;

/**
 * 标签打印的配置 ，对外提供的管理标签打印设置项的单例
 */
public class TagPrintManager implements PaySettingPresenter {
    private static TagPrintManager instance;
    private Context context;

    private TagPrintManager(Context context) {
        this.context = context;
        PrintModelManager printModelManager = PrintModelManager.INSTANCE;
        PrinterManager.getInstance(this.context);
    }

    public static TagPrintManager getInstance(Context context) {
        if (instance == null) {
            // Keeping the application context avoids holding an activity. Only the first caller's
            // context is used; later arguments are ignored once the instance exists.
            instance = new TagPrintManager(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public PrintConfigurable getPrintSettings() {
        // The tag-print flag is read from the database helper, and in either case the result comes
        // from the provider bound to the stored context.
        ReceiptPrintSettingsProvider provider = ReceiptPrintSettingsProvider.getInstance(context);
        if (RootApplication.getDbHelper().isTagPrintEnabled()) {
            return provider.getPrintConfigurable();
        } else {
            return provider.getPrintConfigurable();
        }
    }
}
