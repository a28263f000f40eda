/*
 * Edits the numbering rule of one business type: a short name, a date, a serial number and an
 * active flag. initData loads the row named by the "sBusinessType" extra, and both text watchers
 * keep a four-part preview in step with the edits. The OK button validates the input, rejects a
 * number already in use, resets OrderNumberMaker's current number to 0 and saves through
 * OrderNoDao, then closes on success.
 */
package com.ixsalia.setting;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ixsalia.diamond.R;
import com.ixsalia.milestone.OrderNoDao;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SetMakeOrderNumRuleActivity extends Activity {

	private View backButton;
	private Button okButton;
	
	CheckBox activeCheck;
	private TextView businessTypeText;
	TextView timeText;
	EditText nameShortEdit;
	EditText numberEdit;

	TextView businessTypeValue;
	TextView timeValue;
	TextView userValue;
	TextView numberValue;

	OrderNoDao orderNoDao;
	String businessType;
	private String businessTypeDesc;
	/**
	 * Never assigned in this class, so it stays "" while the OK handler compares it with the
	 * composed number.
	 */
	String orderNo = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.ordernummakesetting);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				com.ixsalia.eleme.R.layout.ui_titlebar);
		findViews();
		bindListeners();
		initData();
	}

	private void findViews() {
		backButton = findViewById(com.ixsalia.eleme.R.id.ui_titlebar_back_btn);
		okButton = (Button) findViewById(com.ixsalia.eleme.R.id.ui_titlebar_help_btn);
		activeCheck = (CheckBox) findViewById(R.id.ordernummakercheckbox);
		//业务类型
		businessTypeText = (TextView) findViewById(R.id.ordernummakesetting_business_type_text);
		//日期
		timeText = (TextView) findViewById(R.id.ordernummakesetting_time_text);
		//用户缩写
		nameShortEdit = (EditText) findViewById(R.id.ordernummakesetting_name_short);
		//序列号
		numberEdit = (EditText) findViewById(R.id.ordernummakesetting_num_edittext);

		businessTypeValue = (TextView) findViewById(R.id.ordernummakesetting_businesstypetext);
		timeValue = (TextView) findViewById(R.id.ordernummakesetting_timetext);
		userValue = (TextView) findViewById(R.id.ordernummakesetting_usertext);
		numberValue = (TextView) findViewById(R.id.ordernummakesetting_numtext);
	}

	private void bindListeners() {
		backButton.setOnClickListener(backClickListener);
		okButton.setOnClickListener(okClickListener);

		nameShortEdit.addTextChangedListener(nameWatcher);
		numberEdit.addTextChangedListener(numberWatcher);
	}

	View.OnClickListener backClickListener = new OnClickListener() {

		public void onClick(View v) {
			finish();
		}
	};
	
	private View.OnClickListener okClickListener = new OnClickListener() {

		public void onClick(View v) {
			// 保存数据
			if (businessType == null) {

				// businessType stays null when initData finds no row, so OK saves nothing in that
				// case.
				return;
			}
			String nameShortValue = nameShortEdit.getText().toString();
			String numberValue = numberEdit.getText().toString();
			String isActivateValue = "N";

			String stateValue = null;

			// 检查数据
			if (nameShortValue.length() > 1) {
				nameShortValue = nameShortValue.substring(0, 1);
				nameShortEdit.setText(nameShortValue);
				stateValue = "发票缩写一位";
			}

			if (numberValue.length() < 1) {

				// Set after the name check, so when both checks fail only this message is shown.
				stateValue = "序号不小于1位";
			}

			if (stateValue != null) {
				Toast.makeText(v.getContext(), stateValue, Toast.LENGTH_SHORT)
						.show();
				return;
			}

			long rtnValue = -1;
			if (activeCheck.isChecked())
				isActivateValue = "Y";

			try {
				// A serial that is not numeric, such as "1a", throws here and ends in the format
				// toast below.
				long number = Long.parseLong(numberValue);

				if (numberEdit.getText().toString().length() > 0) {
					if (nameShortEdit.getText().toString().length() > 2) {
						nameShortValue = nameShortValue.substring(0, 2);
						nameShortEdit.setText(nameShortValue);
						stateValue = "发票缩写两位";
					}
					// The candidate number is businessType, then the short name, the date text and
					// the serial joined with no separator, for example type + "A" + an eight-digit
					// date + "5".
					if (!(orderNo.equals(businessType + nameShortValue
							+ timeText.getText().toString()
							+ numberValue))) {
						if (checkOrderNoExists(businessType + nameShortValue
								+ timeText.getText().toString()
								+ numberValue)) {

							// When the number is already used nothing is saved, and rtnValue stays
							// -1.
							stateValue = "单号已使用，请更换单号！";
						} else {

							// The serial was parsed above, so the current number is reset only
							// once the serial is known to be valid.
							OrderNumberMaker.setCurrentNumber(SetMakeOrderNumRuleActivity.this,
									businessType, 0);
							rtnValue = orderNoDao.updateOrderNumRuleSetting(
									businessType, nameShortValue,
									timeText.getText().toString(),
									number,
									isActivateValue);
						}
					} else {
						OrderNumberMaker.setCurrentNumber(SetMakeOrderNumRuleActivity.this,
								businessType, 0);
						rtnValue = orderNoDao.updateOrderNumRuleSetting(
								businessType, nameShortValue, timeText
										.getText().toString(), number,
								isActivateValue);
					}

				} else {

					stateValue = "请输入序号";
				}

				if (stateValue == null) {
					// A DAO result of -1 shows no message and keeps the screen open.
					if (rtnValue != -1) {
						Toast.makeText(v.getContext(), "您的操作成功！",
								Toast.LENGTH_SHORT).show();

						finish();

					}
				}

				else
					Toast.makeText(v.getContext(), stateValue,
							Toast.LENGTH_SHORT).show();

			} catch (NumberFormatException e) {
				Toast.makeText(v.getContext(), "序号格式不正确",
						Toast.LENGTH_SHORT).show();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	};
	
	TextWatcher nameWatcher = new TextWatcher() {

		@Override
		public void afterTextChanged(Editable s) {
			// Rebuilds the preview from the current fields. A name "A" and serial "7" give "-A"
			// and "-7", and an empty name gives an empty user part.
			timeValue.setText(timeText.getText().toString());
			if (nameShortEdit.getText().toString() != null && !nameShortEdit.getText().toString().equals("")) {
				userValue.setText("-"+nameShortEdit.getText().toString());}
			else{
				userValue.setText("");
			}
			numberValue.setText("-"+ numberEdit.getText().toString());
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
	
	TextWatcher numberWatcher = new TextWatcher() {

		@Override
		public void afterTextChanged(Editable s) {
			// Same preview rebuild as nameWatcher, so the preview follows edits to either field.
			timeValue.setText(timeText.getText().toString());
			if (nameShortEdit.getText().toString() != null && !nameShortEdit.getText().toString().equals("")) {
				userValue.setText("-"+nameShortEdit.getText().toString());}
			else{
				userValue.setText("");
			}
			numberValue.setText("-"+ numberEdit.getText().toString());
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
	
	
	private void initData() {

		okButton.setText(R.string.ok_button_string);
		((TextView) findViewById(com.ixsalia.eleme.R.id.ui_titlebar_txt)).setText(getString(
				R.string.edit_order_number_rule_string));
		orderNoDao = new OrderNoDao(this);
		Bundle bundle = getIntent().getExtras();
		String codeNum = bundle.getString("sBusinessType");

		// Today's date, formatted as yyyyMMdd, is computed before the row is read.
		Cursor cursor = orderNoDao.queryByBusinessType(codeNum);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		String timeValue = sdf.format(new Date());
		if (cursor.moveToFirst()) {

			businessType = (cursor.getString(cursor
					.getColumnIndex("sBusinessType")));
			businessTypeDesc = cursor.getString(cursor
					.getColumnIndex("sBusinessTypeDescription"));
			// Setting the edit texts fires both watchers while timeText may still be unset. The
			// preview is therefore written out in full further down.
			nameShortEdit.setText(cursor.getString(cursor
					.getColumnIndex("sPersonNameShort")));

			numberEdit.setText(cursor.getString(cursor
					.getColumnIndex("nNumber")));
			timeText.setText(cursor.getString(cursor
					.getColumnIndex("nDateTime")));
			activeCheck.setChecked(isActiveFlag(cursor.getString(cursor
					.getColumnIndex("sIsActive"))));
			businessTypeText.setText(businessType + "(" + businessTypeDesc
					+ ")");
			// Overwrites the stored date with today's, so a save always uses the current date.
			timeText.setText(timeValue);

			businessTypeValue.setText(businessType);
			this.timeValue.setText( "-"+timeValue);
			if (cursor.getString(cursor
					.getColumnIndex("sPersonNameShort")) != null && !cursor.getString(cursor
							.getColumnIndex("sPersonNameShort")).equals("")) {
			userValue.setText( "-"+cursor.getString(cursor
					.getColumnIndex("sPersonNameShort")));}
			else{
				userValue.setText("");
			}

			numberValue.setText( "-"+cursor.getString(cursor
					.getColumnIndex("nNumber")));
		} else {
 
			// Fixed sample preview shown when no rule row exists for the type.
			this.businessTypeValue.setText("CG");
			this.timeValue.setText( "-"+timeValue);
			this.userValue.setText( "-"+"LQK");
			this.numberValue.setText("-1");
		}
		// Closed on both paths, since every value needed has been copied into the views.
		cursor.close();

		okButton.setFocusable(true);
		okButton.setFocusableInTouchMode(true);
		// Initial focus goes to the OK button instead of the first edit field.
		okButton.requestFocus();
	}

	private boolean isActiveFlag(String value) {
		// Only "Y" counts as active. Null and any other value are false, matching the "Y"/"N" that
		// the OK handler saves.
		return ((value == null) ? false : value.equals("Y"));
	}

	protected boolean checkOrderNoExists(String orderNo) {
		return orderNoDao.isOrderNoExists(orderNo);
	}

	@Override
	protected void onStop() {
		// Releases the DAO opened in initData once the screen is no longer visible.
		orderNoDao.close();
		super.onStop();
	}

}
