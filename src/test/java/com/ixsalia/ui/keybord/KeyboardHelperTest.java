/*
 * Builds a pad of four buttons in a LinearLayout, attaches the helper to an EditText and presses
 * keys. Each button types its own text, except the one tagged "delete", which removes the last
 * character.
 */
package com.ixsalia.ui.keybord;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Number dialogs: amounts are typed on the on-screen pad. */
@RunWith(RobolectricTestRunner.class)
public class KeyboardHelperTest {

    @Test
    public void padKeysTypeAnAmountAndDeleteRemovesTheLastDigit() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout pad = new LinearLayout(activity);
        Button one = key(activity, pad, "1");
        Button two = key(activity, pad, "2");
        Button dot = key(activity, pad, ".");
        Button delete = key(activity, pad, "←");
        delete.setTag("delete");
        EditText amount = new EditText(activity);
        // All keys are added to the pad before attach is called.
        KeyboardHelper.create(pad).attach(amount);

        one.performClick();
        two.performClick();
        dot.performClick();
        one.performClick();
        dot.performClick(); // a second point is ignored
        two.performClick();
        // The keys 1, 2, ., 1, ., 2 give 12.12 because the second point was dropped.
        assertEquals("12.12", amount.getText().toString());

        delete.performClick();
        assertEquals("12.1", amount.getText().toString());
    }

    private static Button key(Activity activity, LinearLayout pad, String text) {
        Button b = new Button(activity);
        b.setText(text);
        pad.addView(b);
        return b;
    }
}
