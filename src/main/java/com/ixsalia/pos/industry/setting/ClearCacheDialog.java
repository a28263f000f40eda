/*
 * Backs up, syncs, emails and then wipes the POS's local data when the user confirms, and shows
 * the cache size in the meantime. Each step runs on an RxJava io thread and reports back to the
 * handler with a message code. The chain is: sure click, space check (3 or 4), local backup (5 or
 * 6), cloud upload (2), email (7 or 8), and finally clearAllData. A failing step shows a toast
 * where one is coded and calls resetSureButton, which closes the dialog. The constructor installs
 * the sync-success listener and starts reading the cache size.
 */
package com.ixsalia.pos.industry.setting;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixsalia.backup.BackupFileManager;
import com.ixsalia.basic.RootApplication;
import com.ixsalia.db.constants.DbConstants;
import com.ixsalia.db.cursor.DatabaseNames;
import com.ixsalia.db.shop.PreferenceManager2;
import com.ixsalia.db.sync.SyncTableNames;
import com.ixsalia.diamond.R;
import com.ixsalia.milestone.CustomerInfoUploader;
import com.ixsalia.track.util.TrackViewHelper;
import com.ixsalia.ui.ProgressBarCircularIndeterminate;
import com.ixsalia.ui.dialog.BaseDialog;
import com.ixsalia.util.PosUtils;
import com.ixsalia.util.file.CacheManager;
import com.ixsalia.util.file.FileUtils;
import com.ixsalia.util.helpers.ToastUtils;
import com.ixsalia.util.log.Logger2;
import com.ixsalia.util.logger.LogReporter;
import com.ixsalia.util.mail.MailSender;

import app.pay.cloud.check.OtherPayLayout;
import app.pay.cloud.sync.PaySettingView;

import hugo.weaving.DebugLog;

import java.io.File;
import java.util.Map;
import java.util.Set;

/**
 * 清除缓存
 */
public class ClearCacheDialog extends BaseDialog {
	
	private Context context;
	private View sureButton;
	private View cancelButton;
	private TextView clearCashText;
	private TextView stateText;
	/**
	 * Filled on an io thread and shown by message 1 on the handler thread.
	 */
	private String cacheSizeText;
	private ProgressBarCircularIndeterminate progressBar;
	/**
	 * Shown in place of the sure button once confirm is clicked.
	 */
	private ProgressBarCircularIndeterminate sureProgressBar;
	/**
	 * Empty until the sure click reads it from the shop preferences. It keeps its earlier value
	 * when the SD card is not ready.
	 */
	private String backupPath = "";
	/**
	 * Runs the upload calls and holds the sync-progress state that uploadSyncData marks as busy.
	 */
	private PaySettingView syncHelper;//云同步
	
	/**
	 * Field initializers, including handler, run before this body, so the io task started by
	 * initCacheAndSync always has a handler to post to.
	 */
	public ClearCacheDialog(Context context) {
		super(context, R.layout.pos_clear_dialog_dialog);
		this.context = context;
		bindViews();
		setListeners();
		initCacheAndSync();
	}
	
	/**
	 * 删除全部数据，恢复到刚开始使用POS的状态
	 */
	private void clearAllData(){
		//清除缓存
		CacheManager.instance.clearCache(context);
		//删除本地数据库
		boolean deleteDbFile = deleteLocalData(1);
		//删除本地照片
		boolean deletePiclePath = FileUtils.instance.deleteDirByPath(DbConstants.rootPath);
		//删除本地照片后，需重置根目录
		DatabaseNames.reset();

		//显示删除成功
		if (deleteDbFile&deletePiclePath) {
			// Success is reported only when both the database delete and the photo-root delete
			// returned true. A single false gives the failure toast, and the dialog closes in
			// either case.
			ToastUtils.instance.showResource(R.string.clear_cache_success);
		}else {
			ToastUtils.instance.showResource(R.string.clear_cache_failed);
		}
		//重置按钮状态
		resetSureButton();
	}

	/**
	 * 本地sd卡备份
	 */
	private void backupLocally() {
		// Runs the backup off the main thread. getFirst() of the result is the success flag, which
		// maps to 5 (go on to upload) or 6 (toast and close).
		io.reactivex.schedulers.Schedulers.io().scheduleDirect(() -> {
			boolean backupSuccess = BackupFileManager.backup(context, backupPath,
					context.getString(com.ixsalia.db.R.string.backup_menu_file_directory), false).getFirst();
			handler.sendEmptyMessage(backupSuccess ? 5 : 6); // 发送消息，备份完成
		});
	}

	/**
	 * Installs the sync listener and starts the cache-size read. After each successful sync the
	 * listener runs PosUtils.onSyncFinished, then looks up missed records for the current shop on
	 * an io thread. It reports the map only when countMissedRecords is non-zero, and errors are
	 * only printed.
	 */
	@DebugLog
	private void initCacheAndSync() {
		//初始化云同步对象
		syncHelper = new PaySettingView(context);
		//同步数据
		syncHelper.setOnSyncSuccessListener(() -> {
			Logger2.instance.info("初始化缓存大小","清除缓存时同步上传成功。。。");
			//判断漏传数据的量
			PosUtils.onSyncFinished(getContext());
			OtherPayLayout.findMissedRecords(RootApplication.getDbHelper().getShopId(), io.reactivex.schedulers.Schedulers.io())
					.filter((io.reactivex.functions.Predicate<Map<String, Set<String>>>) map -> 0 != OtherPayLayout.countMissedRecords(map))
					.subscribe(map -> LogReporter.reportMessageForced(map.toString(), "SYNC_MISSED_RECORD", true),
							Throwable::printStackTrace);
		});

		//获取缓存大小
		io.reactivex.schedulers.Schedulers.io().scheduleDirect(() -> {
			// A failed size read is only printed. Message 1 is still sent, so the spinner hides
			// either way.
			try {
				cacheSizeText = CacheManager.instance.getCacheSizeText(context);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			handler.sendEmptyMessage(1); // 发送初始化缓存消息
		});
	}

	private void bindViews() {
		LinearLayout cashframe = (LinearLayout)findViewById(com.ixsalia.vip.R.id.layCashFrameId);
		clearCashText = (TextView) mView.findViewById(R.id.tv_clear_cash);
		stateText = (TextView) mView.findViewById(R.id.tv_show_state);
		progressBar = (ProgressBarCircularIndeterminate) mView.findViewById(com.ixsalia.db.R.id.ivProgress);
		sureProgressBar = mView.findViewById(R.id.iv_sure_progress);
		
		sureButton = mView.findViewById(com.ixsalia.db.R.id.sure);
		cancelButton = mView.findViewById(com.ixsalia.db.R.id.cancel);
	}

	/***
	 * 检查备份目录的可用空间
	 */
	private void checkBackupSize() {
		// When getAvailableKb returns less than 1024, message 4 is posted from an io thread after
		// a 1500 ms sleep. Otherwise message 3 is sent at once from the click thread. An interrupt
		// during the sleep is printed and no message follows.
		if (FileUtils.instance.getAvailableKb(backupPath) < 1024) {
			io.reactivex.schedulers.Schedulers.io().scheduleDirect(() -> {
				try {
					Thread.sleep(1500);
					Message msg = new Message();
					msg.what = 4; // 发送消息，可用空间不足
					handler.sendMessage(msg);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			});
		} else {
			Message msg = new Message();
			msg.what = 3; // 发送消息，可用空间充足
			handler.sendMessage(msg);
		}
	}

  /**
   * 发送备份邮件
   */
  private void sendBackupByEmail() {
    // Runs after a successful upload. The subject, which is also used as the body, joins the shop
    // name, user phone, backup title string and shop id with underscores; for example, name A,
    // phone 123 and id 9 give A_123_title_9. Mail is attempted only when the zip file exists.
    // Message 7 goes on to wipe the data, and 8 closes the dialog.
    io.reactivex.schedulers.Schedulers.io().scheduleDirect(() -> {
      String zipBackupFilePath = BackupFileManager.getZipBackupFilePath(context);
      Logger2.instance.debug("delete", "备份成功");
      PreferenceManager2 posDatabase = RootApplication.getDbHelper();
      String emailTitle = posDatabase.getShopName() + "_" + posDatabase.getUserPhone() + "_"
          + context.getString(R.string.pos_clear_cache_backup_title)
          + "_" +posDatabase.getShopId();
      if (new File(zipBackupFilePath).exists()
          && MailSender.instance.sendMail(new String[]{"backup@mail.example"},
          emailTitle, emailTitle, new String[]{zipBackupFilePath})) {
        Logger2.instance.debug("delete", "发送邮件成功");
        Message msg = new Message();
        msg.what = 7; // 发送消息，删除机器本地数据
        handler.sendMessage(msg);
      } else {
        Logger2.instance.debug("delete", "发送邮件失败");
        Message msg = new Message();
        msg.what = 8; // 发送消息，重置按钮状态
        handler.sendMessage(msg);
      }
    });
  }
	/**
	 * 上传云同步数据
	 */
	private void uploadSyncData() {
		// Marks the sync helper as busy, then uploads the document tables and then all tables,
		// from DbConstants.syncStartTime to now. Both uploads run even if the first fails. Message
		// 2 carries true only when both succeeded.
		io.reactivex.schedulers.Schedulers.io().scheduleDirect(() -> {
			//设置同步中状态
			syncHelper.getProgress().setSyncing(true);
			//同步所有数据至云端
			boolean syncDocResult = syncHelper.upload(false, SyncTableNames.docSyncTables, DbConstants.syncStartTime, System.currentTimeMillis());
			boolean syncAllResult = syncHelper.upload(true, SyncTableNames.allSyncTables, DbConstants.syncStartTime, System.currentTimeMillis());

			Message msg = Message.obtain();
			msg.what = 2; // 发送消息，同步数据
			msg.obj = syncAllResult && syncDocResult;
			handler.sendMessage(msg);
		});
	}

	/**
	 * Enables cancel and fires its click, so the cancel listener tracks the click and dismisses
	 * the dialog. Every failure path and the final wipe end here.
	 */
	private void resetSureButton() {
		cancelButton.setEnabled(true);
		cancelButton.performClick();
	}

	/**
	 * Built with the no-argument constructor, so it is bound to the looper of the thread that
	 * creates the dialog. All view updates and next steps run on that thread.
	 */
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 1: // 初始化缓存
				clearCashText.setVisibility(View.VISIBLE);
				clearCashText.setText(cacheSizeText);				

				stateText.setVisibility(View.GONE);				
				progressBar.setVisibility(View.GONE);
				break;
			case 2: // 同步数据
				// msg.obj is the Boolean packed by uploadSyncData.
				if ((Boolean) msg.obj) {
					Logger2.instance.debug("sync", "同步数据成功");
					sendBackupByEmail();
				}else {
					ToastUtils.instance.showResource(R.string.clear_cache_failed);
					Logger2.instance.debug("sync", "同步数据错误");
					//重置按钮状态
					resetSureButton();
				}
				break;
			case 3: // 可用空间充足
				backupLocally();
				break;
			case 4: // 可用空间不足
				File file = new File(backupPath);
				// The low-space toast happens only when backupPath is an existing
				// writable directory; the reset happens in every case.
				if (file.exists() && file.isDirectory() && file.canWrite()) {
					ToastUtils.instance.showResource(R.string.backup_device_not_enough);
				}
				//重置按钮状态
				resetSureButton();
				break;
			case 5: // 本地备份完成
				Logger2.instance.debug("backup", "本地备份成功");
				// The cloud upload starts only after a successful local backup.
				uploadSyncData();
				break;
			case 6: // 本地备份失败
				Logger2.instance.debug("backup", context.getString(com.ixsalia.db.R.string.backup_menu_list_backup_fail));
				ToastUtils.instance.showResource(R.string.clear_cache_failed);
				//重置按钮状态
				resetSureButton();
				break;
				case 7:
					// Reached only after backup, upload and email have all succeeded.
					clearAllData();
					break;
				case 8:
					//重置按钮状态
					resetSureButton();
					break;
			default:
				break;
			}
			
			super.handleMessage(msg);
		}
		
	};
	/**
	 * 点击事件
	 */
	public void setListeners() {
		//取消
		cancelButton.setOnClickListener(view -> {
			TrackViewHelper.trackViewOnClick(view);
			dismiss();
		});

		//确定
		sureButton.setOnClickListener(view -> {
			TrackViewHelper.trackViewOnClick(view);
			// Swaps the sure button for its spinner so it cannot be clicked again while the chain
			// runs.
			sureProgressBar.setVisibility(View.VISIBLE);
			sureButton.setVisibility(View.GONE);
			//获取备份文件路径
			if (BackupFileManager.isSdCardReady()) {
				 // If the SD card is not ready, only a toast is shown; backupPath keeps its
				 // earlier value and the space check below still runs on it.
				 backupPath = RootApplication.getDbHelper().getBackupPath();
			}else {
				ToastUtils.instance.showResource(R.string.backup_sdcard_not_ready);
			}
			//验证可用空间
			checkBackupSize();


		});
	}

	/**
	 * 删除本地数据库
	 */
    public boolean deleteLocalData(int localTranCount) {

       	// Returns clearLocalData's result. localTranCount is passed through unchanged, and
       	// clearAllData passes 1.
       	PreferenceManager2 posDatabase= new PreferenceManager2(context);
       	CustomerInfoUploader customerInfoUploader = new CustomerInfoUploader(context);
       	// The data-cleared flag is set only when clearing succeeded; the preference store is
       	// closed either way.
       	boolean isDelete = customerInfoUploader.clearLocalData(localTranCount);
       	if (isDelete) {
			posDatabase.setDataCleared(true);
			posDatabase.close();
			Logger2.instance.debug("delete", "删除本地数据成功");
			return true;
		}
       	posDatabase.close();
       	Logger2.instance.debug("delete", "删除本地数据失败");
		return false;
	}
}
