/*
 * Collects a name, address and reason for a return and hands them to a ReturnCallback as a
 * ReturnInfo. The reason field is not typed in; touching it opens a SpinnerDialog2 over three
 * fixed reasons, and picking one writes it into the field. Confirm runs validate, then
 * collectInfo, then onSubmit, then dismisses. Every show clears the three fields.
 */
package com.ixsalia.ui;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixsalia.entity.ReturnInfo;
import com.ixsalia.infrastructure.R;
import com.ixsalia.track.util.TrackViewHelper;
import com.ixsalia.ui.dialog.BaseDialog;
import com.ixsalia.ui.dialog.DialogCallbacks;
import com.ixsalia.ui.dialog.SpinnerDialog2;
import com.ixsalia.util.helpers.StringUtils;
import com.ixsalia.util.helpers.ToastUtils;

public class ReturnedInfoDialog extends BaseDialog{
	private ReturnCallback callback;
	private View confirmView;
	private View cancelView;
	private EditText nameEdit;
	private EditText addressEdit;
	private EditText reasonEdit;
	private String[] reasons;
	public ReturnedInfoDialog(Context context,ReturnCallback callback) {
		super(context, R.layout.returned_info_dialog_layout);
		// Half the display's pixel width, for example 1080 px gives 540.
		getWindow().getAttributes().width = context.getResources().getDisplayMetrics().widthPixels/2;
		this.callback = callback;
		// initViews must run first, because bindListeners uses the found views and the reasons
		// array.
		initViews();
		bindListeners();
	}
	
	public interface ReturnCallback{
		void onSubmit(ReturnInfo info);
	}
	
	/**
	 * Checks the fields in order and stops at the first blank one; focus moves to the name or
	 * address field, but not to the reason field.
	 */
	private boolean validate(){
		
		if(StringUtils.isBlank(nameEdit.getText().toString().trim())){
			ToastUtils.instance.showResource( R.string.return_name_tip);
			nameEdit.requestFocus();
			return false;
		}
		if(StringUtils.isBlank(addressEdit.getText().toString().trim())){
			ToastUtils.instance.showResource( R.string.return_address_tip);
			addressEdit.requestFocus();
			return false;
		}
		if(StringUtils.isBlank(reasonEdit.getText().toString().trim())){
			ToastUtils.instance.showResource( R.string.return_reason_tip);
			return false;
		}
		return true;
	}
	
	private ReturnInfo collectInfo(){
		ReturnInfo info = new ReturnInfo();
		info.returnedName = nameEdit.getText().toString().trim();
		info.returnedAddress = addressEdit.getText().toString().trim();
		info.returnedReason = reasonEdit.getText().toString().trim();
		return info;
	}
	
	private View.OnClickListener onClickListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			TrackViewHelper.trackViewOnClick(v);
			if(validate()){
				ReturnInfo info = collectInfo();
				callback.onSubmit(info);
				dismiss();
			}
		}
	};
	
	private void bindListeners(){
		confirmView.setOnClickListener(onClickListener);
		cancelView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TrackViewHelper.trackViewOnClick(v);
				dismiss();
			}
		});

		if (popup==null){
			// The reasons array filled in initViews is shared with the picker, so a selected
			// position indexes straight into it.
			popup = new SpinnerDialog2<>(mActivity,reasons,new SpinnerDialog2.SpinnerDialogListener() {
				@Override
				public void onItemSelected(int position) {
					String reason = reasons[position];
					reasonEdit.setText(reason);
				}

				@Override
				public void onConfirm(boolean isShowing) {
					DialogCallbacks.onResult(this,isShowing);
				}
			});
		}

		// Returning true consumes every touch, so the field's own cursor and keyboard handling
		// never runs. Both the down and up events arrive here, and the isShowing check keeps them
		// from opening the picker twice.
		reasonEdit.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (!popup.isShowing()) {
					popup.show();
				}
				return true;
			}
		});
	}
	
	/**
	 * Runs after super.show, so each opening starts with empty fields and focus on the name.
	 */
	private void clearInputs(){
		nameEdit.setText("");
		addressEdit.setText("");
		reasonEdit.setText("");
		nameEdit.requestFocus();
	}
	SpinnerDialog2 popup;
	private void initViews(){
		View layout_returned_user_name = mView.findViewById(R.id.layout_returned_user_name);
		nameEdit = layout_returned_user_name.findViewById(R.id.item_layout_et_right);
		((TextView)layout_returned_user_name.findViewById(R.id.item_layout_tv_left)).setText(R.string.pt_productNameTxt);
		
		View layout_returned_address = mView.findViewById(R.id.layout_returned_address);
		addressEdit = layout_returned_address.findViewById(R.id.item_layout_et_right);
		((TextView)layout_returned_address.findViewById(R.id.item_layout_tv_left)).setText(R.string.return_address);
		
		View layout_returned_reason = mView.findViewById(R.id.layout_returned_reason);
		reasonEdit = layout_returned_reason.findViewById(R.id.item_layout_et_right);
		((TextView)layout_returned_reason.findViewById(R.id.item_layout_tv_left)).setText(R.string.return_reason);
		
		confirmView = mView.findViewById(R.id.tv_confirm_returned);
		cancelView = mView.findViewById(R.id.tv_cancel_returned);
		// Three reasons whose order sets the positions the picker reports: 0, 1 and 2.
		reasons = new String[]{mActivity.getString(R.string.wrong_item),mActivity.getString(R.string.spoil_itzem),mActivity.getString(R.string.too_many)};
	}
	@Override
	public void show() {
		super.show();
		clearInputs();
	}
	



}
