/*
 * Singleton label PrintListener that adds no members of its own. The private constructor keeps
 * INSTANCE the only instance.
 */
package com.ixsalia.takeaway;

import com.ixsalia.template.LabelCommandBuilder;

public final class FallbackTemplateListener implements LabelCommandBuilder.PrintListener {

    public static final FallbackTemplateListener INSTANCE = new FallbackTemplateListener();

    private FallbackTemplateListener() {}
}
