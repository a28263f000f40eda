/*
 * Loads the current user's evaluation for one version and passes it to MyEvaluationActivity. The
 * request goes through VersionService.fetchDownloadInfo with the stored version id. The reply is
 * first checked for msg_no with org.json and only then mapped into CommentListResponse. A null
 * body, a non-zero msg_no or a parse error calls onLoadFailed, while a transport failure shows the
 * check-network message instead.
 */
package com.ixsalia.version.presenter;

import android.content.res.Resources;

import com.ixsalia.infrastructure.R;
import com.ixsalia.util.network.model.ApiResponse;
import com.ixsalia.util.helpers.JsonUtils2;
import com.ixsalia.version.model.comment.CommentItem;
import com.ixsalia.version.model.comment.CommentListResponse;
import com.ixsalia.version.api.VersionService;
import com.ixsalia.version.view.MyEvaluationActivity;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EvaluationListLoader {

  private MyEvaluationActivity activity;
  private Resources resources;
  private VersionService service;
  private String versionId;

  public EvaluationListLoader(MyEvaluationActivity activity, String versionId){

    this.activity = activity;
    resources = this.activity.asContext().getResources();
    service = new VersionService();
    this.versionId = versionId;
  }
  public void loadEvaluations() {

    Callback<ApiResponse> callback = new Callback<ApiResponse>() {
      @Override
      public void onResponse(Call<ApiResponse> call, Response<ApiResponse> ret) {
        try {
          // Only a null body is treated as failure at this point, and the HTTP status code is not
          // checked separately. An error status whose body parses with msg_no 0 therefore proceeds
          // like a success.
          if (ret.body() == null) {
            activity.onLoadFailed();
            return;
          }
          String json = ret.body().getJson();
          // msg_no is read with org.json first, so a failure reply is never mapped into
          // CommentListResponse. A missing msg_no throws JSONException, which is reported as a load failure.
          JSONObject object = new JSONObject(json);
          int msgNo = object.getInt("msg_no");
          if(msgNo == 0){
            // The same JSON text is parsed a second time into the typed response. Only its message
            // field, a CommentItem, is handed to the view.
            CommentItem response = JsonUtils2.fromJson(ret.body().getJson(), CommentListResponse.class).message;
            activity.showEvaluations(response);
          }else{
            activity.onLoadFailed();
          }
        } catch (IOException e) {
          e.printStackTrace();
          activity.onLoadFailed();
        } catch (JSONException e) {
          e.printStackTrace();
          activity.onLoadFailed();
        }
      }

      @Override
      public void onFailure(Call<ApiResponse> call, Throwable throwable) {
        // A transport failure shows a message instead of calling onLoadFailed, so the view's
        // failure state is not entered in this case.
        activity.showMessage(resources.getString(R.string.pos_upgrade_check_network));
      }
    };
    service.fetchDownloadInfo(callback, versionId);
  }
}
