/*
 * Sends signed JSON POST requests for version ratings, replies, feedback and version lookups, and
 * delivers each reply asynchronously. Each public method wraps its arguments in a request model
 * and passes it, with an endpoint from ServerUrls, to send. send serializes the model, adds the
 * app id, a timestamp in seconds and a signature, then enqueues the call so that only the caller's
 * Callback sees the outcome. The class keeps no state, so any number of instances can be created.
 */
package com.ixsalia.version.api;

import androidx.annotation.Nullable;

import com.ixsalia.basic.RootApplication;
import com.ixsalia.db.util.ServiceLocator;
import com.ixsalia.util.network.model.ApiResponse;
import com.ixsalia.network.ApiService;
import com.ixsalia.network.JsonBody;
import com.ixsalia.pos.core.ServerUrls;
import com.ixsalia.util.CommonUtil;
import com.ixsalia.util.base64.Encryptor;
import com.ixsalia.util.helpers.JsonUtils2;
import com.ixsalia.version.model.evaluation.EvaluationRequest;
import com.ixsalia.version.model.feedback.FeedbackRequest;
import com.ixsalia.version.model.rating.RatingRequest;
import com.ixsalia.version.model.comment.VersionCommentRequest;
import com.ixsalia.version.model.reply.ReplyRequest;
import com.ixsalia.version.model.info.VersionInfoRequest;

import retrofit2.Call;
import retrofit2.Callback;

public class VersionService {

  /**
   * The ranks and titles arguments come after the callback but are reordered for
   * EvaluationRequest, which takes versionId first. The request goes to the versionComment
   * endpoint.
   */
  public void submitEvaluation(Callback<ApiResponse> call, String ranks, String titles, String versionId){
    EvaluationRequest request = new EvaluationRequest(versionId, ranks, titles);
    send(request, ServerUrls.instance.versionComment(), call);
  }

  public void fetchVersionInfo(Callback<ApiResponse> call, String version, String versionId) {
    VersionInfoRequest request = new VersionInfoRequest(version, versionId);
    send(request, ServerUrls.instance.versionInfo(), call);
  }


  /**
   * Posts a ReplyRequest with the version id and the reply text to the versionReply endpoint.
   * ReplySubmitter sends its replies through this method.
   */
  public void fetchUpgradeInfo(Callback<ApiResponse> call, String versionId, String content) {
    ReplyRequest request = new ReplyRequest(versionId, content);
    send(request, ServerUrls.instance.versionReply(), call);
  }

  /**
   * Posts a VersionCommentRequest carrying only the version to versionCommentInfo.
   * EvaluationListLoader and UpgradeChecker.requestUpgrade both read their replies from this
   * endpoint.
   */
  public void fetchDownloadInfo(Callback<ApiResponse> call, String version) {
    VersionCommentRequest request = new VersionCommentRequest(version);
    send(request, ServerUrls.instance.versionCommentInfo(), call);
  }


  /**
   * 提交意见反馈
   *
   * @param call  回调函数
   * @param submitType 上传类型
   * @param feedbackContent 上传内容
   * @param versionId 版本id
   * */
  public void submitFeedback(Callback<ApiResponse> call, String submitType, String feedbackContent, String versionId) {
    FeedbackRequest request = new FeedbackRequest(versionId, submitType, feedbackContent);
    send(request, ServerUrls.instance.versionReplyMore(), call);
  }

  /**
   * Posts a RatingRequest to the versionInfoMore endpoint. UpgradeChecker.submitRating forwards to
   * this method.
   */
  public void submitRating(Callback<ApiResponse> call, String ratings, String version) {
    RatingRequest request = new RatingRequest(version, ratings);
    send(request, ServerUrls.instance.versionInfoMore(), call);
  }

  public <T> void send(
      @Nullable T data,
      @Nullable String url,
      Callback<ApiResponse> callback) {

    String postJson = JsonUtils2.toJson3(data);
    ApiService api= ServiceLocator.instance.getService(ApiService.class);
    JsonBody body = new JsonBody(postJson);
    // The timestamp is in whole seconds: 12345678 ms becomes "12345".
    String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
    // The signature covers the UTF-8 bytes of the timestamp, keyed with the app id bytes. The same
    // timestamp string is passed to the call below, so the value that is signed matches the value
    // that is sent.
    String sign = Encryptor.SignatureHelper.sign(CommonUtil.toUtf8(timestamp), CommonUtil.toBytes(RootApplication.getDbHelper().getAppId()));
    Call<ApiResponse> request = api.request(url, body, RootApplication.getDbHelper().getAppId(), timestamp, sign);
    // enqueue returns at once, and the result arrives later through either onResponse or onFailure
    // of callback.
    request.enqueue(callback);
  }

}
