package app.login.qrcode;

import com.ixsalia.util.network.model.ApiResponse;

/**
 * Receives the response, a success flag and the upload details together.
 */
public interface OnResultListener {
	public void onResult(ApiResponse response, boolean isSuccess, UploadResult result);
}
