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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** Tax rules (F5): a tax rule added on the edit screen is listed with its rate. */
@RunWith(RobolectricTestRunner.class)
public class ProductTaxRuleTest {

    @Test
    public void anAddedTaxRuleIsListedWithItsRate() {
        ProductTaxRuleActivity rules = Robolectric.buildActivity(ProductTaxRuleActivity.class).setup().get();
        rules.findViewById(R.id.type_add_tax).performClick();
        ShadowActivity.IntentForResult add = shadowOf(rules).getNextStartedActivityForResult();
        assertEquals(ProductTaxRuleEditActivity.class.getName(), add.intent.getComponent().getClassName());

        ProductTaxRuleEditActivity edit = Robolectric.buildActivity(ProductTaxRuleEditActivity.class, add.intent).setup().get();
        ((EditText) edit.findViewById(R.id.et_tax_name)).setText("VAT");
        ((EditText) edit.findViewById(R.id.et_tax_rate)).setText("13");
        edit.findViewById(R.id.title_right_text).performClick();
        assertTrue(edit.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());

        shadowOf(rules).receiveResult(add.intent, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        ListView list = rules.findViewById(R.id.lv_load_Tax);
        assertEquals(2, list.getCount()); // the header and the new rule
        TextView row = (TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.tv_tax_sname);
        assertEquals("VAT", row.getText().toString());
        assertEquals("13.0%", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.tv_tax_fvalue)).getText().toString());
    }
}
