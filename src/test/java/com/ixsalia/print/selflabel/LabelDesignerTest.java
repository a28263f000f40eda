/*
 * Drives the label template screens through Robolectric: the template list, the designer opened
 * from it, and the dialogs the designer opens for text, size and rectangle items. Each dialog is
 * taken with ShadowDialog.getLatestDialog right after the click that opens it. Each test saves
 * through the title-bar save view and then reads the stored result with
 * TagTemplateStore.loadTemplates, expecting the saved template at index 0.
 */
package com.ixsalia.print.selflabel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixsalia.diamond.R;
import com.ixsalia.start.StartProgram;
import com.ixsalia.template.PrintTemplate;
import com.ixsalia.template.TagLabel;
import com.ixsalia.template.TagTemplateStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The label designer: the template list's new-template cell opens the designer; a text item
 * is added and the template saved; the list then shows the saved template.
 */
@RunWith(RobolectricTestRunner.class)
public class LabelDesignerTest {

    @Test
    public void aNewTemplateWithATextItemIsSavedAndListed() throws Exception {
        TagTemplateListActivity list = Robolectric.buildActivity(TagTemplateListActivity.class).setup().get();
        RecyclerView rows = list.findViewById(R.id.rv_temp_list);
        // Rows must be laid out before getChildAt and the child coordinates below can be used.
        StartProgram.waitForRows(rows);
        assertEquals(3, rows.getAdapter().getItemCount()); // the two built-in templates and the new-template cell
        // The third child is the new-template cell.
        View addNew = rows.getChildAt(2);
        long now = SystemClock.uptimeMillis();
        // getLeft and getTop are relative to the RecyclerView, so x and y are the cell's centre in
        // the coordinates the RecyclerView's touch handling expects.
        float x = addNew.getLeft() + addNew.getWidth() / 2f, y = addNew.getTop() + addNew.getHeight() / 2f;
        // A down and an up 50 ms apart at one point go through the list's touch handling as a tap.
        rows.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        rows.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Robolectric does not start the activity itself; the intent is captured and checked.
        Intent opened = shadowOf(list).getNextStartedActivity();
        assertEquals(NewTagTemplateEditActivity.class.getName(), opened.getComponent().getClassName());

        // The designer is built from the captured intent, so it gets the same extras the list
        // sent.
        ActivityController<NewTagTemplateEditActivity> designer = Robolectric.buildActivity(NewTagTemplateEditActivity.class, opened).setup();
        designer.get().findViewById(R.id.tvAddText).performClick();
        Dialog textDialog = ShadowDialog.getLatestDialog();
        ((EditText) textDialog.findViewById(R.id.tagItemContent)).setText("Fresh bread");
        textDialog.findViewById(R.id.btn_save).performClick();
        // The save view is looked up through the decor view, which covers the whole window.
        designer.get().getWindow().getDecorView().findViewById(R.id.title_right_save).performClick();
        assertTrue(designer.get().isFinishing());

        TagTemplateListActivity again = Robolectric.buildActivity(TagTemplateListActivity.class).setup().get();
        RecyclerView saved = again.findViewById(R.id.rv_temp_list);
        // Four items means the two built-in templates, the saved one and the new-template cell.
        // Loading may lag, so the test waits.
        StartProgram.waitFor(() -> saved.getAdapter().getItemCount() == 4);
        StartProgram.waitForRows(saved);
        TextView name = saved.getChildAt(0).findViewById(R.id.tv_template_name);
        // A template saved with no size set shows the 40*30 size in its name.
        assertEquals("Custom template(40*30)", name.getText().toString());
        // The text item is the template's first label.
        TagLabel text = new TagTemplateStore(again).loadTemplates().get(0).template.labelList.get(0);
        assertEquals("TEXT", text.itemsType);
        assertEquals("Fresh bread", text.content);
    }

    /** Label size: the designer's size row asks for the size; a size out of range is refused, and the new one is saved with the template. */
    @Test
    public void theLabelSizeIsEditedAndSaved() throws Exception {
        // An intent with no extras opens a fresh template.
        NewTagTemplateEditActivity designer = Robolectric.buildActivity(NewTagTemplateEditActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NewTagTemplateEditActivity.class)).setup().get();
        designer.findViewById(R.id.tagTemplateSizeEdit).performClick();
        Dialog size = ShadowDialog.getLatestDialog();
        ((EditText) size.findViewById(R.id.templateWidth)).setText("60");
        ((EditText) size.findViewById(R.id.templateHeight)).setText("250");
        size.findViewById(R.id.btn_save).performClick();
        // A height of 250 is refused, so the dialog stays open.
        assertTrue(size.isShowing());

        ((EditText) size.findViewById(R.id.templateHeight)).setText("40");
        size.findViewById(R.id.btn_save).performClick();
        // With the height set to 40, the size row shows 60 X 40.
        assertEquals("60 X 40", ((TextView) designer.findViewById(R.id.templateSizeWidth)).getText().toString());
        designer.getWindow().getDecorView().findViewById(R.id.title_right_save).performClick();
        PrintTemplate saved = new TagTemplateStore(designer).loadTemplates().get(0).template;
        assertEquals(60, saved.sizeWidth);
        assertEquals(40, saved.sizeHigh);
    }

    /** Shapes: the designer's rectangle asks for its line width; the rectangle is saved with the width picked. */
    @Test
    public void aRectangleIsAddedWithItsLineWidth() throws Exception {
        NewTagTemplateEditActivity designer = Robolectric.buildActivity(NewTagTemplateEditActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NewTagTemplateEditActivity.class)).setup().get();
        designer.findViewById(R.id.tvAddRect).performClick();
        Dialog element = ShadowDialog.getLatestDialog();
        ((Spinner) element.findViewById(R.id.spLineWidth)).setSelection(2);
        // Idling lets the spinner's selection handling run before save reads it.
        ShadowLooper.idleMainLooper();
        element.findViewById(R.id.btn_save).performClick();
        designer.getWindow().getDecorView().findViewById(R.id.title_right_save).performClick();

        TagLabel rectangle = new TagTemplateStore(designer).loadTemplates().get(0).template.labelList.get(0);
        assertEquals("RECTANGLE", rectangle.itemsType);
        // Line width index 2 is stored as 3 in fontHeight.
        assertEquals(3f, rectangle.fontHeight, 0.001f);
    }
}
