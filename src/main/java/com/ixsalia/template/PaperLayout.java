/*
 * A serializable description of how labels sit on the roll, compared by value. The Builder fills a
 * private PaperLayout, and build() hands out a fresh copy each time, so further setter calls on
 * the same builder never change a layout already built; toBuilder starts a builder from an
 * existing layout's three values.
 */
package com.ixsalia.template;

import java.io.Serializable;

/**
 * How labels sit on the roll: paperType 0 gap labels (gapHeight mm of gap), 1 continuous paper,
 * 2 black-mark paper (gapHeight mm mark; gapLinePotion 0 mark below, 1 above the label).
 */
public class PaperLayout implements Serializable {
    private static final long serialVersionUID = 1L;

    public int paperType;
    public int gapHeight;
    public int gapLinePotion;

    /**
     * Copies all three fields, so changing one setter and calling build() gives a new layout and
     * leaves the given one as it was.
     */
    public static Builder toBuilder(PaperLayout layout) {
        return new Builder().setPaperType(layout.paperType).setGapHeight(layout.gapHeight).setGapLinePotion(layout.gapLinePotion);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof PaperLayout)) return false;
        PaperLayout that = (PaperLayout) o;
        return paperType == that.paperType && gapHeight == that.gapHeight && gapLinePotion == that.gapLinePotion;
    }

    @Override
    public int hashCode() {
        // Mixes the same three fields that equals compares, so equal layouts hash alike; for
        // example type 2, gap 3, position 1 gives (2*31+3)*31+1 = 2016.
        return (paperType * 31 + gapHeight) * 31 + gapLinePotion;
    }

    public static class Builder {
        private final PaperLayout layout = new PaperLayout();

        public Builder setPaperType(int paperType) {
            layout.paperType = paperType;
            return this;
        }

        public Builder setGapHeight(int gapHeight) {
            layout.gapHeight = gapHeight;
            return this;
        }

        public Builder setGapLinePotion(int gapLinePotion) {
            layout.gapLinePotion = gapLinePotion;
            return this;
        }

        public PaperLayout build() {
            // A new instance per call keeps the builder reusable: layouts built earlier don't
            // share state with it.
            PaperLayout copy = new PaperLayout();
            copy.paperType = layout.paperType;
            copy.gapHeight = layout.gapHeight;
            copy.gapLinePotion = layout.gapLinePotion;
            return copy;
        }
    }
}
