package com.ixsalia.print;

import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.ixsalia.diamond.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The print debug preview shows its sample rows laid out in the printer's columns (a cell wider than its column goes on a line of its own). */
@RunWith(RobolectricTestRunner.class)
public class PrintDebugPreviewTest {

    @Test
    public void sampleRowsAreShownInTheirColumns() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        PrintDebugPreviewFragment preview = new PrintDebugPreviewFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, preview).commitNow();

        String text = ((TextView) preview.getView().findViewById(R.id.tv_preview)).getText().toString();
        assertTrue(text, text.contains("123456\n   123456   \n123456\n   123456   123456"));
    }
}
