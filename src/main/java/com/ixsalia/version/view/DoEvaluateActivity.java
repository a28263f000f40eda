/*
 * Screen for writing a star rating and text evaluation of one version. The submit button in the
 * custom title bar checks that the network is available, then validates the input and hands it to
 * EvaluateSubmitter, which calls back onSubmitSuccess or showMessage. The "FROM" intent extra
 * decides what happens after a successful submit.
 */
package com.ixsalia.version.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.ixsalia.infrastructure.R;
import com.ixsalia.track.util.TrackViewHelper;
import com.ixsalia.util.CommonUtil;
import com.ixsalia.util.NetworkUtils;
import com.ixsalia.util.helpers.ToastUtils;
import com.ixsalia.version.presenter.EvaluateSubmitter;

public class DoEvaluateActivity extends BaseView {

  EditText feedbackInput;
  RatingBar ratingBar;
  View ranksHintView;
  View feedbackHintView;
  /**
   * Read from the "FROM" extra. 1 only closes the screen, and 2 thanks the user and opens
   * MyEvaluationActivity. Any other value, including the default 0, leaves the screen open after
   * success.
   */
  int from  ;
  String versionId;

  EvaluateSubmitter submitter;

  private void initViews(){

    feedbackInput = (EditText)findViewById(R.id.if_feedback);
    ranksHintView = findViewById(R.id.ranksHint);
    feedbackHintView = findViewById(R.id.feedbackHint);
    ratingBar = (RatingBar)findViewById(R.id.ranks);
  }

  View.OnClickListener submitListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      TrackViewHelper.trackViewOnClick(v);
      if(!NetworkUtils.isNetworkAvailable(DoEvaluateActivity.this)){
        ToastUtils.instance.showText("请检查网络");
        return;
      }
      String feedback = feedbackInput.getText().toString().trim();
      // The rating is truncated to an integer, so 3.5 stars is sent as 3, and a rating of 0 fails
      // validation.
      int ranks = (int) ratingBar.getRating();

      boolean validated = true;
      // After trim, input made only of spaces becomes "" and shows the feedback hint.
      if("".equals(feedback) || feedback == null){
        feedbackHintView.setVisibility(View.VISIBLE);
        validated = false;
      }
      if(ranks <= 0){
        ranksHintView.setVisibility(View.VISIBLE);
        validated = false;
      }

      // Both checks run before this test, so an empty text and a zero rating display both hints at
      // once.
      if(validated)
        submitter.submit(ranks, feedback);
    }
  };

  public void onSubmitSuccess() {
    if(1 == from){
      finish();
    }else if(2 == from){
      showMessage(getString(R.string.pos_upgrade_thanks_for_your_feedback));
      Intent intent = new Intent(this, MyEvaluationActivity.class);
      // The version id is passed on so that the evaluation list loads the same version that was
      // just rated.
      intent.putExtra("version_id", versionId);
      startActivity(intent);
      finish();
    }
  }

  public void showMessage(String message) {

    ToastUtils.instance.showText(message);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // requestWindowFeature must be called before setContentView, and setFeatureInt must come after
    // it, for the custom title layout to apply.
    requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

    setContentView(R.layout.version_do_evaluate);
    getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
      R.layout.pos_submit_title);
    CommonUtil.applyStyle(this);
    TextView text = (TextView) findViewById(R.id.title_text);
    text.setText("写评论");
    Button right = (Button) findViewById(R.id.title_right);
    right.setText(R.string.if_submit);
    right.setOnClickListener(submitListener);

    initViews();
    // submitter is only assigned here, after the listener was attached. Its version id comes from
    // the "version_id" extra and may be null if the extra is missing.
    from = getIntent().getIntExtra("FROM", 0);
    versionId = getIntent().getStringExtra("version_id");
    submitter = new EvaluateSubmitter(this, versionId);
  }

  public Context asContext() {
    return this;
  }
}
