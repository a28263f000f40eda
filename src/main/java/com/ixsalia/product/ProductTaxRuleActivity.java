/*
 * Lists the product tax rules under a header row, with a separate button to add a rule. Tapping a
 * row or the add button opens ProductTaxRuleEditActivity for a result. Any RESULT_OK that comes
 * back reloads the list from TaxRuleCounter into the shared taxRules and taxCount fields, which
 * the inner adapter reads when it draws rows. Leaving by the back arrow or the system back button
 * always reports RESULT_OK to the caller.
 */
package com.ixsalia.product;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixsalia.db.entity.ProductTaxEntity;
import com.ixsalia.db.entity.TaxRecord;
import com.ixsalia.diamond.R;
import com.ixsalia.track.util.TrackViewHelper;
import com.ixsalia.ui.ActivityRoot;
import com.ixsalia.util.StartActivityClickListener;

import app.pay.config.AppConfig;

import java.util.ArrayList;

public class ProductTaxRuleActivity extends ActivityRoot {

    ArrayList<ProductTaxEntity> taxRules;

	private ListView taxListView;

	private View taxSettingLayout;

	/**
	 * Cached copy of taxRules.size() that the adapter uses to choose row backgrounds; loadTaxRules
	 * keeps the two in step.
	 */
	private int taxCount;

    TaxRuleAdapter adapter = null;

	/**
	 * Replaces the list on every call, but creates and attaches the adapter only the first time;
	 * later calls just tell the existing adapter to redraw.
	 */
	private void loadTaxRules() {
        taxRules = new TaxRuleCounter(this).getTaxRules();
        taxCount = taxRules.size();
        if (adapter == null) {
            adapter = new TaxRuleAdapter();
            taxListView.setAdapter(adapter);
        }
        adapter.notifyDataSetChanged();
    }

    private void setupViews() {
        View btnAddTax = findViewById(R.id.type_add_tax);
        Intent intent = new Intent(this
                , ProductTaxRuleEditActivity.class);
        // Request code 1 is for adding a rule and 2 for editing one; onActivityResult ignores the
        // code and reloads on any RESULT_OK.
        btnAddTax.setOnClickListener(new StartActivityClickListener(this, intent, 1));

        taxListView = (ListView) findViewById(R.id.lv_load_Tax);
        taxSettingLayout = findViewById(R.id.ll_type_setting_tax);
        View headView = View.inflate(this, com.ixsalia.db.R.layout.listview_headview_10500, null);
        // The header is added before loadTaxRules sets the adapter, which older Android versions
        // require. It also shifts click positions by one.
        taxListView.addHeaderView(headView);
        taxListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TrackViewHelper.trackViewOnClick(parent, view, position);
                // Position 0 is the header, so it opens nothing. For position 3, getItemAtPosition
                // skips the header and returns the adapter item at index 2.
                if(position>0){
                    TaxRecord taxdt = (ProductTaxEntity)taxListView.getItemAtPosition(position);
                    Intent i = new Intent(getApplication()
                            , ProductTaxRuleEditActivity.class);
                    i.putExtra("taxid", taxdt.getId());
                    startActivityForResult(i, 2);
                }
            }
        });

        taxListView.setDivider(null);

        // The tax settings row is shown and wired only when the config flag is on; otherwise it
        // keeps the visibility set in the layout.
        if(AppConfig.getInstance().isTaxSettingEnabled()){
            taxSettingLayout.setVisibility(View.VISIBLE);
            taxSettingLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TrackViewHelper.trackViewOnClick(v);
                    SettingTaxActivity.launch(ProductTaxRuleActivity.this);
                }
            });
        }

        loadTaxRules();

        findViewById(com.ixsalia.vip.R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackViewHelper.trackViewOnClick(v);
                // Passes the launching intent back as the result, the same as onBackPressed does.
                setResult(RESULT_OK, getIntent());
                finish();
            }
        });
    }

    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
            case Activity.RESULT_OK:
                loadTaxRules();
                break;
            case Activity.RESULT_CANCELED:
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_OK, getIntent());
        finish();
    }

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentViewSetNoTitle(R.layout.pos_product_tax_rule);

        setupViews();
    }

	class TaxRuleAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return taxRules != null?taxRules.size():0;
        }

		class TaxRuleViewHolder {
            TextView nameView;
            TextView valueView;
            LinearLayout layout;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
            TaxRuleViewHolder viewHolder = new TaxRuleViewHolder();
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate( R.layout.pos_product_tax_item,null);
                viewHolder.nameView = (TextView) convertView
                        .findViewById(R.id.tv_tax_sname);
                viewHolder.valueView = (TextView) convertView
                        .findViewById(R.id.tv_tax_fvalue);
                viewHolder.layout = (LinearLayout) convertView.findViewById(R.id.ll_tax_line);
                convertView.setTag(viewHolder);
            }
            else
                viewHolder = (TaxRuleViewHolder) convertView.getTag();

            ProductTaxEntity taxItem = getItem(position);
            viewHolder.nameView.setText(taxItem.getsName());
            // When getnIsClosed() is true, the value shows with a percent sign appended. Otherwise
            // it is made INVISIBLE rather than GONE, so every row keeps the same layout.
            if (taxItem.getnIsClosed()) {
                viewHolder.valueView.setVisibility(View.VISIBLE);
                viewHolder.valueView.setText(String.valueOf(taxItem.getfValue()) + "%");
            }else
                viewHolder.valueView.setVisibility(View.INVISIBLE);
            // Picks the rounded shape for the row's place in the list. With three rules, index 0
            // gets the top shape, index 1 the middle shape and index 2 the bottom shape; with a
            // single rule it gets the fully rounded shape.
            if(taxCount <= 1){
                viewHolder.layout.setBackgroundResource(com.ixsalia.db.R.drawable.selector_rounded_rectangle);
            } else if ((position) == 0) {
                viewHolder.layout.setBackgroundResource(com.ixsalia.db.R.drawable.shape_rounded_rectangle_up_click);
            } else if((position) == (taxCount - 1)) {
                viewHolder.layout.setBackgroundResource(com.ixsalia.db.R.drawable.shape_rounded_rectangle_down_click);
            } else {
                viewHolder.layout.setBackgroundResource(com.ixsalia.db.R.drawable.shape_rounded_rectangle_unupdown_click);
            }
			return convertView;
		}

		@Override
		public ProductTaxEntity getItem(int position) {
			return taxRules.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position itself serves as the id, so ids are not stable when the list reloads.
			return position;
		}

	}

}
