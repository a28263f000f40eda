/*
 * Dialog with one label showing load progress as a percentage; setProgress(42) displays "42%".
 */
package com.ixsalia.main;

import android.content.Context;
import android.widget.TextView;

import com.ixsalia.diamond.R;
import com.ixsalia.ui.dialog.BaseDialog;

public class LoadDialog extends BaseDialog {

	private TextView progressText;

	public LoadDialog(Context context) {
		super(context, R.layout.pos_x5_load_dialog);
		initViews();
	}
	
	private void initViews() {
		progressText = (TextView) mView.findViewById(R.id.tv_show_state);
	}

	public void setProgress(int progress) {
		progressText.setText(progress+"%");
	}

	@Override
	public void show() {
		super.show();
	}
	
	
}
