/*
 * Shows the order list for one business type, read from the launching intent's "BusinessType"
 * extra, as an expandable list: each group is an order and its children are the order's item
 * lines. onCreate finds the views, attaches listeners, reads the auto-expand setting and sets the
 * title, in that order, before the first loadOrders. loadOrders is run again on every resume and
 * on the list button. The title-bar button opens OrderNoInput to start a new order, and the new
 * button opens NewPayment.
 */
package com.ixsalia.sales;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.ixsalia.diamond.R;
import com.ixsalia.sales.query.SalesOrderQuery;
import com.ixsalia.setting.OrderNoInput;
import com.ixsalia.ui.listview.ReloadableExpandableListView;
import com.ixsalia.ui.listview.SqlExpandableListAdapter;
import com.ixsalia.util.ConfigStore;

public class Sales extends Activity {
	public String title = "";
	/**
	 * Static, so the business type read by initTitle is shared by every instance of this screen
	 * and is read again in loadOrders and the create listener.
	 */
	private static String searchDefault = "";
	private static String businessType;
	public SalesOrderQuery orderQuery = null;
	private ReloadableExpandableListView orderList;
	private View backButton;
	private ExpandableListAdapter adapter;
	private boolean autoExpand;
	private Button newButton;
	private Button listButton;
	private Button createButton;
	AutoCompleteTextView searchInput;
	private String pendingSearch = "";
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title feature must be requested before setContentView. setFeatureInt then
		// inflates the shared title-bar layout, which holds the back and create buttons that
		// findViews looks up.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.sales);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				com.ixsalia.eleme.R.layout.ui_titlebar);
		findViews();
		bindListeners();
		// loadAutoExpand and initTitle must run before loadOrders, which reads autoExpand and the
		// static businessType.
		loadAutoExpand();
		initTitle();
		loadOrders("");
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		// Re-enables the create button that createClickListener disables, so only one OrderNoInput
		// can be opened per visit. Reloading here also brings in orders saved on the screens
		// opened from this one.
		createButton.setEnabled(true);
		loadOrders("");
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	View.OnClickListener backClickListener = new OnClickListener() {

		public void onClick(View v) {
			finish();
		}
	};
	
	View.OnClickListener createClickListener = new OnClickListener() {

		public void onClick(View v) {
			// Stays disabled until onResume runs again.
			createButton.setEnabled(false);
			Intent intent = new Intent(Sales.this,OrderNoInput.class);
			Bundle bundle = new Bundle();
			bundle.putString("BusinessType", businessType);
			bundle.putString("sOrderNo", "");
			// Passes an empty original order number and operation type "0". OrderNoInput treats
			// any type other than "1" as creating a new order.
			bundle.putString("OperationType", "0");
			intent.putExtras(bundle);
			startActivityForResult(intent, 0);
			
			
		}
	};
	
	View.OnClickListener listClickListener = new OnClickListener() {

		public void onClick(View v) {
			loadOrders("");
		}
	};
	
	TextWatcher searchWatcher = new TextWatcher() {
		
		@Override
		public void afterTextChanged(Editable s) {
			
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
		
	};
	
	ExpandableListView.OnGroupClickListener groupClickListener = new ExpandableListView.OnGroupClickListener() {

		public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				// Returning false leaves expand and collapse to the list's default group-click
				// handling.
				return false;
			}

	};
	
	
	View.OnClickListener newClickListener = new OnClickListener() {

		public void onClick(View v) {
			Intent intent = new Intent(Sales.this,NewPayment.class);
			Bundle bundle = new Bundle();
			bundle.putString("ActLabel", "收款");			
			// An OrderID of 0 and an empty order number mean the payment is not attached to an
			// existing order.
			bundle.putLong("OrderID",0);
			bundle.putString("sOrderNo", "");
			intent.putExtras(bundle);
			startActivityForResult(intent, 2);
			
		}
	};
	
	View.OnClickListener unusedClickListener = new OnClickListener() {

		public void onClick(View v) {
		}
	};
	
    private void initTitle() {
    	createButton.setText(R.string.order_create);
    	// Precondition: the intent must carry extras holding "BusinessType". A null value would
    	// throw on the equals below. Each of the four codes picks a title string; any other code
    	// keeps the previous title, which starts as "".
    	businessType = this.getIntent().getExtras()
				.getString("BusinessType");
    	if (businessType.equals("100001")) {
			title = getString(R.string.order_type_sale);
		} else if (businessType.equals("100015")) {
			title = getString(R.string.order_type_sale_return);
		} else if (businessType.equals("100002")) {
			title = getString(R.string.order_type_purchase);
		} else if (businessType.equals("100016")) {
			title = getString(R.string.order_type_purchase_return);
		}    	
    	String orderlist = getString(R.string.orderlist);
    	((TextView) findViewById(com.ixsalia.eleme.R.id.ui_titlebar_txt))
    	.setText(title+orderlist);
    }

	private void findViews() {
		backButton = findViewById(com.ixsalia.eleme.R.id.ui_titlebar_back_btn);
		createButton = (Button)findViewById(com.ixsalia.eleme.R.id.ui_titlebar_help_btn);
		searchInput = (AutoCompleteTextView) findViewById(R.id.sales_ListSearchValue);
		orderList = (ReloadableExpandableListView) findViewById(R.id.sales_lv);
		orderList.setClickable(true);
		listButton = (Button) findViewById(R.id.sales_ListBtn);		
		newButton = (Button) findViewById(R.id.sale_NewBtn);
	}

	private void bindListeners() {
		backButton.setOnClickListener(backClickListener);
		createButton.setOnClickListener(createClickListener);
		listButton.setOnClickListener(listClickListener);
		
		orderList.setOnGroupClickListener(groupClickListener);
		searchInput.addTextChangedListener(searchWatcher);
		
		newButton.setOnClickListener(newClickListener);
	}

	private void loadAutoExpand() {
		autoExpand = new ConfigStore(this).isAutoExpand();

	}

	/**
	 * Rebuilds the whole adapter on each call instead of refreshing the old one.
	 */
	protected void loadOrders(String search) {
		// Surrounding spaces are trimmed. An empty search is passed through unchanged to the query
		// methods.
		search = search.trim();
		try {
			orderQuery = new SalesOrderQuery(this);

			int cntOrder = orderQuery.countOrders(search,businessType);
			String sql1 = orderQuery.getOrderSql(search,businessType);
			Cursor item = orderQuery.queryOrders(search,businessType);
			String subCondition = orderQuery.getItemSql(businessType);
			// The search is wrapped for a LIKE match. For example, "A12" becomes "%A12%", and an
			// empty search becomes "%%".
			String[] conditionValues = {businessType,"%" + search + "%"};
			// These static fields are shared by every SqlExpandableListAdapter. They are set
			// before the constructor runs so that the new adapter reads the current child query
			// and arguments.
			SqlExpandableListAdapter.childSql = subCondition;
			SqlExpandableListAdapter.childSelectionArgs = conditionValues;
			SqlExpandableListAdapter.groupKeyColumnIndex = item.getColumnIndexOrThrow("sOrderNo");
			SqlExpandableListAdapter.database = orderQuery.getDatabase();
			adapter = new SqlExpandableListAdapter(
					item,
					this,
					R.layout.simpletextview_salesheaderlist,
					R.layout.simpletextview_salesitemlist,
					new String[] { "sOrderNo",
							"sBPartnerName", "fAmount",
							"_id" },
					new int[] { R.id.sales_smt_orderNoValue,
							R.id.sales_smt_CustomerValue,
							R.id.sales_smt_OrderAmount,
							R.id.sales_smt_IDTextValue },
					new String[] { "_id",
							"sProductName", "nProductQty",
							"fPrice", "fAmount" },
					new int[] { R.id.sales_smt_itemIDTextValue,
							R.id.sales_smt_ProductNameValue,
							R.id.sales_smt_QuantityValue,
							R.id.sales_smt_priceValue,
							R.id.sales_smt_amountValue },
					orderQuery.getDatabase(), sql1, null, subCondition,
					conditionValues, cntOrder,
					item.getColumnIndexOrThrow("sOrderNo"));

			orderList.setAdapter(adapter);
			orderList.setGroupIndicator(null);
			// Expands groups 0 through cntOrder-1, which relies on the count matching the rows in
			// the group cursor.
			if (autoExpand)
				for (int i = 0; i < cntOrder; i++)
					orderList.expandGroup(i);
			// The hint starts with the order count, so the search box shows how many orders are
			// listed.
			searchInput.setHint(cntOrder + getString(R.string.sales_orderSearchHint));
		} catch (Exception e) {
			// A failure is only logged. The list keeps whatever adapter it had before.
			e.printStackTrace();
		}
	}

}
