/*
 * Dialog with the reader input layout. Its close button records the click through TrackViewHelper
 * and dismisses, and each start gives focus to the view with id et.
 */
package com.ixsalia.print.cardreader;

import android.view.View;

import com.ixsalia.diamond.R;
import com.ixsalia.track.util.TrackViewHelper;
import com.ixsalia.ui.ActivityRoot;
import com.ixsalia.ui.dialog.BaseDialog;

public class ReaderInputDialog extends BaseDialog {

	View inputView;

	public ReaderInputDialog(ActivityRoot activityRoot) {
		super(activityRoot, R.layout.dialog_reader_input);

		inputView = findViewById(R.id.et);

		findViewById(com.ixsalia.db.R.id.close).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                TrackViewHelper.trackViewOnClick(v);
                ReaderInputDialog.this.dismiss();
            }

        });
	}

	@Override
	protected void onStart() {
		super.onStart();

		// findViewById gives null when the layout has no such id, so focus is skipped then.
		if (inputView != null) {
			inputView.requestFocus();
		}
	}

}
