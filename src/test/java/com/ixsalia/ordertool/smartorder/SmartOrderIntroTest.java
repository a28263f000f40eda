/*
 * Adds the smart order intro fragment to a bare activity and reads its title. The text must equal
 * the title format filled with the three ordering tools' names, and it must carry exactly one
 * foreground colour span, starting at offset 10.
 */
package com.ixsalia.ordertool.smartorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.ixsalia.diamond.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Self-order tools: the smart order intro names the three ordering tools and marks them. */
@RunWith(RobolectricTestRunner.class)
public class SmartOrderIntroTest {

    @Test
    public void introTitleNamesTheOrderingTools() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SmartOrderIntroFragment fragment = new SmartOrderIntroFragment();
        // commitNow attaches the fragment synchronously, so its view exists when the title is
        // looked up on the next line.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        TextView title = fragment.getView().findViewById(R.id.intro_title);
        String text = title.getText().toString();
        assertEquals(activity.getString(R.string.smart_order_of_intro_title,
                activity.getString(R.string.smart_order_of_meal_order),
                activity.getString(R.string.smart_order_of_table_order),
                activity.getString(R.string.smart_order_of_pad)), text);
        // The spans are read over the whole text, so any colour span added anywhere in the title
        // would change the count of one.
        ForegroundColorSpan[] marks = ((Spanned) title.getText()).getSpans(0, text.length(), ForegroundColorSpan.class);
        assertEquals(1, marks.length);
        assertEquals(10, ((Spanned) title.getText()).getSpanStart(marks[0]));
        assertTrue(text.contains(activity.getString(R.string.smart_order_of_pad)));
    }
}
