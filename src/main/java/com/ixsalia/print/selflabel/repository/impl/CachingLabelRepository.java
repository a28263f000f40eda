/*
 * Sends both LabelRepository calls to a TemplateRepository that is built from the stored Context
 * on first use. The delegate is created once and reused, and this class holds no labels of its
 * own.
 */
package com.ixsalia.print.selflabel.repository.impl;

import android.content.Context;

import com.ixsalia.print.selflabel.data.TemplateRepository;
import com.ixsalia.print.selflabel.repository.LabelRepository;
import com.ixsalia.template.TemplateListItem;

import java.util.List;

public class CachingLabelRepository implements LabelRepository {

    private LabelRepository delegate;
    private Context context;

    public CachingLabelRepository(Context context) {
        this.context = context;
    }

    @Override
    public List<TemplateListItem> getLabels() {
        return getDelegate().getLabels();
    }

    /**
     * Creates the delegate on the first call and returns that same instance afterwards.
     */
    public LabelRepository getDelegate() {
        if (delegate == null) {
            delegate = new TemplateRepository(context);
        }
        return delegate;
    }


    @Override
    public TemplateListItem getLabel(long id) {
        return getDelegate().getLabel(id);
    }
}
