/*
 * Serves LabelRepository callers the full label list or one label by id, opening a new
 * TagTemplateStore on the stored context for every call, so nothing is kept between calls.
 */
package com.ixsalia.print.selflabel.data;

import android.content.Context;

import com.ixsalia.print.selflabel.repository.LabelRepository;
import com.ixsalia.template.TagTemplateStore;
import com.ixsalia.template.TemplateListItem;

import java.util.List;

public class TemplateRepository implements LabelRepository {
    private Context context;

    public TemplateRepository(Context context) {
        this.context = context;
    }

    @Override
    public List<TemplateListItem> getLabels() {
        TagTemplateStore templateStore = new TagTemplateStore(context);
        return templateStore.loadTemplates();
    }

    @Override
    public TemplateListItem getLabel(long printTemplateId) {
        TagTemplateStore templateStore = new TagTemplateStore(context);
        return templateStore.findTemplate(printTemplateId);
    }
}
