package com.ixsalia.newopentable.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.ixsalia.db.LQKConfiguration;
import com.ixsalia.newopentable.table.TableListActivity;
import com.ixsalia.opentable.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Box-seat settings (H): the function row switches box seats on and off, the number row opens table management. */
@RunWith(RobolectricTestRunner.class)
public class BoxSeatManagerFragmentTest {

    @Test
    public void switchesBoxSeatsAndOpensTableManagement() {
        LQKConfiguration.getInstance().setBoxSeatEnabled(false);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        BoxSeatManagerFragment fragment = new BoxSeatManagerFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        View root = fragment.requireView();
        View check = root.findViewById(R.id.box_seat_function_check);
        assertFalse(check.isSelected());

        root.findViewById(R.id.ll_box_seat_function).performClick();
        assertTrue(check.isSelected());
        assertTrue(LQKConfiguration.getInstance().isBoxSeatEnabled());

        root.findViewById(R.id.ll_box_seat_function).performClick();
        assertFalse(LQKConfiguration.getInstance().isBoxSeatEnabled());

        root.findViewById(R.id.ll_box_seat_number).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(TableListActivity.class.getName(), started.getComponent().getClassName());
    }
}
