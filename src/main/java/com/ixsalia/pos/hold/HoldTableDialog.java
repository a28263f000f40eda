/*
 * Asks for a table name when an order is held, with an optional pack toggle and a note for the
 * kitchen. The sure button checks the name against TableModel. It then either just closes, rejects
 * a name already in use, offers a shared table, or passes the typed name to the listener. Call the
 * setters before showing, since onStart reads originalName and packChecked. Set the listener
 * before any click, because both buttons call it without a null check.
 */
package com.ixsalia.pos.hold;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.pay.config.AppConfig;
import com.ixsalia.diamond.R;
import com.ixsalia.pos.model.TableModel;
import com.ixsalia.track.util.TrackViewHelper;
import com.ixsalia.ui.dialog.BaseDialog;
import com.ixsalia.ui.dialog.ConfirmDialog;
import com.ixsalia.ui.togglebutton.IconFontToggleButton;
import com.ixsalia.util.ToggleClickListener;
import com.ixsalia.util.helpers.ToastUtils;

public class HoldTableDialog extends BaseDialog{
	/**
	 * onConfirm gets the typed or shared table name, the pack flag and the trimmed kitchen note;
	 * onCancel follows the cancel button's dismiss.
	 */
	public interface OnHoldTableListener {
		void onConfirm(String tableName, boolean isPackLunch, String msgToChef);
		void onCancel();
	}

	private EditText nameEdit;
	/**
	 * Null means a new hold; otherwise onStart prefills it, and resubmitting it unchanged just
	 * closes.
	 */
	private String originalName = null;
	/**
	 * When false, an existing name is rejected with a toast.
	 */
	private boolean allowShare = false;
	/**
	 * Starting pack state, set on the toggle in onStart and compared with it on submit to detect a
	 * change.
	 */
	private boolean packChecked;

	private IconFontToggleButton packCheck;
	private View packLayout;

	private View msgToChefLayout;
	private EditText msgToChefEdit;
	// 厨打备注
	private String msgToChefText;

	OnHoldTableListener listener;
	public HoldTableDialog(Context context) {
		super(context, R.layout.pos_grade_dialog_layout);
		tvTitle = (TextView) mView.findViewById(R.id.title);
		nameEdit = (EditText) mView.findViewById(com.ixsalia.vip.R.id.number);
		View sure = mView.findViewById(com.ixsalia.db.R.id.sure);
		mView.findViewById(com.ixsalia.db.R.id.canal).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TrackViewHelper.trackViewOnClick(v);
				dismiss();
				listener.onCancel();
			}
		});
		sure.setOnClickListener(sureClickListener);

		packLayout = findViewById(R.id.pack_l);
		packLayout.setVisibility(AppConfig.getInstance().isPackOptionHidden() ? View.GONE : View.VISIBLE);
		packCheck = (IconFontToggleButton) packLayout.findViewById(R.id.pack_check);
		packLayout.setOnClickListener(new ToggleClickListener(mActivity, packCheck));

		msgToChefLayout = findViewById(R.id.type_msg_to_chef_l);
		if (!AppConfig.getInstance().isMsgToChefEnabled()) {
			// Hiding only removes the row; its text is still read on submit.
			hideMsgToChef();
		}
		msgToChefEdit = (EditText)msgToChefLayout.findViewById(R.id.et_msg_to_chef);
	}

	public void hideMsgToChef(){
		msgToChefLayout.setVisibility(View.GONE);
	}

	View.OnClickListener sureClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			TrackViewHelper.trackViewOnClick(v);
			String tableName = nameEdit.getText().toString().trim();
			final boolean isPacked = packCheck.isChecked();
			boolean isShare = false;

			// An empty name leaves the dialog open.
			if(TextUtils.isEmpty(tableName)){
				ToastUtils.INSTANCE.show(mActivity,mActivity.getString(R.string.pos_auth_name_not_null));
				return;
			}
			try {

				// Same name and same pack state close the dialog without calling the listener.
				if(originalName != null && originalName.equals(tableName) && packChecked == isPacked) {
					dismiss();
				}else{

					TableModel tableModel = new TableModel(mActivity);
					isShare = tableModel.isTableNameExists(tableName);
					tableModel.close();
					msgToChefText = msgToChefEdit.getText().toString().trim();
					// Example: originalName "A1", typed "A1", pack toggled makes this false, so
					// the listener gets "A1".
					if (isShare && (originalName == null || !originalName.equals(tableName) || packChecked == isPacked)) {
						if (!allowShare) {
							ToastUtils.INSTANCE.showResource(R.string.pos_gradesway_existed);
						} else {
							// Only onCancel acts; onExtra and onConfirm are empty.
							final ConfirmDialog confirmDialog = new ConfirmDialog(getContext(), new ConfirmDialog.ConfirmListener() {
								@Override
								public void onExtra() {

								}

								@Override
								public void onConfirm() {

								}

								@Override
								public void onCancel() {

									final TableModel tableModel = new TableModel(getContext());
									// the table number is the first run of digits in the name
									int start;
									// Example: "A12B3" gives start 1, end 3 and number 12; with no
									// digits the substring is empty and parseLong throws.
									for (start = 0; start < tableName.length(); start++) {
										if (Character.isDigit(tableName.charAt(start))) {
											break;
										}
									}
									int end = start;
									for (; end < tableName.length(); end++) {
										if (!Character.isDigit(tableName.charAt(end))) {
											break;
										}
									}
									String acceptIdentifier;
									try {
										acceptIdentifier = tableModel.getShareTableName(Long.parseLong(tableName.substring(start, end)));
									} catch (NumberFormatException e) {
										e.printStackTrace();
										tableModel.close();
										if (isShowing()) {
											dismiss();
										}
										return;
									}
									tableModel.close();
									// Null means no share name was found, so the listener is
									// skipped but the dialog still closes.
									if (acceptIdentifier == null) {
										ToastUtils.INSTANCE.showText("Too much for the same table");
									} else {
										listener.onConfirm(acceptIdentifier, isPacked, msgToChefText);
									}
									if (isShowing()) {
										dismiss();
									}
								}
							});
							confirmDialog.setLinkedMessage((CharSequence) getContext().getString(R.string.dialog_share_table_msg));
							confirmDialog.show();
						}
						// Without sharing, the dialog stays open for another name.
						return;
					}

					listener.onConfirm(tableName,isPacked, msgToChefText);

					dismiss();
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
				dismiss();
			}
		}

	};

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on each show, so a reused dialog picks up the latest setter values.
		if (originalName == null) {
			nameEdit.setText("");
		} else {
			nameEdit.setText(String.valueOf(originalName));
		}
		packCheck.setChecked(packChecked);
		nameEdit.requestFocus();
		// Selecting all lets typing replace a prefilled name.
		nameEdit.selectAll();
	}

	public void setPackChecked(boolean packed) {
		packChecked = packed;
	}
	
	public void setAllowShare(boolean allowShare) {
		this.allowShare = allowShare;
	}
	
	public void setOriginalName(String originalName) {
		this.originalName = originalName;
	}

	public void setListener(OnHoldTableListener listener) {
		this.listener = listener;
	}


}
