/*
 * Drives the cost price mode screen under Robolectric. The stored mode is set before the screen is
 * built, so it opens with the fixed checkbox ticked. A tap on the average row moves the tick, and
 * save() must then store the new mode and finish the screen.
 */
package com.ixsalia.pos.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixsalia.db.LQKConfiguration;
import com.ixsalia.diamond.R;
import com.ixsalia.ui.layout.CheckBoxLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Settings job: the cost price mode picked on its screen is the one stored when the choice is saved. */
@RunWith(RobolectricTestRunner.class)
public class CostPriceModeActivityTest {

    @Test
    public void theAverageCostPickedOnTheScreenIsStored() {
        // Mode 0 is stored before the activity is built, so the first assertion sees the fixed box
        // ticked.
        LQKConfiguration.getInstance().setCostPriceMode(0);
        CostPriceModeActivity screen = Robolectric.buildActivity(CostPriceModeActivity.class).setup().get();
        CheckBoxLayout fixed = screen.findViewById(R.id.fix_cost_price_checkbox);
        CheckBoxLayout average = screen.findViewById(R.id.average_cost_price_checkbox);
        assertTrue(fixed.isChecked());

        // The click goes to the layout's rl_root child, not to the CheckBoxLayout itself. The two
        // boxes are exclusive, so ticking average clears fixed.
        average.findViewById(R.id.rl_root).performClick();
        assertTrue(average.isChecked());
        assertEquals(false, fixed.isChecked());

        screen.save();
        // With average picked and saved, the stored mode goes from 0 to 3.
        assertEquals(3, LQKConfiguration.getInstance().getCostPriceMode());
        assertTrue(screen.isFinishing());
    }
}
