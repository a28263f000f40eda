/*
 * Puts each usage settings layout into a plain Activity and binds its form class with
 * android.R.id.content as the root id. It then checks that the views reached through the form's
 * fields are the ones inside the expected rows. The helper showing sets the layout, and inside
 * walks a view's parents to tell whether it sits under a binder's root view. A binder that picked
 * up an id from the wrong row would fail either the assertSame on the row's parent or the inside
 * check.
 */
package com.ixsalia.print.usage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.ixsalia.diamond.R;
import com.ixsalia.print.usage.kitchen.KitchenPrintLayout;
import com.ixsalia.print.usage.tag.TagPrintView;
import com.ixsalia.print.usage.templatetag.PrintTagLayout;
import com.ixsalia.ui.container.ViewBinder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The usage settings forms' binders (kitchen, tag, label template), bound as their screens bind them (under the content
 * root): each row binds the views of its own row, inside the settings pane, not the same ids of another row.
 */
@RunWith(RobolectricTestRunner.class)
public class UsageFormBindersTest {

    /**
     * Builds a bare Activity and swaps in the layout, so each form is bound without the screen
     * that normally hosts it.
     */
    private static Activity showing(int layout) {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        screen.setContentView(layout);
        return screen;
    }

    private static boolean inside(ViewBinder<?> pane, View view) {
        // Climbs from the view through getParent while the parent is a View. It stops with false
        // at the first parent that is not a View.
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v == pane.getView()) return true;
        }
        return false;
    }

    @Test
    public void kitchenFormRowsBindTheirOwnViews() {
        Activity screen = showing(R.layout.kitchen_print_settings);
        KitchenPrintLayout form = new KitchenPrintLayout(android.R.id.content);
        // The form is given the view found by its own layout id, here the content root, so
        // bindViews searches the whole inflated layout.
        form.bindViews(screen.findViewById(form.getLayoutId()));

        // Writing through the form and reading back through the footer row's own EditText proves
        // they are the same view.
        form.settings.footerField.editText.getView().setText("Thank you");
        assertEquals("Thank you", ((android.widget.EditText) screen.findViewById(R.id.layout_footer)
                .findViewById(com.ixsalia.db.R.id.item_layout_et_right)).getText().toString());
        // A view with the same id in a different row would have a different parent, so assertSame
        // on the parent pins down the row.
        assertSame(screen.findViewById(R.id.layout_print_order), form.settings.printOrderField.rightText.getView().getParent());
        assertTrue(inside(form.settings, form.settings.testPrintButton.getView()));
        assertTrue(inside(form.preview, form.preview.previewText.getView()));
    }

    @Test
    public void tagFormRowsBindTheirOwnViews() {
        Activity screen = showing(R.layout.tag_print_settings);
        TagPrintView form = new TagPrintView(android.R.id.content);
        form.bindViews(screen.findViewById(form.getLayoutId()));

        // Each assertSame ties a field to the row layout that must directly contain it: header,
        // footer and price.
        assertSame(screen.findViewById(R.id.layout_header), form.settingsLayout.headerLayout.editText.getView().getParent());
        assertSame(screen.findViewById(R.id.layout_footer), form.settingsLayout.footerLayout.editText.getView().getParent());
        assertSame(screen.findViewById(R.id.layout_price), form.settingsLayout.priceLayout.toggleButton.getView().getParent());
        assertTrue(inside(form.previewLayout, form.previewLayout.previewText.getView()));
    }

    @Test
    public void labelFormBindsItsLabelPreview() {
        Activity screen = showing(R.layout.print_tag_settings);
        PrintTagLayout form = new PrintTagLayout(android.R.id.content);
        form.bindViews(screen.findViewById(form.getLayoutId()));

        assertTrue(inside(form.preview, form.preview.labelView.getView()));
        // The template text and the time toggle must sit directly inside their own row layouts.
        assertSame(screen.findViewById(R.id.layout_template), form.settings.template.centerText.getView().getParent());
        assertSame(screen.findViewById(R.id.layout_time), form.settings.time.toggleButton.getView().getParent());
        assertTrue(inside(form.settings, form.settings.testPrintButton.getView()));
    }
}
