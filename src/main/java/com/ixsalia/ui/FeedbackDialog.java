/*
 * Shows a feedback dialog that cannot be cancelled and sends the typed text along with two feature
 * values. The send button checks for non-empty text and an available network, then passes the text
 * and the handler to NumberUtil.sendFeedback, hides the soft keyboard and dismisses. The handler
 * turns message codes into toasts. For code 2 it also parses msg.obj as JSON and, on success,
 * stores the returned feedback details through PreferenceManager2.
 */
package com.ixsalia.ui;

import android.content.Context;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.ixsalia.db.shop.PreferenceManager2;
import com.ixsalia.infrastructure.R;
import com.ixsalia.track.util.TrackViewHelper;
import com.ixsalia.ui.dialog.BaseDialog2;
import com.ixsalia.util.NetworkUtils;
import com.ixsalia.util.NumberUtil;
import com.ixsalia.util.helpers.ToastUtils;
import com.ixsalia.util.numeral.JsonUtil;

import java.util.HashMap;
import java.util.List;

public class FeedbackDialog extends BaseDialog2{
	private Context context;
	private EditText contentEdit;
	private Button sendButton;
	private Window window;
	/**
	 * Created with no Looper argument, so it is bound to the looper of the thread that builds the
	 * dialog. Codes 0 and 1 only show error toasts, and code 2 shows thanks before reading the
	 * reply.
	 */
	Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				ToastUtils.instance.showResource( R.string.pos_upgrade_server_process_fail);
				break;
			case 1:
				ToastUtils.instance.showResource( R.string.pos_upgrade_check_network);
				break;
			case 2:
				ToastUtils.instance.showResource( R.string.pos_upgrade_thanks_for_your_feedback);
				// String.valueOf turns a null obj into the text "null" rather than throwing, and
				// an unparsable reply ends handling at the early return below.
				HashMap<String, Object> oJson=JsonUtil.jsonToMap(String.valueOf(msg.obj));
				if (oJson == null) {
					return;
				}
				// A reply without bIsSuccess counts as "FALSE", so nothing is saved.
				String sbIsSuccess = oJson.containsKey("bIsSuccess") ? (String)oJson.get("bIsSuccess") : "FALSE";
				if ("TRUE".equals(sbIsSuccess)) {
					PreferenceManager2 vPreferenceManager2 = new PreferenceManager2(context);
					// Both keys must be present; if either is missing, nothing is written.
					if (oJson.containsKey("sUpgradeDescOfFeedback") && oJson.containsKey("sFeedbackType")) {
						vPreferenceManager2.saveFeedback((String)oJson.get("sUpgradeDescOfFeedback"), (String)oJson.get("sFeedbackType"));
					}
				}
				break;
			}
			super.handleMessage(msg);
		}
	};
	private int position;
	private String feature;
	private List<HashMap<String, String>> feedbackList;
	public FeedbackDialog(Context context, int theme,int viewId,int position,List<HashMap<String, String>> feedbackList,String feature){
		super(context,theme);
		this.context = context;
		// The content view must be set before initViews, which looks up btnSend and et_content in
		// this window.
		this.setContentView(viewId);
		this.window = getWindow();
		this.position = position;
		this.feedbackList = feedbackList;
		this.feature = feature;
		initViews();
		setCancelable(false);
	}
	public void initViews(){
		sendButton = (Button) window.findViewById(R.id.btnSend);
		contentEdit  = (EditText) window.findViewById(R.id.et_content);
		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TrackViewHelper.trackViewOnClick(v);
				String contentString = contentEdit.getText().toString().trim();
				if("".equals(contentString)||contentString == null){
					ToastUtils.instance.showResource(R.string.pos_upgrade_please_enter_the_feedback_content);
				}else{
					// With no network the dialog closes without sending, and the typed text is
					// lost.
					if (! NetworkUtils.isNetworkAvailable(context)) {// 判断网络是否连接
						ToastUtils.instance.showResource( R.string.pos_upgrade_network_err);
						dismiss();
						return;
					}
					// feedbackList must hold an entry at position, or get throws; a missing
					// "feature" key gives null.
					String feature = feedbackList.get(position).get("feature");
					contentString = contentEdit.getText().toString().trim();
					NumberUtil.sendFeedback(context, handler,feature,FeedbackDialog.this.feature,contentString);
					// peekDecorView returns null if the decor was never created, and in that case
					// hiding the keyboard is skipped.
					View decorView = getWindow().peekDecorView();
			        if (null != decorView) {
			          ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(decorView.getWindowToken(), 0);
				      }
					dismiss();
				}
			
			}
		});	
	}
	// Consumes the back key so the dialog cannot be closed with it.
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getRepeatCount() > 0) {
			return false;
		}
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 ){
			
			return true;
			
		}else {
			return false;
		}
	}
}
