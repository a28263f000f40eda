/*
 * Coordinates the version check and the upgrade request for UpgradeAndEvaluationActivity.
 * checkUpgrade fetches the version list and fills betaVersion and stableVersion from its callback,
 * and then hands the response to the activity. requestUpgrade reads one of those two fields and
 * asks the server whether that upgrade is allowed. Because the fields are set only asynchronously,
 * requestUpgrade sends a null version until a checkUpgrade reply has arrived.
 */
package com.ixsalia.version.presenter;

import android.content.res.Resources;

import com.ixsalia.infrastructure.R;
import com.ixsalia.util.network.model.ApiResponse;
import com.ixsalia.util.NetworkUtils;
import com.ixsalia.util.NumberUtil;
import com.ixsalia.util.helpers.JsonUtils2;
import com.ixsalia.util.log.Logger2;
import com.ixsalia.version.model.info.VersionInfoResponse;
import com.ixsalia.version.api.VersionService;
import com.ixsalia.version.view.UpgradeAndEvaluationActivity;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UpgradeChecker {

  public String TAG = UpgradeChecker.class.getName();

  /**
   * getTargetVersion returns this field, and checkUpgrade resends it on later checks.
   */
  private String betaVersion;//targetVersion
  private String stableVersion;
  private UpgradeAndEvaluationActivity activity;
  private Resources resources;
  private VersionService service;

  public UpgradeChecker(UpgradeAndEvaluationActivity activity){

    this.activity = activity;
    resources = this.activity.asContext().getResources();
    service = new VersionService();
  }
  public void requestUpgrade(Boolean beta) {

    Callback<ApiResponse> callback = new Callback<ApiResponse>() {

      // The beta flag is copied into the callback when the callback is created, so the reply is
      // routed to the beta or the stable handlers that match this request.
      private boolean isBeta= beta;

      @Override
      public void onResponse(Call<ApiResponse> call, Response<ApiResponse> ret) {
        try {
          if(ret==null||ret.body()==null||ret.body().getJson()==null){
            activity.showMessage(resources.getString(R.string.pos_upgrade_server_process_fail));
            return;
          }
          String json = ret.body().getJson();
          JSONObject object = new JSONObject(json);
          // msg_no 0 means the upgrade is allowed, -6 means it is not allowed, and any other value
          // is a server failure. For example, {"msg_no":-6} received with isBeta false calls
          // onStableNotAllowed.
          int msgNo = object.getInt("msg_no");
          if(msgNo == 0){
            if(isBeta){
              activity.onBetaUpgrade();
            }else {
              activity.onStableUpgrade();
            }
          }else if(msgNo == -6){
            if(isBeta){
              activity.onBetaNotAllowed();
            }else {
              activity.onStableNotAllowed();
            }
          }else {
            activity.showMessage(resources.getString(R.string.pos_upgrade_server_process_fail));
          }
        } catch (JSONException e) {
          e.printStackTrace();
          activity.showMessage(resources.getString(R.string.pos_upgrade_server_process_fail));
        }
      }

      @Override
      public void onFailure(Call<ApiResponse> call, Throwable throwable) {
        activity.showMessage(resources.getString(R.string.pos_upgrade_check_network));
      }
    };
    // The value is null if no checkUpgrade reply has set the chosen field yet.
    String versionId = beta?betaVersion:stableVersion;
    service.fetchDownloadInfo(callback, versionId);
  }

  public void checkUpgrade() {
    if(NetworkUtils.isNetworkAvailable(activity.asContext())){


      Callback<ApiResponse> post = new Callback<ApiResponse>() {

        @Override
        public void onResponse(Call<ApiResponse> call, Response<ApiResponse> ret) {
          try {
            if (ret.isSuccessful()) {
              String json = ret.body().getJson();
              VersionInfoResponse message = JsonUtils2.fromJson(json, VersionInfoResponse.class);
              if (message != null) {
                // Case 2 deliberately falls through into case 1. For example, with versions [120,
                // 130] and app version code 120, betaVersion becomes "130" and stableVersion
                // becomes "120". If the first entry differs from the installed code, it overwrites
                // betaVersion instead. A list of any other size leaves both fields unchanged.
                switch (message.versions.size()){
                  case 2:
                    betaVersion = "" + message.versions.get(1).version;
                  case 1:
                    if(message.versions.get(0).version == NumberUtil.getAppVersionCode()){
                      stableVersion = "" + message.versions.get(0).version;
                    }else {
                      betaVersion = "" + message.versions.get(0).version;
                    }
                }
                // The activity receives the service so that it can make further calls, such as
                // rating, using the same class.
                activity.showVersionInfo(message, service);
              } else {
                Logger2.d(TAG, "VersionInfoResponse is null");
              }
              return ;
            } else {
              // A non-2xx status is thrown into the catch below, where it is only printed, so the
              // user sees no message for it.
              throw new Exception("request failed: " + ret.code() + " " + ret.message());
            }
          } catch (Exception e) {
            e.printStackTrace();
          }
        }

        @Override
        public void onFailure(Call call, Throwable throwable) {
          Logger2.d(TAG, "call to get VersionInfoResponse fail");
        }
      };
      // On the first check betaVersion is still null, so an empty target is sent. Later checks
      // send the beta version learned from the previous reply.
      String tar = getTargetVersion();
      String native_v = NumberUtil.getAppVersionCode()+"";
      if(tar!=null){
        service.fetchVersionInfo(post,  native_v, tar);
      }else {
        service.fetchVersionInfo(post,  native_v, "");
      }

    }else{
      // When offline, no request is made and the stored versions stay as they were.
      activity.showMessage(resources.getString(R.string.version_checkNetwork));
    }
  }

  /**
   * Forwards to VersionService unchanged, so the caller supplies and handles the callback itself.
   */
  public void submitRating(Callback<ApiResponse> callback,String ratingsSubmit, String version){
    service.submitRating(callback,ratingsSubmit, version);
  }

  public String getTargetVersion(){

    return betaVersion;
  }
}
