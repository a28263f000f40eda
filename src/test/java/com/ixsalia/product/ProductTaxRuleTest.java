/*
 * Drives the tax-rule flow through real activities under Robolectric, passing each screen's
 * started intent and result by hand rather than letting the system route them. addRule is the
 * shared path. The product page's tax row starts the rules list for a result, the list's add
 * button starts the edit screen, and the edit screen's result is fed back into the list. The test
 * then reads the list's rows and hands the rules screen's own result back to the page, whose tax
 * row then shows the rule count. addRule is public and static, so other test classes can call it.
 */
package com.ixsalia.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixsalia.diamond.R;
import com.ixsalia.pos.industry.setting.MainSetting;
import com.ixsalia.setting.SettingProductPageTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** Tax rules: the product page's tax row opens the rules; a rule added is listed with its rate and counted on the row. */
@RunWith(RobolectricTestRunner.class)
public class ProductTaxRuleTest {

    /** Opens the tax rules from the product page [hub] and adds rule [name] at [rate] % on their edit screen; returns the rules. */
    public static ProductTaxRuleActivity addRule(MainSetting hub, String name, String rate) {
        hub.findViewById(R.id.tax).performClick();
        // Robolectric records a start instead of launching it, and this pops the next recorded
        // start-for-result. The clicks must come in this order or the wrong intent is taken.
        ShadowActivity.IntentForResult open = shadowOf(hub).getNextStartedActivityForResult();
        ProductTaxRuleActivity rules = Robolectric.buildActivity(ProductTaxRuleActivity.class, open.intent).setup().get();
        rules.findViewById(R.id.type_add_tax).performClick();
        ShadowActivity.IntentForResult add = shadowOf(rules).getNextStartedActivityForResult();
        // Confirms the add button led to the edit screen before that screen is built from the same
        // intent.
        assertEquals(ProductTaxRuleEditActivity.class.getName(), add.intent.getComponent().getClassName());

        ProductTaxRuleEditActivity edit = Robolectric.buildActivity(ProductTaxRuleEditActivity.class, add.intent).setup().get();
        ((EditText) edit.findViewById(R.id.et_tax_name)).setText(name);
        ((EditText) edit.findViewById(R.id.et_tax_rate)).setText(rate);
        // The title bar's right text is the save action. The two checks after it make sure the
        // screen closed with RESULT_OK before its result intent is relayed.
        edit.findViewById(R.id.title_right_text).performClick();
        assertTrue(edit.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        // Delivers the edit screen's result to the rules screen under the add request's intent, as
        // the system would on a device. The list checks in the test depend on this step having
        // run.
        shadowOf(rules).receiveResult(add.intent, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        return rules;
    }

    @Test
    public void anAddedTaxRuleIsListedWithItsRate() {
        MainSetting hub = SettingProductPageTest.productPage(Robolectric.buildActivity(MainSetting.class).setup().get());
        ProductTaxRuleActivity rules = addRule(hub, "VAT", "13");
        ListView list = rules.findViewById(R.id.lv_load_Tax);
        // Position 0 is a header, so the added rule is read at position 1. getView is called with
        // no recycled view, so each call builds the row fresh.
        assertEquals(2, list.getCount()); // the header and the new rule
        TextView row = (TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.tv_tax_sname);
        assertEquals("VAT", row.getText().toString());
        // The rate is typed as "13" and shown as "13.0%", so the row formats it as a decimal
        // rather than echoing the typed text.
        assertEquals("13.0%", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.tv_tax_fvalue)).getText().toString());

        // Going back sets the rules screen's result, which is relayed to the product page the same
        // way the edit result was. The page's tax row then shows one rule.
        rules.onBackPressed();
        shadowOf(hub).receiveResult(rules.getIntent(), shadowOf(rules).getResultCode(), shadowOf(rules).getResultIntent());
        assertEquals("1", ((TextView) hub.findViewById(R.id.tv_tax)).getText().toString());
    }
}
