/*
 * Checks FlowParentRadioGroup's row layout when a child becomes GONE between two layouts. The
 * group is 250 px wide with three 100 x 40 children, so two fit in the first row and the third
 * wraps. Once the middle child is hidden, the third moves up next to the first at left 100, and
 * the group shrinks to a single 40 px row.
 */
package com.ixsalia.ui;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The wrapping radio group: its children are laid out in rows. */
@RunWith(RobolectricTestRunner.class)
public class FlowParentRadioGroupTest {

    @Test
    public void aChildHiddenAfterMeasuringLeavesNoGap() {
        FlowParentRadioGroup group = new FlowParentRadioGroup(RuntimeEnvironment.getApplication());
        View[] items = addThreeItems(group);
        measureAndLayout(group);
        items[1].setVisibility(View.GONE);
        // Measuring again after hiding the child is the step that must drop its gap; a stale
        // layout would leave the third child on row two.
        measureAndLayout(group);

        assertEquals(40, group.getMeasuredHeight());
        assertEquals(100, items[2].getLeft());
        assertEquals(0, items[2].getTop());
    }

    /** Three 100 x 40 children, added with plain params. */
    static View[] addThreeItems(ViewGroup group) {
        View[] items = new View[3];
        for (int i = 0; i < items.length; i++) {
            items[i] = new View(RuntimeEnvironment.getApplication());
            group.addView(items[i], new ViewGroup.LayoutParams(100, 40));
        }
        return items;
    }

    /**
     * The width is exactly 250 while the height may be up to 500, so the measured height comes
     * from the number of rows.
     */
    static void measureAndLayout(ViewGroup group) {
        group.measure(View.MeasureSpec.makeMeasureSpec(250, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.AT_MOST));
        group.layout(0, 0, group.getMeasuredWidth(), group.getMeasuredHeight());
    }
}
