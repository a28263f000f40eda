/*
 * Drives FlowViewGroup's measure and layout by hand, with no window, and checks the sizes and
 * positions that result. Most tests take three children from
 * FlowParentRadioGroupTest.addThreeItems, and the expected numbers fit items 100 wide and 40 high.
 * In 250 px two of them fit on a row, so the third wraps to a row 40 lower.
 */
package com.ixsalia.ui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The wrapping row layout: its children are measured and laid out in rows. */
@RunWith(RobolectricTestRunner.class)
public class FlowViewGroupTest {

    @Test
    public void aChildAddedInCodeWithoutParamsIsLaidOut() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        FlowViewGroup rows = new FlowViewGroup(screen);
        TextView label = new TextView(screen);
        label.setText("Tea");
        // The label is added with no layout params, so this test covers a child that never had
        // params of its own.
        rows.addView(label);

        rows.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.AT_MOST));
        rows.layout(0, 0, rows.getMeasuredWidth(), rows.getMeasuredHeight());

        // AT_MOST lets the group shrink to its content, so the group is as wide as the label and
        // the label starts at x 0.
        assertEquals(label.getMeasuredWidth(), rows.getMeasuredWidth());
        assertEquals(label.getMeasuredWidth(), label.getRight());
    }

    @Test
    public void aHiddenChildTakesNoRoom() {
        FlowViewGroup rows = new FlowViewGroup(RuntimeEnvironment.getApplication());
        View[] items = FlowParentRadioGroupTest.addThreeItems(rows);
        // A GONE item takes no room: the other two need 100 + 100 = 200 of the 250, which is one
        // row 40 high.
        items[1].setVisibility(View.GONE);
        rows.measure(View.MeasureSpec.makeMeasureSpec(250, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.AT_MOST));

        assertEquals(200, rows.getMeasuredWidth());
        assertEquals(40, rows.getMeasuredHeight());
    }

    @Test
    public void withExactWidthAndHeightTheChildrenAreLaidOutAtTheirSize() {
        FlowViewGroup rows = new FlowViewGroup(RuntimeEnvironment.getApplication());
        View[] items = FlowParentRadioGroupTest.addThreeItems(rows);
        // The third item cannot sit beside the first two (300 > 250), so it starts the second row
        // at top 40.
        rows.measure(View.MeasureSpec.makeMeasureSpec(250, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, rows.getMeasuredWidth(), rows.getMeasuredHeight());

        assertEquals(100, items[0].getWidth());
        assertEquals(40, items[2].getHeight());
        assertEquals(40, items[2].getTop());
    }

    @Test
    public void paddingIsKeptInTheRowsAndTheSize() {
        FlowViewGroup rows = new FlowViewGroup(RuntimeEnvironment.getApplication());
        View[] items = FlowParentRadioGroupTest.addThreeItems(rows);
        // Width is 200 + 10 + 10 = 220 and height is two 40 px rows plus 20 = 100; the third item
        // ends at 10 + 40 + 40 = 90.
        rows.setPadding(10, 10, 10, 10);
        rows.measure(View.MeasureSpec.makeMeasureSpec(250, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.AT_MOST));
        rows.layout(0, 0, rows.getMeasuredWidth(), rows.getMeasuredHeight());

        assertEquals(220, rows.getMeasuredWidth());
        assertEquals(100, rows.getMeasuredHeight());
        assertEquals(10, items[1].getTop());
        assertEquals(90, items[2].getBottom());
    }

    @Test
    public void anExactWidthIsKeptAndAnAtMostHeightLimitsTheSize() {
        FlowViewGroup rows = new FlowViewGroup(RuntimeEnvironment.getApplication());
        FlowParentRadioGroupTest.addThreeItems(rows);
        // The EXACTLY width stays 250 although the rows use only 200, while the 80 px of two rows
        // is cut to the AT_MOST limit of 60.
        rows.measure(View.MeasureSpec.makeMeasureSpec(250, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.AT_MOST));

        assertEquals(250, rows.getMeasuredWidth());
        assertEquals(60, rows.getMeasuredHeight());
    }
}
