/*
 * Collects the conditions for a statistics query (a date range, a client or member, up to two
 * staff picks and two check boxes) and returns them to the activity that started this one.
 * onCreate finds the views, attaches click listeners and fills in a default range covering the
 * last 30 days. The date rows share one date picker, while the staff rows start another activity,
 * and onActivityResult looks up the name of the picked entry and shows it. The choices live in
 * public fields; submitFilter packs them into the starting intent with result code 0, and
 * cancelFilter returns code 2.
 */
package com.ixsalia.report;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixsalia.diamond.R;
import com.ixsalia.milestone.OrderNoDao;
import com.ixsalia.milestone.userDisplay;
import com.ixsalia.sales.OrderNoChecker;
import com.ixsalia.ui.ActivityRoot;

import java.util.Calendar;

public class FilterActivity extends ActivityRoot {
	public Button helpButton;
	private View backButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView and setFeatureInt after it, or the
		// custom title bar cannot be installed.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.condition1);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				com.ixsalia.eleme.R.layout.ui_titlebar);

		// The order matters: views must be found before listeners are attached and before
		// initDefaults writes the date labels. backClickListener and helpClickListener are field
		// initializers, so they already exist when bindListeners runs.
		initViews();
		bindListeners();
		setupExtras();
		initDefaults();

	}

	private void initViews() {
		backButton = findViewById(com.ixsalia.eleme.R.id.ui_titlebar_back_btn);
		helpButton = (Button) findViewById(com.ixsalia.eleme.R.id.ui_titlebar_help_btn);
		fromDateLayout = (LinearLayout) findViewById(R.id.i_FromDateLayout);
		toDateLayout = (LinearLayout) findViewById(R.id.i_ToDateLayout);
		productLayout = (LinearLayout) findViewById(R.id.i_productLayout);
		clientLayout = (LinearLayout) findViewById(R.id.i_clientLayout);
		staffLayout = (LinearLayout) findViewById(R.id.i_staffLayout);
		staffLayout2 = (LinearLayout) findViewById(R.id.i_staffLayout2);
		fromDateText = (TextView) findViewById(R.id.i_fromDateTxw);
		toDateText = (TextView) findViewById(R.id.i_toDateTxw);
		productText = (TextView) findViewById(R.id.get_productTxw);
		clientText = (TextView) findViewById(R.id.get_clientTxw);
		staffText = (TextView) findViewById(R.id.get_staffTxw);
		staffText2 = (TextView) findViewById(R.id.get_staffTxw2);
		unReceivedCheckBox = (CheckBox) findViewById(R.id.i_unReceivedChx);
		unPayedCheckBox = (CheckBox) findViewById(R.id.i_unPayedChx);
	}

	private void bindListeners() {
		backButton.setOnClickListener(backClickListener);
		helpButton.setOnClickListener(helpClickListener);
		fromDateLayout.setOnClickListener(new FromDateClickListener());
		toDateLayout.setOnClickListener(new ToDateClickListener());
		productLayout.setOnClickListener(new ProductClickListener());
		clientLayout.setOnClickListener(new ClientClickListener());
		staffLayout.setOnClickListener(new StaffClickListener());
		staffLayout2.setOnClickListener(new StaffTwoClickListener());
	}

	private void setupExtras() {
	}

	private void initDefaults() {
		helpButton.setText(com.ixsalia.eleme.R.string.lqj_ok);
		((TextView) findViewById(com.ixsalia.eleme.R.id.ui_titlebar_txt))
				.setText(R.string.statistics_query_condition);
		SharedPreferences settings = this.getSharedPreferences("settings",
				MODE_PRIVATE);
		settings.edit().commit();

		// calendar records the moment of creation and is used only to seed the picker's initial
		// year, month and day.
		calendar = Calendar.getInstance();
		toDate = System.currentTimeMillis();
		// 25920 * 100000 = 2,592,000,000 ms, which is 30 days. The cast to long comes first
		// because that product exceeds Integer.MAX_VALUE (2,147,483,647) and would overflow in int
		// arithmetic.
		fromDate = toDate - (long) 25920 * 100000;
		// Both labels use the same day-level pattern, while the stored values keep full
		// millisecond precision, including the time of day.
		fromDateText.setText((String) DateFormat.format(
				getString(com.ixsalia.eleme.R.string.pos_pos_SimpleDateFormatDay), fromDate));
		toDateText.setText((String) DateFormat.format(
				getString(com.ixsalia.eleme.R.string.pos_pos_SimpleDateFormatDay), toDate));

	}

	DatePickerDialog datePickerDialog;
	public Calendar calendar;
	DatePickerDialog.OnDateSetListener dateSetListener = new FilterDateSetListener(this);
	public long fromDate = 0; //开始日期
	public long toDate = 0; //结束日期
	/**
	 * Ids stay 0 and names stay empty until a pick returns, and submitFilter sends them as they
	 * are.
	 */
	public long bpartnerId = 0;
	public long productId = 0;
	/**
	 * Both staff rows share this one userId, so a result for request 2 or 3 overwrites it and only
	 * the last pick is returned, although each row keeps its own label.
	 */
	public long userId = 0;
	public String productName = "";
	public String bpartnerName = "";
	public String userName = "";
	public LinearLayout fromDateLayout;
	public LinearLayout toDateLayout;

	public LinearLayout productLayout;
	public LinearLayout clientLayout;
	public LinearLayout staffLayout;
	public LinearLayout staffLayout2;

	public TextView fromDateText;
	public TextView toDateText;
	public TextView productText;
	public TextView clientText;
	public TextView staffText;
	public TextView staffText2;
	/**
	 * Set true by the from-date row and false by the to-date row just before the picker opens,
	 * recording which bound the picked date belongs to.
	 */
	public boolean isFromDateSelection; //是否是查询开始日期
	/**
	 * These flags are only ever switched from false to true, inside submitFilter.
	 */
	public boolean unReceivedFlag; //是否未收
	public boolean unPayedFlag; //是否未付
	public CheckBox unReceivedCheckBox;
	public CheckBox unPayedCheckBox;

	public int fromYear;
	public int fromMonth;
	public int fromDay;
	public int toYear;
	public int toMonth;
	public int toDay;

	class ProductClickListener implements View.OnClickListener {
		public void onClick(View view) {
		}
	}

	class FromDateClickListener implements View.OnClickListener {
		public void onClick(View view) {
			isFromDateSelection = true;
			// Both date rows use dialog id 1. With managed dialogs, onCreateDialog runs only the
			// first time an id is shown and the same dialog is reused afterwards.
			showDialog(1);
		}
	}

	class ToDateClickListener implements View.OnClickListener {
		public void onClick(View v) {
			isFromDateSelection = false;
			showDialog(1);
		}
	}

	
	class ClientClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
		}
	}

	/**
	 * Stores "sWindowID" = "1250" in the "settings" preferences, then starts userDisplay under
	 * request code 2. commit writes synchronously, so the value is saved before the activity
	 * starts.
	 */
	protected class StaffClickListener implements View.OnClickListener {
		public void onClick(View view) {
			Intent intent = new Intent();
			intent.setClass(FilterActivity.this, userDisplay.class);
			SharedPreferences.Editor editor = getSharedPreferences("settings",
					MODE_PRIVATE).edit();
			editor.putString("sWindowID", "1250");
			editor.commit();
			startActivityForResult(intent, 2);
		}
	}

	/**
	 * Identical to StaffClickListener except for request code 3, which routes the result to the
	 * second staff label.
	 */
	class StaffTwoClickListener implements View.OnClickListener {
		public void onClick(View view) {
			Intent intent = new Intent();
			intent.setClass(FilterActivity.this, userDisplay.class);
			SharedPreferences.Editor editor = getSharedPreferences("settings",
					MODE_PRIVATE).edit();
			editor.putString("sWindowID", "1250");
			editor.commit();
			startActivityForResult(intent, 3);
		}
	}

	/**
	 * Only id 1 builds a dialog; any other id yields null. The picker is not cancelable, so back
	 * or an outside touch does not dismiss it.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case 1: //日期查询
			datePickerDialog = new DatePickerDialog(this, dateSetListener,
					calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
					calendar.get(Calendar.DAY_OF_MONTH));
			datePickerDialog.setTitle(getString(R.string.isj_pls_time));
			datePickerDialog.setCancelable(false);
			dialog = datePickerDialog;
			break;

		default:
			dialog = null;
			break;
		}
		return dialog;
	};

	//返回从来的查询数据
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		//商品查询
		if (requestCode == 0) {
			// productId is taken from the "_id" extra before the lookup, so if no row matches, the
			// new id is kept alongside the previous name and label. The id is passed as text, so
			// 42 becomes "42".
			switch (resultCode) {
			case RESULT_OK:
				productId = data.getExtras().getLong("_id");
				OrderNoChecker itemChecker = new OrderNoChecker(this);
				Cursor itemCursor = itemChecker.getProductById(productId + "");
				if (itemCursor.moveToFirst()) {
					productName = itemCursor.getString(itemCursor
							.getColumnIndex("sProductName"));
					productText.setText(productName);
				}
				// The cursor and its helper are closed whether or not a row was found.
				itemCursor.close();
				itemChecker.close();
				break;
			default:
				break;
			}
		} else if (requestCode == 1) { //商户
			// Same pattern for a client: the "bpartnerID" extra, a lookup by id, and the "sName"
			// column shown in the client label.
			switch (resultCode) {
			case RESULT_OK:
				bpartnerId = data.getExtras().getLong("bpartnerID");
				OrderNoChecker bpartnerChecker = new OrderNoChecker(this);
				Cursor bpartnerCursor = bpartnerChecker.getBpartnerById(bpartnerId);
				if (bpartnerCursor.getCount() > 0) {
					bpartnerCursor.moveToFirst();
					bpartnerName = bpartnerCursor.getString(bpartnerCursor
							.getColumnIndex("sName"));
					clientText.setText(bpartnerName);
				}
				bpartnerCursor.close();
				bpartnerChecker.close();
				break;
			default:
				break;
			}
		} else if (requestCode == 2) { //营业员
			// Requests 2 and 3 read the "nUserID" extra and the "sUserName" column identically and
			// differ only in which label is updated.
			switch (resultCode) {
			case RESULT_OK:
				userId = data.getExtras().getLong("nUserID");
				OrderNoDao staffChecker = new OrderNoDao(this);
				Cursor staffCursor = staffChecker.getUserById(userId);
				if (staffCursor.getCount() > 0) {
					staffCursor.moveToFirst();
					userName = staffCursor.getString(staffCursor
							.getColumnIndex("sUserName"));
					staffText.setText(userName);
				}
				staffCursor.close();
				staffChecker.close();
				break;
			default:
				break;
			}
		} else if (requestCode == 3) { //营业员
			switch (resultCode) {
			case RESULT_OK:
				userId = data.getExtras().getLong("nUserID");
				OrderNoDao staffChecker = new OrderNoDao(this);
				Cursor staffCursor = staffChecker.getUserById(userId);
				if (staffCursor.getCount() > 0) {
					staffCursor.moveToFirst();
					userName = staffCursor.getString(staffCursor
							.getColumnIndex("sUserName"));
					staffText2.setText(userName);
				}
				staffCursor.close();
				staffChecker.close();
				break;
			default:
				break;
			}
		} else if (requestCode == 4) { //会员
			// Takes both id and name straight from the extras with no lookup and writes them into
			// the same bpartnerId and bpartnerName used for clients, so a member pick replaces a
			// client pick and the reverse.
			switch (resultCode) {
			case RESULT_OK:
				Bundle bundle = data.getExtras();
				bpartnerId = bundle.getLong("bpartnerID");
				bpartnerName = bundle.getString("sName");
				TextView memberText = (TextView) findViewById(R.id.get_memberTxw);
				memberText.setText(bpartnerName);
				break;
			}

		}
	}

	/** 校验日期并返回筛选条件 */
	final void submitFilter() {
		// Compares millisecond timestamps; when from is later than to, a toast shows and the
		// activity stays open with nothing returned.
		if (fromDate > toDate) {
			Toast.makeText(this,
					getString(R.string.statistics_filter_validate_time), 3000)
					.show();
		} else {
			if (unReceivedCheckBox.isChecked()) {
				unReceivedFlag = true;
			}
			if (unPayedCheckBox.isChecked()) {
				unPayedFlag = true;
			}
			
			// The bundle is added to the intent that started this activity, so the caller gets
			// keys such as "nFromDate" and "nUserID" alongside any extras it originally sent.
			Intent intent = getIntent();
			Bundle bundle = new Bundle();
			bundle.putString("sProductName", productName);
			bundle.putString("sBpartnerName", bpartnerName);
			bundle.putString("sUserName", userName);
			bundle.putLong("nFromDate", fromDate);
			bundle.putLong("nToDate", toDate);
			bundle.putLong("nProductID", productId);
			bundle.putLong("nBpartnerID", bpartnerId);
			bundle.putLong("nUserID", userId);
			bundle.putBoolean("bUnReceived", unReceivedFlag);
			bundle.putBoolean("bUnPayed", unPayedFlag);
			intent.putExtras(bundle);
			setResult(0, intent);
			finish();
		}
	}

	/**
	 * The back key runs cancelFilter first, then still passes the event to the superclass and
	 * returns its result.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			cancelFilter();
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Hands back the starting intent unchanged with code 2, so no chosen condition reaches the
	 * caller.
	 */
	final void cancelFilter() {
		setResult(2, getIntent());
		finish();
	}

	/**
	 * 返回键事件
	 */
	private View.OnClickListener backClickListener = new FilterBackClickListener(this);

	/**
	 * 确定键事件
	 */
	private View.OnClickListener helpClickListener = new FilterConfirmClickListener(this);

}
