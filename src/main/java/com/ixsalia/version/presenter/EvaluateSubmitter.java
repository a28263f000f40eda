/*
 * Submits a star rating and a text evaluation for one version and reports the result to
 * DoEvaluateActivity. submit converts the rating to a string and posts it through
 * VersionService.submitEvaluation. onSubmitSuccess runs only when the HTTP call succeeds, a body
 * is present and msg_no is 0. A network failure shows a check-network message, and every other
 * outcome shows the server-failure message.
 */
package com.ixsalia.version.presenter;

import android.content.res.Resources;

import com.ixsalia.infrastructure.R;
import com.ixsalia.util.network.model.ApiResponse;
import com.ixsalia.util.helpers.JsonUtils2;
import com.ixsalia.version.model.evaluation.EvaluationResponse;
import com.ixsalia.version.api.VersionService;
import com.ixsalia.version.view.DoEvaluateActivity;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EvaluateSubmitter {

  private DoEvaluateActivity activity;
  private Resources resources;
  private VersionService service;
  private String versionId;

  public EvaluateSubmitter(DoEvaluateActivity activity, String versionId){

    this.activity = activity;
    // Resources is captured once so that the asynchronous callbacks can look up strings without
    // going back to the activity.
    resources = this.activity.asContext().getResources();
    service = new VersionService();
    this.versionId = versionId;
  }
  public void submit(int ranks, String titles) {

    Callback<ApiResponse> callback = new Callback<ApiResponse>() {
      @Override
      public void onResponse(Call<ApiResponse> call, Response<ApiResponse> ret) {
        try {
          if (!ret.isSuccessful() || ret.body() == null) {
            activity.showMessage(resources.getString(R.string.pos_upgrade_server_process_fail));
            return;
          }
          // A parse IOException is caught below and shown as the same server-failure message as a
          // non-zero msg_no.
          EvaluationResponse response = JsonUtils2.fromJson(ret.body().getJson(), EvaluationResponse.class);
          if(response.msg_no == 0){
            activity.onSubmitSuccess();
          }else{
            activity.showMessage(resources.getString(R.string.pos_upgrade_server_process_fail));
          }
        } catch (IOException e) {
          e.printStackTrace();
          activity.showMessage(resources.getString(R.string.pos_upgrade_server_process_fail));
        }
      }

      @Override
      public void onFailure(Call<ApiResponse> call, Throwable throwable) {
        activity.showMessage(resources.getString(R.string.pos_upgrade_check_network));
      }
    };
    // The integer rating is sent as text, so 4 becomes "4".
    service.submitEvaluation(callback, ranks+"", titles, versionId);
  }
}
