package app.login.qrcode;

import com.ixsalia.util.network.model.ApiResponse;

/**
 * Receives the response and the upload details when finished.
 */
public interface OnCompleteListener {
	public void onComplete(ApiResponse response, UploadResult result);
}
