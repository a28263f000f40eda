/*
 * Stateless PrintListener singleton given to LabelCommandBuilder; its private constructor makes
 * INSTANCE the only object.
 */
package com.ixsalia.print.usage.templatetag;

import com.ixsalia.template.LabelCommandBuilder;

public final class DefaultTagSource implements LabelCommandBuilder.PrintListener {
    public static final DefaultTagSource INSTANCE = new DefaultTagSource();

    private DefaultTagSource() {
    }
}
