package com.ixsalia.pos.industry.weiorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.ixsalia.diamond.R;
import com.ixsalia.takeaway.ConcretePosMainTakeOut;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Takeaway guide: its WeChat row opens the WeChat shop settings; with the WeChat shop on (the stored binding says
 * so) its bottom button enters the takeaway screen and closes the guide.
 */
@RunWith(RobolectricTestRunner.class)
public class TakeOutGuideActivityTest {

    @Test
    public void theWechatRowOpensItsSettingsAndTheButtonEntersTakeaway() {
        TakeOutGuideActivity guide = Robolectric.buildActivity(TakeOutGuideActivity.class).setup().get();

        guide.findViewById(R.id.layout_wechat).performClick();
        assertEquals(WeshopSettingsActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());

        TextView start = guide.findViewById(R.id.tv_start);
        assertEquals(guide.getString(R.string.takeout_start), start.getText().toString());
        start.performClick();
        assertEquals(ConcretePosMainTakeOut.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        assertTrue(guide.isFinishing());
    }
}
