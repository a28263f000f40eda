/*
 * Callbacks PrintTagPresenter uses to drive the print-tag screen: loading state, preview content,
 * the template choice and each setting's displayed value. The index arguments are positions within
 * the presenter's label arrays. showPrintMode receives range labels and showPrintRange receives
 * mode labels.
 */
package com.ixsalia.print.usage.templatetag;

import com.ixsalia.print.model.PrintContent;
import com.ixsalia.template.PrintTemplate;

public interface PrintView {
    void showLoading();

    void setTimeVisible(boolean printTime);

    void showPreview(PrintContent printContent);

    void showTemplate(PrintTemplate template, int templateOrder);

    void showPrintMode(String printMode, int index);

    void showSize(int width, int height);

    void showPrintRange(String printRange, int index);

    void showDirection(boolean direction);

    void showPriceOption(boolean printPrice);

    void hideLoading();

    void showFooter(String footer);

    void showWeightOption(boolean printWeight);
}
