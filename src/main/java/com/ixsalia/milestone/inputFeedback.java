/*
 * Lets the user type feedback and send it with the button in a custom title bar. Non-empty text
 * goes to NumberUtil.submitFeedback, which reports the outcome through resultHandler as a message
 * code. Code 2 means success: a thank-you toast, parsing of the JSON reply, an optional preference
 * update, then the input is cleared and the screen closes. Codes 0 and 1 show an error toast and
 * keep the screen open so the user can retry.
 */
package com.ixsalia.milestone;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ixsalia.db.R;
import com.ixsalia.db.shop.PreferenceManager2;
import com.ixsalia.track.util.TrackViewHelper;
import com.ixsalia.ui.ActivityRoot;
import com.ixsalia.util.NumberUtil;
import com.ixsalia.util.helpers.ToastUtils;
import com.ixsalia.util.numeral.JsonUtil;

import java.util.HashMap;

public class inputFeedback extends ActivityRoot {
	EditText feedbackInput;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title feature has to be requested before setContentView, and setFeatureInt
		// has to come after it, for the title layout to be applied.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(com.ixsalia.vip.R.layout.input_feedback);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, com.ixsalia.vip.R.layout.pos_submit_title);
		TextView pos_title = (TextView) findViewById(R.id.title_text );
		pos_title.setText(getString(R.string.order_type_feedback));
		Button confirm=(Button) findViewById(com.ixsalia.vip.R.id.title_right);
		confirm.setText(R.string.if_submit);
		confirm.setOnClickListener(submitClickListener);
		feedbackInput=(EditText) findViewById(com.ixsalia.vip.R.id.if_feedback);
	}
	View.OnClickListener submitClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			TrackViewHelper.trackViewOnClick(v);

			String feedBack = feedbackInput.getText().toString().trim();
			// The text is trimmed first, so input made only of spaces counts as empty and shows
			// the prompt toast.
			if ("".equals(feedBack) || (feedBack == null)) {
				ToastUtils.instance.showResource(R.string.pos_upgrade_please_enter_the_feedback_content);
			}else {
				// The result is not returned here; it arrives later as a message on resultHandler.
				// "COMMENT" is sent as the feedback type.
				NumberUtil.submitFeedback(inputFeedback.this, resultHandler,getString(R.string.pos_upgrade_feedback_no_context),"COMMENT",feedBack);
			}
		}
	};
	Handler resultHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String reply = null;
			HashMap<String, Object> map;
			// Code 0 is a server-side failure, 1 is a network problem and 2 is success; any other
			// code is ignored.
			switch (msg.what) {
			case 0:
				ToastUtils.instance.showResource(R.string.pos_upgrade_server_process_fail);
				break;
			case 1:
				ToastUtils.instance.showResource(R.string.pos_upgrade_check_network);
				break;
			case 2:
				ToastUtils.instance.showResource(R.string.pos_upgrade_thanks_for_your_feedback);
				reply = String.valueOf(msg.obj);
				map = JsonUtil.jsonToMap(reply);
				// Only the exact string "TRUE" under bIsSuccess stores the upgrade description and
				// feedback type in preferences. The toast, the clearing and finish happen either
				// way.
				if ("TRUE".equals((String)map.get("bIsSuccess"))) {
					PreferenceManager2 mPreferenceManager=new PreferenceManager2(inputFeedback.this);
					mPreferenceManager.setFeedbackUpgradeDesc((String)map.get("sUpgradeDescOfFeedback"), (String)map.get("sFeedbackType"));
				}
				feedbackInput.setText("");
				finish();
				break;
			}
			super.handleMessage(msg);
		}
	};
}
