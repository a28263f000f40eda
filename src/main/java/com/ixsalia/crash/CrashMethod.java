/*
 * Shows a crash screen that takes a crash file path and time from the launching intent, starts a
 * CrashSender with them and asks the user through a confirm dialog whether to send the report.
 * Confirming queues CrashReporter.sendCrashEmails on an RxJava I/O thread when the network is up,
 * then restarts the app. An empty path skips the dialog and restarts at once.
 */
package com.ixsalia.crash;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ixsalia.basic.RootApplication;
import com.ixsalia.crash.model.CrashConfig;
import com.ixsalia.crash.model.CrashSender;
import com.ixsalia.db.R;
import com.ixsalia.db.shop.PreferenceManager2;
import com.ixsalia.login.view.LoginActivity;
import com.ixsalia.milestone.CustomerInfoUploader;
import com.ixsalia.ui.ActivityRoot;
import com.ixsalia.util.ActivityUtils;
import com.ixsalia.util.CommonUtil;
import com.ixsalia.util.NetworkUtils;
import com.ixsalia.util.helpers.ToastUtils;
import com.ixsalia.ui.dialog.ConfirmDialog;

import java.util.Locale;

public class CrashMethod extends ActivityRoot {
	private String path;
	private String crashTime;
	private CrashConfig config = new CrashConfig();

	@SuppressLint("HandlerLeak")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Reads the "path" and "crashtime" extras; the report flow runs only when the path is
		// non-empty.
		Bundle b = getIntent().getExtras();
		this.path = b.getString("path");
		this.crashTime = b.getString("crashtime");
		if (path.length() == 0 || path.equals("")) {
			ToastUtils.instance.showResource(com.ixsalia.diamond.R.string.crash_m_error_mettion);
			restartApp();
			return;
		} else {
			Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
				}
			};
			// The sender is started before the dialog appears, whatever the user later chooses.
			new CrashSender(this, handler, path, crashTime).start();

			ConfirmDialog.ConfirmListener listener = new ConfirmDialog.ConfirmListener() {

				@Override
				public void onConfirm() {
					// 收到崩溃信息后发送崩溃邮件
					if (NetworkUtils.isNetworkAvailable(CrashMethod.this)) {
						// The upload runs off the main thread, and restartApp is called right
						// after scheduling it without waiting.
						Runnable task = new Runnable() {

							@Override
							public void run() {
								CrashReporter.sendCrashEmails();
							}
						};
						io.reactivex.schedulers.Schedulers.io().scheduleDirect(task);
					}
					// 重启
					restartApp();
				}

				// Cancel and dismiss do nothing here; only confirm restarts the app.
				@Override
				public void onCancel() {
				}

				@Override
				public void onDismiss() {
				}
			};
			ConfirmDialog confirmDialog = new ConfirmDialog(this, 3, listener);
			confirmDialog.setTitleText(getString(R.string.crash_m_dialog_t));
			confirmDialog.setMessageText((CharSequence) getString(com.ixsalia.diamond.R.string.crash_m_error_mettion));
            confirmDialog.setConfirmText(getString(com.ixsalia.diamond.R.string.crash_m_send));

			confirmDialog.show();
		}
	}

	/**
	 * Closes the preference store, cursor and uploader it opens before navigating away, then
	 * finishes this activity.
	 */
	private void restartApp() {
		PreferenceManager2 pm = new PreferenceManager2(this);
		String lastShopId = pm.getLastShopId();
		boolean isLoggedIn = pm.isLoggedIn();
		pm.close();
		CustomerInfoUploader snUploader = new CustomerInfoUploader(this);
		Cursor snUploaderCursor = snUploader.queryShop(lastShopId);
		Class nextActivity = ActivityUtils.getMainActivityClass(getBaseContext());
		// Goes to LoginActivity when no shop row matches the last shop id or the user is logged
		// out; a logged-in user with an empty cursor still gets the login screen.
		if (snUploaderCursor == null || !snUploaderCursor.moveToFirst() || !isLoggedIn) {
			nextActivity = LoginActivity.class;
		}
		if (null != snUploaderCursor) {
			snUploaderCursor.close();
		}
		snUploader.close();
		// Stops, then releases, the application-wide message client before the next screen starts.
		RootApplication.getInstance2().getMessageClient().stop();
		RootApplication.getInstance2().getMessageClient().release();
		// 恢复非中文环境默认的本地化
		if (!CommonUtil.isChineseLocale(RootApplication.getInstance2())) {
			Locale.setDefault(Locale.US);
		}

		Intent intent = new Intent(getBaseContext(), nextActivity);
		// CLEAR_TOP drops activities above an existing instance of the target; finish() then
		// closes this crash screen.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		this.finish();
	}
}
