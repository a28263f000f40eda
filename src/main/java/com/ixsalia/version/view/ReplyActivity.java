/*
 * Screen for typing a reply about one version and sending it through ReplySubmitter. Blank input
 * is rejected with a toast before any request is made. On success the screen shows a confirmation
 * toast and closes, while failures are shown as toasts by the submitter's callbacks.
 */
package com.ixsalia.version.view;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ixsalia.infrastructure.R;
import com.ixsalia.track.util.TrackViewHelper;
import com.ixsalia.util.helpers.ToastUtils;
import com.ixsalia.version.presenter.ReplySubmitter;

public class ReplyActivity extends BaseView {

  EditText feedbackInput;

  ReplySubmitter submitter;

  private void initViews(){

    feedbackInput = (EditText)findViewById(R.id.if_feedback);
  }

  View.OnClickListener submitListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      TrackViewHelper.trackViewOnClick(v);
      String feedback = feedbackInput.getText().toString().trim();

      boolean validated = true;
      // The text was trimmed just above, so whitespace-only input counts as empty here.
      if("".equals(feedback) || feedback == null){
        showMessage("请输入内容，再提交");
        validated = false;
      }

      if(validated)
        submitter.submitReply(feedback);
    }
  };

  /**
   * Called from ReplySubmitter's callback only after the server confirms the reply. The toast is
   * shown before the screen closes.
   */
  public void onReplySuccess() {

    ToastUtils.instance.showText("回复成功");
    finish();
  }

  public void showMessage(String message) {

    ToastUtils.instance.showText(message);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The custom title feature is requested before setContentView, which Android requires for it
    // to take effect.
    requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

    setContentView(R.layout.input_feedback);
    getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
      R.layout.pos_submit_title);
    TextView text = (TextView) findViewById(R.id.title_text);
    text.setText("回复");
    Button right = (Button) findViewById(R.id.title_right);
    right.setText(R.string.if_submit);
    right.setOnClickListener(submitListener);

    initViews();

    // The version id comes from the "version_id" extra, and every reply sent from this screen goes
    // with that id.
    submitter = new ReplySubmitter(this, getIntent().getStringExtra("version_id"));
  }

  public Context asContext() {
    return this;
  }
}
