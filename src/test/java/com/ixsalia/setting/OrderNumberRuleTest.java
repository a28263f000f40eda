/*
 * Works the order number rule screens end to end. The launcher lists one row per business type and
 * opens the rule editor for a row, the editor saves through its title bar help button, and the
 * result is read back from the order number table with OrderNoDao. Generation is driven through
 * the launcher's context menu with a fake menu item. A third test sets the stored counter directly
 * through OrderNumberMaker to check that a serial too long to parse leaves it unchanged.
 */
package com.ixsalia.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixsalia.diamond.R;
import com.ixsalia.milestone.OrderNoDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

/** Order number rules: the list of business types' rules; a type's rule is edited and stored. */
@RunWith(RobolectricTestRunner.class)
public class OrderNumberRuleTest {

    @Test
    public void aBusinessTypesRuleIsEditedAndStored() {
        OrderNumberLauncherActivity rules = Robolectric.buildActivity(OrderNumberLauncherActivity.class).setup().get();
        ListView list = rules.findViewById(R.id.ordernummakelistview);
        // Four business types are listed, and the first one passes the type code 100001 to the
        // editor as an extra.
        assertEquals(4, list.getAdapter().getCount());
        list.performItemClick(null, 0, list.getAdapter().getItemId(0));
        Intent next = shadowOf(rules).getNextStartedActivity();
        assertEquals(SetMakeOrderNumRuleActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("100001", next.getStringExtra("sBusinessType"));

        SetMakeOrderNumRuleActivity rule = Robolectric.buildActivity(SetMakeOrderNumRuleActivity.class, next).setup().get();
        ((EditText) rule.findViewById(R.id.ordernummakesetting_name_short)).setText("A");
        ((EditText) rule.findViewById(R.id.ordernummakesetting_num_edittext)).setText("7");
        ((CheckBox) rule.findViewById(R.id.ordernummakercheckbox)).setChecked(true);
        // The save action uses the title bar's help button id, which comes from another module's
        // resources.
        rule.findViewById(com.ixsalia.eleme.R.id.ui_titlebar_help_btn).performClick();
        assertTrue(rule.isFinishing());

        // The launcher activity only serves as the Context for the DAO.
        Cursor stored = new OrderNoDao(rules).queryByBusinessType("100001");
        assertTrue(stored.moveToFirst());
        assertEquals("A", stored.getString(stored.getColumnIndex("sPersonNameShort")));
        assertEquals(7, stored.getLong(stored.getColumnIndex("nNumber")));
        assertEquals("Y", stored.getString(stored.getColumnIndex("sIsActive")));
        // Closing the cursor releases the database resources it holds.
        stored.close();
    }

    @Test
    public void eachGeneratedNumberFollowsTheOneBefore() {
        OrderNumberLauncherActivity rules = Robolectric.buildActivity(OrderNumberLauncherActivity.class).setup().get();
        ListView list = rules.findViewById(R.id.ordernummakelistview);
        // getMenuInfo is overridden to report row 0 of the list, as a long press on that row
        // would.
        MenuItem generate = new RoboMenuItem(110000) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(list, 0, 0);
            }
        };
        TextView shown = rules.findViewById(R.id.order_num_text);
        rules.onContextItemSelected(generate);
        String first = shown.getText().toString();
        // Two generations in a row must differ only in the last character: a number ending in 1 is
        // followed by the same prefix ending in 2, so the counter moves up by one per call.
        assertTrue(first.endsWith("1"));
        rules.onContextItemSelected(generate);
        assertEquals(first.substring(0, first.length() - 1) + "2", shown.getText().toString());
    }

    @Test
    public void aSerialTooLongForANumberKeepsTheCount() {
        Intent edit = new Intent().putExtra("sBusinessType", "100001");
        SetMakeOrderNumRuleActivity rule = Robolectric.buildActivity(SetMakeOrderNumRuleActivity.class, edit).setup().get();
        // The counter is set to 5 first, so the check shows that the failed save did not overwrite
        // it.
        OrderNumberMaker.setCurrentNumber(rule, "100001", 5);
        ((EditText) rule.findViewById(R.id.ordernummakesetting_num_edittext)).setText("99999999999999999999");
        // Twenty nines exceed the long maximum of about 9.22e18, which has nineteen digits.
        // Parsing fails, the count stays at 5 and the screen stays open.
        rule.findViewById(com.ixsalia.eleme.R.id.ui_titlebar_help_btn).performClick();

        assertEquals(5, OrderNumberMaker.getCurrentNumber(rule, "100001"));
        assertFalse(rule.isFinishing());
    }
}
