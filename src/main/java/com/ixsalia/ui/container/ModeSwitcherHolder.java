/*
 * Binds a ViewSwitcher that holds two button groups, one for editing and one for a new entry, each
 * a nested binder. bindViews on the switcher finds each group by id and then binds that group's
 * buttons inside it, so each button id is searched only within its own group.
 */
package com.ixsalia.ui.container;

import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ViewSwitcher;

import com.ixsalia.infrastructure.R;

public class ModeSwitcherHolder extends ViewBinder<ViewSwitcher> {
    public EditModeButtons editModeButtons = new EditModeButtons(R.id.layout_mode_edit);
    public NewModeButtons newModeButtons = new NewModeButtons(R.id.layout_mode_new);

    public ModeSwitcherHolder(int layoutId) {
        super(layoutId);
    }

    public static class NewModeButtons extends ViewBinder<LinearLayout> {
        public ViewBinder<Button> savePrintButton = new ViewBinder<>(R.id.btn_save_print);

        public NewModeButtons(int layoutId) {
            super(layoutId);
        }
    }

    public static class EditModeButtons extends ViewBinder<LinearLayout> {
        public ViewBinder<Button> deleteButton = new ViewBinder<>(R.id.btn_delete);
        public ViewBinder<Button> testPrintButton = new ViewBinder<>(R.id.btn_test_print);

        public EditModeButtons(int layoutId) {
            super(layoutId);
        }
    }
}
