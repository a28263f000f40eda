/*
 * Opens the gap settings screen with a PaperLayout passed under the extra gapType, switches the
 * paper type spinner, edits the gap height and saves through the title bar. The result intent
 * returns the edited PaperLayout under the same key. The mark position row is hidden for paper
 * type 0 and shown once the spinner is at index 2.
 */
package com.ixsalia.print.selflabel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.ixsalia.diamond.R;
import com.ixsalia.template.PaperLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Paper gap: the label designer's gap screen turns to black-mark paper, shows the mark position row, and hands the edited layout back on save. */
@RunWith(RobolectricTestRunner.class)
public class TagLabelGapSettingTest {

    @Test
    public void blackMarkPaperIsHandedBackOnSave() {
        // Starts with paper type 0 and a gap height of 2.
        Intent opened = new Intent(RuntimeEnvironment.getApplication(), TagLabelGapSettingActivity.class)
                .putExtra("gapType", new PaperLayout.Builder().setPaperType(0).setGapHeight(2).build());
        TagLabelGapSettingActivity screen = Robolectric.buildActivity(TagLabelGapSettingActivity.class, opened).setup().get();
        assertEquals(View.GONE, screen.findViewById(R.id.rlTemplateGapBLinePosition).getVisibility());

        ((Spinner) screen.findViewById(R.id.spTagGapType)).setSelection(2);
        // Idling runs the spinner's selection handling, which shows the mark position row.
        ShadowLooper.idleMainLooper();
        ((EditText) screen.findViewById(R.id.templateGapHeight)).setText("4");
        assertEquals(View.VISIBLE, screen.findViewById(R.id.rlTemplateGapBLinePosition).getVisibility());

        screen.findViewById(com.ixsalia.db.R.id.title_right_text).performClick();
        // Saving sets RESULT_OK along with the result intent.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        PaperLayout saved = (PaperLayout) shadowOf(screen).getResultIntent().getSerializableExtra("gapType");
        // Spinner index 2 comes back as paperType 2, and the typed 4 as gapHeight.
        assertEquals(2, saved.paperType);
        assertEquals(4, saved.gapHeight);
    }
}
