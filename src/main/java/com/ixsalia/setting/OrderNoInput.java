/*
 * Lets the user confirm or type an order number before OrderEntry opens. The number can also be
 * picked on OrderNumberLauncherActivity, which returns it as "sOrderNo". The confirm button checks
 * whether the number is already used through OrderNoChecker, then branches on the "OperationType"
 * extra: "1" edits an existing order, and anything else creates one. Messages are shown in
 * messageText, which is cleared whenever the input changes.
 */
package com.ixsalia.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ixsalia.diamond.R;
import com.ixsalia.milestone.OrderNoDao;
import com.ixsalia.sales.OrderEntry;
import com.ixsalia.sales.OrderNoChecker;

public class OrderNoInput extends Activity {

	private View backButton;
	private Button helpButton;
	
	private TextView titleText;
	private Button settingButton;
	
	/**
	 * Set to the original number in initData, then replaced by a picked number or by the typed
	 * text when confirm is pressed.
	 */
	String orderNo ;
	TextView messageText;
	
	EditText orderNoInput;

	String businessType;
	private static String saleType = "100001";
	private static String saleReturnType = "100015";
	private static String purchaseType = "100002";
	private static String purchaseReturnType = "1000016";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.order_number_input);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				com.ixsalia.eleme.R.layout.ui_titlebar);
		findViews();
		bindListeners();
		initData();
	}
	

	View.OnClickListener settingClickListener = new OnClickListener() {

		public void onClick(View v) {
			Intent intent_OrderNumberLauncher = new Intent(OrderNoInput.this,
					OrderNumberLauncherActivity.class);
			startActivityForResult(intent_OrderNumberLauncher, 0);
		}
	};
	
	View.OnClickListener backClickListener = new OnClickListener() {

		public void onClick(View v) {
			finish();
		}
	};
	
	View.OnClickListener helpClickListener = new OnClickListener() {

		public void onClick(View v) {
			orderNo = orderNoInput.getText().toString();
			//检查单号是否已使用
			boolean isUsed = checkOrderNoUsed(orderNo);

			String operationType = getIntent().getExtras().getString(
					"OperationType");
			if (operationType.equals("1")) {// 修改
				String orignalOrderNo = getIntent().getExtras().getString(
						"sOrderNo");
				// When the number is unchanged on edit, nothing happens and the screen stays open.
				if (!(orignalOrderNo.equals(orderNo))) {
					
					//登记完成后，再登记真实单号。
					if (isUsed) {
						// A number that is already used stops here, and OrderEntry is not opened.
						messageText.setText("登记单号"+ orderNo + "已使用，\r\n请修改！");
						return;
					}
					Intent intent = new Intent(OrderNoInput.this, OrderEntry.class);
					Bundle bundle = new Bundle();
					bundle.putString("sOrderNo", orderNo);
					Log.d("orderEntry------------", "RegOrderNo:"+orderNo);
					intent.putExtras(bundle);
					startActivityForResult(intent, 1);
				}
			} else {// 新建
				String orgOrderNo = getIntent().getExtras().getString("sOrderNo");
				// Coming from Sales the original number is "". Typing any text takes this branch,
				// while leaving the field empty takes the else branch below.
				if (!(orgOrderNo.equals(orderNo))) {
					
					//登记完成后，再登记真实单号。
					if (isUsed) {
						messageText.setText("登记单号"+ orderNo + "已使用，\r\n请修改！");
						return;
					}
					Intent intent = new Intent(OrderNoInput.this,
							OrderEntry.class);
					Bundle bundle = new Bundle();
					bundle.putString("sOrderNo", orderNo);
					Log.d("orderEntry------------", "RegOrderNo:"
							+ orderNo);
					bundle.putLong("BatchID", 0);
					intent.putExtras(bundle);
					startActivityForResult(intent, 1);

				} else {
					//直接处理单号
					OrderNoDao orderNoDao = new OrderNoDao(OrderNoInput.this);
					orderNoDao.processCurrOrderNo(businessType);
					orderNoDao.close();

					Intent intent = new Intent(OrderNoInput.this,
							OrderEntry.class);
					Bundle bundle = new Bundle();
					bundle.putString("sOrderNo", orderNo);
					Log.d("orderEntry------------", "RegOrderNo:"
							+ orderNo);
					bundle.putLong("BatchID", 0);
					bundle.putString("OperationType", "0");
					intent.putExtras(bundle);
					startActivityForResult(intent, 1);
				}
			}
		}
	};

	TextWatcher orderNoWatcher = new TextWatcher() {

		@Override
		public void afterTextChanged(Editable s) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			// Any edit clears the previous message, so a used-number warning does not outlive the
			// text it was about.
			messageText.setText("");

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			messageText.setText("");

		}

	};

	
	private void findViews() {
		backButton = findViewById(com.ixsalia.eleme.R.id.ui_titlebar_back_btn);
		titleText =   (TextView) findViewById(com.ixsalia.eleme.R.id.ui_titlebar_txt);
		messageText=   (TextView) findViewById(R.id.orderNo_messageTv);
		helpButton = (Button) findViewById(com.ixsalia.eleme.R.id.ui_titlebar_help_btn);
		orderNoInput = (EditText)findViewById(R.id.orderNoEdt);
		settingButton = (Button)findViewById(R.id.orderNo_settingButton);
		// The settings listener is attached here, not in bindListeners.
		settingButton.setOnClickListener(settingClickListener);
	}

	private void bindListeners() {
		backButton.setOnClickListener(backClickListener);
		helpButton.setOnClickListener(helpClickListener);
		orderNoInput.addTextChangedListener(orderNoWatcher);
	}

	private void initData() {
		Bundle bundle = getIntent().getExtras();
		businessType = bundle.getString("BusinessType");
		// The original number is kept so the confirm handler can compare it with the text in the
		// field.
		orderNo = bundle.getString("sOrderNo");// 原始单号
		orderNoInput.setText(orderNo);
		titleText.setText(getString(R.string.edit_orderNo));
		helpButton.setText(getString(R.string.orderno_confirm));
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Only request code 0, the number picker, is handled. Results from OrderEntry, request
		// code 1, are ignored.
		if (requestCode == 0) {
			switch (resultCode) {
			case RESULT_OK:
				Bundle bundle = data.getExtras();
				String codeNum = bundle.getString("sOrderNo");
				// The field and orderNo are both updated, so the picked number is what the confirm
				// button checks.
				orderNo = codeNum;
				orderNoInput.setText(codeNum);
				break;
			default:
				break;
			}

		}
	}
	

	public boolean checkOrderNoUsed(String orderNo){
		// A new checker is opened and closed on each call, so no connection is held between
		// checks.
		OrderNoChecker checker = new OrderNoChecker(this);
		boolean isUsed = checker.isOrderNoUsed(orderNo);
		checker.close();
		return isUsed;
	}
	
	public boolean checkOrderNoFormat(String orderNo){
		OrderNoChecker checker = new OrderNoChecker(this);
		boolean isRight = checker.isOrderNoFormatValid(orderNo);
		checker.close();
		return isRight;
	}
	
	
}
