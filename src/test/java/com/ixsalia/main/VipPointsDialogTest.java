package com.ixsalia.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.ixsalia.db.AppConfiguration;
import com.ixsalia.diamond.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Paying with member points (nothing in the first commit opens this dialog): typed points become their
 * deduction by the shop's points ratio; a deduction over the member's limit is refused, one within it is handed on.
 */
@RunWith(RobolectricTestRunner.class)
public class VipPointsDialogTest {

    private double[] pointsAndDeduction;

    @Test
    public void pointsTurnIntoTheirDeductionWithinTheLimit() {
        AppConfiguration.getInstance().setPointsRatio(100);
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        VipPointsDialog dialog = new VipPointsDialog(screen, 1000, 8, 20);
        dialog.setListener((points, deduction) -> pointsAndDeduction = new double[]{points, deduction});
        dialog.show();
        EditText points = dialog.findViewById(R.id.et_vip_points);
        EditText deduction = dialog.findViewById(R.id.et_deduction_amount);

        points.setText("900");
        assertEquals(9.0, Double.parseDouble(deduction.getText().toString()), 0.001);
        dialog.findViewById(R.id.btn_save).performClick();
        assertNull(pointsAndDeduction);
        assertTrue(dialog.isShowing());

        points.setText("500");
        assertEquals(5.0, Double.parseDouble(deduction.getText().toString()), 0.001);
        dialog.findViewById(R.id.btn_save).performClick();
        assertEquals(500.0, pointsAndDeduction[0], 0.001);
        assertEquals(5.0, pointsAndDeduction[1], 0.001);
        assertFalse(dialog.isShowing());
    }
}
