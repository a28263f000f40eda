/*
 * Holds what one printer prints for one usage: print type selections keyed by print type id in
 * insertion order, with subclasses adding the id lists that the printer leaves out. Lists passed
 * in are copied, getters return copies, and copy builds new PrintTypeSelection objects, so a copy
 * can be edited without touching the original. equals and hashCode cover the usage, the selections
 * and every ignore list, so an edited copy compared with its original shows whether anything
 * changed.
 */
package com.ixsalia.print.config;

import com.ixsalia.print.PrintDestination;
import com.ixsalia.print.printtype.PrintTypeSelection;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * What a printer prints for one usage: the chosen print types with their copies. Kitchen and
 * label printers also keep the ids they leave out (product types; kitchen: orders and table areas).
 */
public class UsageSelections implements Serializable {
    /**
     * A fixed serialVersionUID keeps stored objects readable for as long as the fields stay
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    private final PrintDestination usage;
    /**
     * Keyed by printTypeId, so a later selection with the same id replaces the earlier one but
     * keeps its place: ids "1", "2", "1" give two entries, with the second "1" first.
     */
    private final Map<String, PrintTypeSelection> typeSelections = new LinkedHashMap<>();

    public UsageSelections(PrintDestination usage, Collection<PrintTypeSelection> selections) {
        this.usage = usage;
        for (PrintTypeSelection s : selections) {
            typeSelections.put(s.printTypeId, s);
        }
    }

    public PrintDestination getUsage() {
        return usage;
    }

    public Collection<PrintTypeSelection> getTypeSelection() {
        // Each call returns a new list, in insertion order.
        return new ArrayList<>(typeSelections.values());
    }

    public PrintTypeSelection getTypeSelection(String printTypeId) {
        return typeSelections.get(printTypeId);
    }

    /** A deep copy: the type selections are new objects, so the copy can be edited alone. */
    public static UsageSelections copy(UsageSelections s) {
        List<PrintTypeSelection> selections = new ArrayList<>();
        for (PrintTypeSelection t : s.typeSelections.values()) {
            selections.add(new PrintTypeSelection(t.printTypeId, t.copies));
        }
        // A kitchen selection is checked before a tag selection; neither extends the other, so
        // either order gives the same result.
        if (s instanceof KitchenUsageSelection) {
            KitchenUsageSelection k = (KitchenUsageSelection) s;
            // The ignore lists are copied again by the constructor, so the copy shares no list
            // with the original.
            return new KitchenUsageSelection(selections, k.getProductTypeIgnoreList(), k.orderIgnoreList, k.openTableAreaIgnoreList);
        }
        if (s instanceof TagUsageSelection) {
            return new TagUsageSelection(selections, ((TagUsageSelection) s).getProductTypeIgnoreList());
        }
        return new UsageSelections(s.usage, selections);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing classes keeps tag, kitchen and base selections from ever being equal to one
        // another, and it also makes the casts in the subclasses' equals hold.
        if (o == null || getClass() != o.getClass()) return false;
        UsageSelections that = (UsageSelections) o;
        // The enum usage is compared by identity. Map equality ignores order and relies on
        // PrintTypeSelection's equals.
        return usage == that.usage && typeSelections.equals(that.typeSelections);
    }

    @Override
    public int hashCode() {
        // Combines the same fields that equals compares, so equal selections hash alike.
        return 31 * usage.hashCode() + typeSelections.hashCode();
    }

    /** A usage whose printer leaves out some product types. */
    public static class ProductTypeIgnoreSelection extends UsageSelections {
        private final ArrayList<Long> productTypeIgnoreList;

        ProductTypeIgnoreSelection(PrintDestination usage, Collection<PrintTypeSelection> selections, List<Long> productTypeIgnoreList) {
            super(usage, selections);
            this.productTypeIgnoreList = new ArrayList<>(productTypeIgnoreList);
        }

        public List<Long> getProductTypeIgnoreList() {
            return new ArrayList<>(productTypeIgnoreList);
        }

        @Override
        public boolean equals(Object o) {
            // The cast runs only after super.equals has confirmed that both objects are of the
            // same class.
            return super.equals(o) && productTypeIgnoreList.equals(((ProductTypeIgnoreSelection) o).productTypeIgnoreList);
        }

        @Override
        public int hashCode() {
            return 31 * super.hashCode() + productTypeIgnoreList.hashCode();
        }
    }

    public static class TagUsageSelection extends ProductTypeIgnoreSelection {
        public TagUsageSelection(Collection<PrintTypeSelection> selections, List<Long> productTypeIgnoreList) {
            super(PrintDestination.TAG, selections, productTypeIgnoreList);
        }
    }

    public static class KitchenUsageSelection extends ProductTypeIgnoreSelection {
        private final ArrayList<Long> orderIgnoreList;
        private final ArrayList<Long> openTableAreaIgnoreList;

        public KitchenUsageSelection(Collection<PrintTypeSelection> selections, List<Long> productTypeIgnoreList,
                                     List<Long> orderIgnoreList, List<Long> openTableAreaIgnoreList) {
            super(PrintDestination.KITCHEN, selections, productTypeIgnoreList);
            this.orderIgnoreList = new ArrayList<>(orderIgnoreList);
            this.openTableAreaIgnoreList = new ArrayList<>(openTableAreaIgnoreList);
        }

        public List<Long> getOrderIgnoreList() {
            return new ArrayList<>(orderIgnoreList);
        }

        public List<Long> getOpenTableAreaIgnoreList() {
            return new ArrayList<>(openTableAreaIgnoreList);
        }

        @Override
        public boolean equals(Object o) {
            // Both kitchen ignore lists must match in the same order, since ArrayList equality
            // compares element by element.
            return super.equals(o) && orderIgnoreList.equals(((KitchenUsageSelection) o).orderIgnoreList)
                    && openTableAreaIgnoreList.equals(((KitchenUsageSelection) o).openTableAreaIgnoreList);
        }

        @Override
        public int hashCode() {
            return 31 * (31 * super.hashCode() + orderIgnoreList.hashCode()) + openTableAreaIgnoreList.hashCode();
        }
    }
}
