/*
 * Ties one printer to its usage selections, one per print destination, so a single printer can
 * serve several destinations. Selections are kept in a map keyed by destination that keeps
 * insertion order, and that order decides which usage answers first in the print type lookups.
 * equals and hashCode compare both the printer and the whole map, and the copy constructor
 * duplicates the selections but keeps the same printer object.
 */
package com.ixsalia.print;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixsalia.print.config.UsageSelections;
import com.ixsalia.print.model.PrinterConfig;
import com.ixsalia.print.printtype.PrintTypeSelection;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * 带用义的打印机配置，一个打印机可以有多个用处。比如一个usb打印机后厨口、总单打印都使用。
 *
 */
public final class PrinterUsageConfig implements Serializable {
    private static final long serialVersionUID = 1L;

    @NonNull
    private PrinterConfig printer;

    /**
     * Adding a second selection for a destination replaces the first but keeps the destination's
     * original position in the iteration order.
     */
    private final Map<PrintDestination, UsageSelections> usageSelections = new LinkedHashMap<>();

    public PrinterUsageConfig(@NonNull PrinterConfig printer, UsageSelections usageSelection) {
        // Wraps the single selection in a collection and delegates to the collection constructor.
        this (printer, Collections.singleton (usageSelection));
    }

    public PrinterUsageConfig(@NonNull PrinterConfig printer, Collection<UsageSelections> usageSelections) {
        this.printer = printer;

        for (UsageSelections selection : usageSelections) {
            // Duplicate destinations in the input leave only the last selection for each.
            this.usageSelections.put (selection.getUsage (), selection);
        }
    }

    @Override
    public boolean equals (Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PrinterUsageConfig that = (PrinterUsageConfig) o;

        // Assumes printer is non-null, as its annotation requires.
        if (!printer.equals(that.printer)) return false;
        if (!usageSelections.equals(that.usageSelections)) return false;

        return true;
    }

    public PrinterConfig getPrinter() {
        return printer;
    }
    public void setPrinter (PrinterConfig printer) {
        this.printer = printer;
    }
    public Set<PrintDestination> getUsages () {
        // The returned set is a read-only live view, so it reflects later puts and removals.
        return Collections.unmodifiableSet(usageSelections.keySet ());
    }
    public int getUsageCount() {
        return usageSelections.size ();
    }
    public boolean hasUsage (PrintDestination usage) {
        return usageSelections.containsKey(usage);
    }
    public void putUsageSelection (UsageSelections usageSelection) {
        usageSelections.put (usageSelection.getUsage (), usageSelection);
    }

    public boolean removeUsageSelection (PrintDestination usage) {
        // Returns true only when a selection for that destination existed.
        return usageSelections.remove(usage) != null;
    }
    public void removeAllUsages () {
        usageSelections.clear ();
    }
    public UsageSelections getUsageSelection (PrintDestination usage) {
        return usageSelections.get (usage);
    }
    public Collection<UsageSelections> getUsageSelections () {
        return Collections.unmodifiableCollection(usageSelections.values ());
    }
    public void putUsageSelections (Collection<UsageSelections> usageSelections) {
        for (UsageSelections usageSelection : usageSelections) {
            this.putUsageSelection (usageSelection);
        }
    }

    @Override
    public int hashCode() {
        int result = printer.hashCode();
        // Combines the same two fields that equals compares, so equal configs hash alike.
        result = 31 * result + usageSelections.hashCode();
        return result;
    }

    @Nullable
    public PrintTypeSelection getPrintTypeSelection (String printTypeId) {
        Collection<UsageSelections> selections = getUsageSelections ();
        for (UsageSelections selection : selections) {
            PrintTypeSelection typeSelection = selection.getTypeSelection (printTypeId);
            if (typeSelection != null) {
                return typeSelection;
            }
        }
        return null;
    }

    public Collection<PrintTypeSelection> getOrderSelections () {
        // Builds a new list on each call by joining every usage's type selections in usage order;
        // duplicates are kept.
        ArrayList<PrintTypeSelection> selections = new ArrayList<> ();
        Collection<UsageSelections> usageSelections = getUsageSelections ();
        for (UsageSelections usageSelection : usageSelections) {
            selections.addAll (usageSelection.getTypeSelection ());
        }
        return selections;
    }
    /**
     * copy ctor
     */
    public PrinterUsageConfig (PrinterUsageConfig config) {
        printer = config.getPrinter ();

        for (UsageSelections selection : config.usageSelections.values ()) {
            // Each selection goes through UsageSelections.copy, while the PrinterConfig reference
            // is shared with the source.
            usageSelections.put (selection.getUsage (), UsageSelections.copy (selection));
        }
    }
}
