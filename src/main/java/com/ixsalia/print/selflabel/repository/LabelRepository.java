/*
 * Read access to labels: the whole list, or one label by id.
 */
package com.ixsalia.print.selflabel.repository;

import com.ixsalia.template.TemplateListItem;

import java.util.List;

public interface LabelRepository {
    List<TemplateListItem> getLabels();

    TemplateListItem getLabel(long id);
}
