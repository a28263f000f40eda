/*
 * Posts the user's reply text for one version and reports the result to ReplyActivity. A reply
 * counts as successful only when msg_no is 0 and the message text is exactly "reply success". Any
 * other reply shows the server-failure message, and a transport error shows the check-network
 * message.
 */
package com.ixsalia.version.presenter;

import android.content.res.Resources;

import com.ixsalia.infrastructure.R;
import com.ixsalia.util.network.model.ApiResponse;
import com.ixsalia.util.helpers.JsonUtils2;
import com.ixsalia.version.model.reply.ReplyResponse;
import com.ixsalia.version.api.VersionService;
import com.ixsalia.version.view.ReplyActivity;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ReplySubmitter {

  private ReplyActivity activity;
  private Resources resources;
  private VersionService service;
  private String versionId;

  public ReplySubmitter(ReplyActivity activity, String versionId){

    this.activity = activity;
    resources = this.activity.asContext().getResources();
    service = new VersionService();
    this.versionId = versionId;
  }

  public void submitReply(String feedback) {

    Callback<ApiResponse> callback = new Callback<ApiResponse>() {
      @Override
      public void onResponse(Call<ApiResponse> call, Response<ApiResponse> ret) {
        // The null-body check sits outside the try block because it throws nothing. The try below
        // only guards JSON parsing.
        if (ret.body() == null) {
          activity.showMessage(resources.getString(R.string.pos_upgrade_server_process_fail));
          return;
        }
        try {
          ReplyResponse response = JsonUtils2.fromJson(ret.body().getJson(), ReplyResponse.class);
          // Both conditions are required: a reply with msg_no 0 but any other message text, such
          // as "ok", is still reported as a failure.
          if(response.msg_no == 0 && "reply success".equals(response.message)){
            activity.onReplySuccess();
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
    // The version id given to the constructor travels with every reply sent by this instance.
    service.fetchUpgradeInfo(callback, versionId, feedback);
  }
}
