/*
 * Builds the PrintCore data provider. Given a request, it picks the settings object to print with
 * by looking up the request's printType in the PrintTypeCatalog sets and fetching the matching
 * singleton for the captured Context.
 */
package com.ixsalia.print;

import android.content.Context;

import com.ixsalia.basic.RootApplication;
import com.ixsalia.print.printtype.PrintTypeCatalog;
import com.ixsalia.print.usage.delivery.model.DeliverySettingsRepository;
import com.ixsalia.print.usage.kitchen.settings.KitchenPrintDataFactory;
import com.ixsalia.print.usage.receipt.model.ReceiptPrintData;
import com.ixsalia.print.usage.tag.d.TagPrintManager;
import com.ixsalia.print.usage.tag.d.TagPrintSettings;
import com.ixsalia.print.usage.tag.d.TemplatePrintSettings;

public class PrintDataProviderFactory {
    public static PrintCore.PrintDataProvider createDataProvider(final Context context) {
        return new PrintCore.PrintDataProvider() {

            @Override
            public Result provide(Request request) throws Exception {
                // The sets are checked in the order receipt, tag, kitchen, delivery, so a type
                // listed in several sets gets the first match.
                if (PrintTypeCatalog.receiptTypes.contains(request.printType)) {
                    return new Result(ReceiptPrintData.getInstance(context).getPrintData());
                } else if (PrintTypeCatalog.tagTypes.contains(request.printType)) {
                    // The cast picks which Result constructor overload runs. If getPrintSettings
                    // returns the other kind for the current mode, the cast throws
                    // ClassCastException to the caller.
                    boolean isTemplateMode = RootApplication.getDbHelper().isTemplateMode();
                    if (isTemplateMode) {
                        return new Result((TemplatePrintSettings) TagPrintManager.getInstance(context).getPrintSettings());
                    } else {
                        return new Result((TagPrintSettings) TagPrintManager.getInstance(context).getPrintSettings());
                    }
                } else if (PrintTypeCatalog.kitchenTypes.contains(request.printType)) {
                    return new Result(KitchenPrintDataFactory.getInstance(context).createPrintData());
                } else if (PrintTypeCatalog.deliveryTypes.contains(request.printType)) {
                    return new Result(DeliverySettingsRepository.getInstance(context).getSettings());
                } else {
                    // A type found in none of the sets fails with the type itself as the message.
                    throw new IllegalArgumentException(request.printType);
                }
            }
        };
    }
}
