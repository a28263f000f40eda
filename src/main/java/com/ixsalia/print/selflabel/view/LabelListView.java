/*
 * Screen side of the label list: loading state on and off, then the labels.
 */
package com.ixsalia.print.selflabel.view;

import com.ixsalia.template.TemplateListItem;

import java.util.List;

public interface LabelListView {
    void showLabels(List<TemplateListItem> labels);

    void hideLoading();

    void showLoading();
}
