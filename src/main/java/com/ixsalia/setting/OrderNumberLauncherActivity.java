/*
 * Lists the order-number rule of every business type from OrderNoDao. The list is built in
 * onResume, so returning from the rule editor shows any saved change. Tapping a row opens
 * SetMakeOrderNumRuleActivity for that row's type. A long press offers one menu entry that
 * generates a number with OrderNumberMaker and shows it at the top. The settings button opens
 * OrderNumberHelpActivity.
 */
package com.ixsalia.setting;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnCreateContextMenuListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.ixsalia.diamond.R;
import com.ixsalia.milestone.OrderNoDao;
import com.ixsalia.util.DebugLog;

public class OrderNumberLauncherActivity extends Activity {

	private TextView currentNumberText;
	ListView numberList;
	EditText numberEdit;
	private Button settingButton;
	private OrderNoDao orderNoDao;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.ordernummaker);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				com.ixsalia.eleme.R.layout.ui_titlebar);

		currentNumberText = (TextView) findViewById(R.id.order_num_text);
		numberList = (ListView) findViewById(R.id.ordernummakelistview);
		numberEdit = (EditText) findViewById(R.id.ordernummaker_edittext);
		settingButton = (Button) findViewById(R.id.main_set);
		// Kept for the whole activity; both getBusinessTypeAt and loadNumberList query through it.
		orderNoDao = new OrderNoDao(this);

		numberList.setOnCreateContextMenuListener(contextMenuListener);
		numberList.setOnItemClickListener(itemClickListener);
		settingButton.setOnClickListener(settingClickListener);

	}

	private OnCreateContextMenuListener contextMenuListener = new OnCreateContextMenuListener() {

		public void onCreateContextMenu(ContextMenu menu, View v,
				ContextMenuInfo menuInfo) {
			// 110000 is the id matched in onContextItemSelected. It is the only item in this menu.
			menu.add(0, 110000, 0,
					OrderNumberLauncherActivity.this
							.getString(R.string.get_order_num));

		}

	};

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();

		switch (item.getItemId()) {

		case 110000:
			// info.position is the row that was long-pressed. The business type is read again from
			// the database, not from the adapter.
			String businessType = getBusinessTypeAt(info.position);
			String num = OrderNumberMaker.makeOrderNumber(OrderNumberLauncherActivity.this, businessType);
			currentNumberText.setText(num);
			// Logs the current number after generation, read back through OrderNumberMaker.
			DebugLog.log(
					"getCurrentNumber--",
					OrderNumberMaker.getCurrentNumber(OrderNumberLauncherActivity.this,
							businessType) + "---------");

			break;
		default:
			break;
		}
		return super.onContextItemSelected(item);
	}

	/**
	 * Runs a new queryAll and reads column index 1 at the given position. This relies on the query
	 * returning rows in the same order as the list, and the cursor is closed in every case.
	 */
	private String getBusinessTypeAt(int position) {
		Cursor cursor = orderNoDao.queryAll();
		try {
			cursor.moveToPosition(position);
			return cursor.getString(1);
		} finally {
			cursor.close();
		}
	}

	// Listener, onclick listview item
	private OnItemClickListener itemClickListener = new OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// A cursor adapter's item is its cursor moved to that row, so the column can be read
			// directly.
			Cursor c = (Cursor) parent.getItemAtPosition(position);
			String businessType = c.getString(c.getColumnIndex("sBusinessType"));
			Intent intent = new Intent(OrderNumberLauncherActivity.this,
					SetMakeOrderNumRuleActivity.class);
			Bundle bundle = new Bundle();
			// Passed under "sBusinessType", which SetMakeOrderNumRuleActivity.initData reads to
			// load the rule.
			bundle.putString("sBusinessType", businessType);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	};

	private void loadNumberList() {
		Cursor cursor = orderNoDao.queryAll();
		SimpleCursorAdapter adapter = new SimpleCursorAdapter(this,
				R.layout.listview_orderno_item, cursor, new String[] {
						"sBusinessType", "sPersonNameShort", "nNumber",
						"sIsActive" }, new int[] {
						R.id.listview_item_business_type_text,
						R.id.listview_item_user_name_text,
						R.id.listview_item_order_style_text,
						R.id.listview_item_isactivate });
		// The new adapter is set before the old one lets go of its cursor. changeCursor(null)
		// closes the old cursor, so the list never draws from a closed one.
		SimpleCursorAdapter oldAdapter = (SimpleCursorAdapter) numberList.getAdapter();
		numberList.setAdapter(adapter);
		if (oldAdapter != null) {
			oldAdapter.changeCursor(null);
		}
	}

	@Override
	public void onResume() {
		// Reloads on every resume, including the first, so edits made on the rule screen appear on
		// return.
		loadNumberList();
		super.onResume();

	}

	private View.OnClickListener settingClickListener = new OnClickListener() {

		public void onClick(View v) {
			Intent intent_OrderNumberHelpIntent = new Intent(
					OrderNumberLauncherActivity.this,
					OrderNumberHelpActivity.class);
			startActivity(intent_OrderNumberHelpIntent);

		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

}
