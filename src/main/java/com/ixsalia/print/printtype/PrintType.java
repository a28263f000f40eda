package com.ixsalia.print.printtype;

import android.content.Context;

import com.ixsalia.entity.MainPrintEntity;
import com.ixsalia.print.PrintCore;
import com.ixsalia.print.PrinterUsageConfig;
import com.ixsalia.print.model.PrintContent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * A kind of printout that PrintCore routes: the print type ids it serves and the contents it
 * gives each printer. The contents come ready made (one content, a list of them, or a print
 * request from the server); every printer gets its own copy of them.
 */
public class PrintType {
    protected final Context context;
    private final Set<String> types;

    /** Serves every print type id. */
    public PrintType(Context context) {
        this(context, allTypes());
    }

    protected PrintType(Context context, Set<String> types) {
        this.context = context;
        this.types = types;
    }

    private static Set<String> allTypes() {
        Set<String> all = new LinkedHashSet<>(PrintTypeCatalog.receiptTypes);
        all.addAll(PrintTypeCatalog.tagTypes);
        all.addAll(PrintTypeCatalog.kitchenTypes);
        all.addAll(PrintTypeCatalog.deliveryTypes);
        return Collections.unmodifiableSet(all);
    }

    /** The settings this type prints with; none by default. */
    public PrintCore.PrintDataProvider getDataProvider() {
        return null;
    }

    public boolean serves(String printType) {
        return types.contains(printType);
    }

    public boolean accepts(Object data) {
        return !contentsOf(data).isEmpty();
    }

    private static List<PrintContent> contentsOf(Object data) {
        List<PrintContent> contents = new ArrayList<>();
        if (data instanceof MainPrintEntity) {
            data = ((MainPrintEntity) data).getContents();
        }
        if (data instanceof PrintContent) {
            contents.add((PrintContent) data);
        } else if (data instanceof Collection) {
            for (Object o : (Collection<?>) data) {
                if (o instanceof PrintContent) {
                    contents.add((PrintContent) o);
                }
            }
        }
        return contents;
    }

    /** Copies of the contents for one printer, so each printer's copies stay its own. */
    public List<PrintContent> buildContents(Object data, String printType, Object settings, PrintCore.PrintMode mode,
                                            PrinterUsageConfig printer) {
        List<PrintContent> result = new ArrayList<>();
        for (PrintContent c : contentsOf(data)) {
            PrintContent copy = new PrintContent();
            for (PrintContent.Item item : c.getItems()) {
                copy.addItem(item);
            }
            copy.setCopies(c.getCopies());
            copy.setCutEnabled(c.isCutEnabled());
            copy.setWrapFlags(c.isWrapEnabled(), c.isTrailingFeed());
            copy.setFullCut(c.isFullCut());
            copy.setIndent(c.getIndent());
            copy.setMargin(c.getMargin());
            copyProperties(c, copy);
            result.add(copy);
        }
        return result;
    }

    /** The content's properties (the number and name that failed-job records show) go along. */
    @SuppressWarnings("unchecked")
    private static void copyProperties(PrintContent from, PrintContent to) {
        try {
            java.lang.reflect.Field field = PrintContent.class.getDeclaredField("properties");
            field.setAccessible(true);
            for (java.util.Map.Entry<String, String> e : ((java.util.Map<String, String>) field.get(from)).entrySet()) {
                to.putProperty(e.getKey(), e.getValue());
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    protected static Set<String> types(String... ids) {
        return Collections.unmodifiableSet(new LinkedHashSet<>(java.util.Arrays.asList(ids)));
    }
}
