/*
 * Edits or adds one tax rule through TaxDao. When a nonzero "taxid" extra is present, onCreate
 * fills the form from the stored rule. save checks the name and rate, makes sure the name is
 * unused, and then inserts or updates the rule; delete deactivates it. save and delete each open
 * and close their own TaxDao, and both end in finishWith, which returns RESULT_OK and closes the
 * screen only on success.
 */
package com.ixsalia.product;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;

import com.ixsalia.db.bpartnercharge.TaxDao;
import com.ixsalia.db.entity.ProductTaxEntity;
import com.ixsalia.diamond.R;
import com.ixsalia.track.util.TrackViewHelper;
import com.ixsalia.ui.ActivityRoot;
import com.ixsalia.util.helpers.StringUtils;
import com.ixsalia.util.helpers.ToastUtils;

/**
 * Adds or edits one tax rule: name, rate, whether it is added to the price or included in it, and
 * whether it is sealed. ProductTaxRuleActivity opens it with the extra "taxid" to edit a rule and
 * without it to add one, and reloads its list on RESULT_OK.
 */
public class ProductTaxRuleEditActivity extends ActivityRoot {

    private long taxId;
    private EditText nameEdit;
    private EditText rateEdit;
    private RadioButton includedRadio;
    private CompoundButton closedCheck;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewSetCustomTitle(R.layout.pos_product_tax_rule_edit);
        // A missing extra reads as 0, which the rest of the class treats as add mode.
        taxId = getIntent().getLongExtra("taxid", 0);
        setTitleTextView(taxId == 0 ? R.string.product_add_tax : R.string.product_edit_tax);
        setTitleTextViewRight(com.ixsalia.db.R.string.save, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackViewHelper.trackViewOnClick(v);
                save();
            }
        });

        nameEdit = (EditText) findViewById(R.id.et_tax_name);
        rateEdit = (EditText) findViewById(R.id.et_tax_rate);
        includedRadio = (RadioButton) findViewById(R.id.rb_tax_included);
        RadioButton addedRadio = (RadioButton) findViewById(R.id.rb_tax_added);
        closedCheck = (CompoundButton) findViewById(R.id.cb_tax_closed);
        View deleteButton = findViewById(R.id.tv_tax_delete);

        // New rules start as added to the price; an edit overrides this below.
        addedRadio.setChecked(true);
        if (taxId != 0) {
            TaxDao dao = new TaxDao(this);
            ProductTaxEntity tax = dao.findById(taxId);
            dao.close();
            if (tax != null) {
                nameEdit.setText(tax.getsName());
                rateEdit.setText(String.valueOf(tax.getfValue()));
                // Type 1 selects included and any other type selects added, so exactly one radio
                // ends up checked.
                includedRadio.setChecked(tax.getnType() == 1);
                addedRadio.setChecked(tax.getnType() != 1);
                closedCheck.setChecked(!tax.getnIsClosed());
            }
            // The delete button is shown for any nonzero id, even when findById found no row.
            deleteButton.setVisibility(View.VISIBLE);
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TrackViewHelper.trackViewOnClick(v);
                    delete();
                }
            });
        } else {
            deleteButton.setVisibility(View.GONE);
        }
    }

    private void save() {
        String name = nameEdit.getText().toString().trim();
        if (StringUtils.isBlank(name)) {
            ToastUtils.instance.showResource(R.string.product_tax_name_not_null);
            return;
        }
        String rateText = rateEdit.getText().toString().trim();
        double rate;
        try {
            // Text that doesn't parse becomes -1 so it fails the range check below: "abc" gives -1
            // and the range toast, "12.5" passes, and "101" fails.
            rate = Double.parseDouble(rateText);
        } catch (NumberFormatException e) {
            rate = -1;
        }
        if (rate < 0 || rate > 100) {
            ToastUtils.instance.showResource(R.string.product_tax_rate_range);
            return;
        }
        // Stored as the text "1" for included and "0" for added, matching the nType that onCreate
        // reads.
        String type = includedRadio.isChecked() ? "1" : "0";
        String closed = closedCheck.isChecked() ? String.valueOf(ProductTaxEntity.TAX_CLOSE) : String.valueOf(ProductTaxEntity.TAX_OPEN);

        TaxDao dao = new TaxDao(this);
        boolean saved;
        try {
            ProductTaxEntity current = taxId == 0 ? null : dao.findById(taxId);
            // The name check runs only for a new rule or a changed name, so saving an edit under
            // its own name doesn't match itself; editing "VAT" without renaming skips
            // existsByName.
            boolean renamed = current == null || !name.equals(current.getsName());
            if (renamed && dao.existsByName(name)) {
                ToastUtils.instance.showResource(R.string.product_tax_name_exists);
                // Returning here still runs the finally block, so the DAO is closed and the screen
                // stays open.
                return;
            }
            if (taxId == 0) {
                // One timestamp serves as both the new row's _id and its nDateTime.
                long now = System.currentTimeMillis();
                dao.putValue("_id", String.valueOf(now));
                dao.putValue("sName", name);
                dao.putValue("fValue", String.valueOf(rate));
                dao.putValue("nType", type);
                dao.putValue("nIsClosed", closed);
                dao.putValue("sIsActive", "Y");
                dao.putValue("nDateTime", String.valueOf(now));
                saved = dao.save();
            } else {
                saved = dao.saveWithProducts(taxId, name, String.valueOf(rate), type, closed, null, null);
            }
        } catch (Exception e) {
            // Any exception while reading or writing is reported the same way as a failed save.
            saved = false;
        } finally {
            dao.close();
        }
        finishWith(saved);
    }

    private void delete() {
        TaxDao dao = new TaxDao(this);
        boolean deleted = dao.deactivate(taxId);
        dao.close();
        finishWith(deleted);
    }

    /**
     * On failure the screen stays open with the form intact so the user can retry. On success the
     * launching intent is returned with RESULT_OK.
     */
    private void finishWith(boolean ok) {
        if (ok) {
            ToastUtils.instance.showResource(com.ixsalia.db.R.string.pos_save_success);
            setResult(RESULT_OK, getIntent());
            finish();
        } else {
            ToastUtils.instance.showResource(R.string.pos_product_batch_fail);
        }
    }
}
