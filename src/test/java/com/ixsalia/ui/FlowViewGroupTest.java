package com.ixsalia.ui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The wrapping row layout: children added in code are measured and laid out in rows. */
@RunWith(RobolectricTestRunner.class)
public class FlowViewGroupTest {

    @Test
    public void aChildAddedInCodeWithoutParamsIsLaidOut() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        FlowViewGroup rows = new FlowViewGroup(screen);
        TextView label = new TextView(screen);
        label.setText("Tea");
        rows.addView(label);

        rows.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.AT_MOST));
        rows.layout(0, 0, rows.getMeasuredWidth(), rows.getMeasuredHeight());

        assertEquals(label.getMeasuredWidth(), rows.getMeasuredWidth());
        assertEquals(label.getMeasuredWidth(), label.getRight());
    }
}
