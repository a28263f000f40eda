/*
 * Downloads one set of sync tables for a chosen date range and shows progress in a loading dialog.
 * The sure click checks the range, sets the global download flag through MainSetting, resets the
 * sync progress and starts PaySettingView.download on an io thread. Progress arrives as the
 * download_transaction broadcast, registered in onStart and unregistered in onStop. Each broadcast
 * reads state, total and done from the sync progress, then either updates the loading dialog or
 * ends the download with a toast, the optional callback and dismissal. Subclasses pass a fixed
 * dataType and range and override the result toasts.
 */
package com.ixsalia.pos.industry.setting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.LayoutRes;

import com.ixsalia.basic.RootApplication;
import com.ixsalia.db.sync.SyncProgessMessage;
import com.ixsalia.db.sync.SyncTableNames;
import com.ixsalia.diamond.R;
import com.ixsalia.track.util.TrackViewHelper;
import com.ixsalia.ui.dialog.BaseDialog;
import com.ixsalia.ui.dialog.DateRangeDialog;
import com.ixsalia.ui.dialog.LoadingDialog;
import com.ixsalia.util.PosUtils;
import com.ixsalia.util.helpers.ToastUtils;
import com.ixsalia.util.logger.LogReporter;

import app.pay.cloud.check.OtherPayLayout;
import app.pay.cloud.sync.PaySettingView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.Set;

/**
 * fragment显示级：
 * 按时间段下载交易数据
 */
public class DownloadDataDialog extends BaseDialog{
	
	private Context context;
	//统计分析时间段
	private View timeFrameLayout;
	private TextView startDateText;
	private TextView endDateText;
	private View sureButton;
	private View cancelButton;
	/**
	 * Range bounds in epoch milliseconds. initViews replaces the zeros with one month ago and now,
	 * and subclasses may set them again.
	 */
	private long startTime = 0;
	private long endTime = 0;

	private DownloadReceiver receiver;
	/**
	 * Created on first use by updateProgressDialog and reused after that.
	 */
	private LoadingDialog progressDialog = null;

	//hold数据去同步的manager
	private PaySettingView syncManager;

	/**
	 * Public copies of the last progress read (state, total and done count), rewritten on each
	 * broadcast.
	 */
	public int syncStatus = 0;
	public int syncSubStatus = 0;
	public int syncCount = 0;
	/**
	 * Fixed at construction. It picks the tables in startSync and decides whether the date range
	 * reappears after a download.
	 */
	private final int dataType;

	/**
	 * Optional. Invoked only after a successful download, before the dialog is dismissed.
	 */
	private SyncCallback callback;

	public interface SyncCallback {

		public void onSync();
	}

	/**
	 * dataType picks the tables: 2 is product tables, 3 the member table, 4 is the product special table, any other
	 * value is the compact document tables.
	 */
	public DownloadDataDialog(Context context, int dataType) {
		super(context, R.layout.pos_select_date_dialog);
		this.context = context;
		this.dataType = dataType;
		syncManager = new PaySettingView(this.context);
		// After each successful sync, runs PosUtils.onSyncFinished and reports missed records for
		// the current shop when countMissedRecords is non-zero. Errors are only printed.
		syncManager.setOnSyncSuccessListener(() -> {
			//判断漏传数据的量
			PosUtils.onSyncFinished(getContext());
			OtherPayLayout.findMissedRecords(RootApplication.getDbHelper().getShopId(), io.reactivex.schedulers.Schedulers.io())
					.filter((io.reactivex.functions.Predicate<Map<String, Set<String>>>) map -> 0 != OtherPayLayout.countMissedRecords(map))
					.subscribe(map -> LogReporter.reportMessageForced(map.toString(), "SYNC_MISSED_RECORD", true),
							Throwable::printStackTrace);
		});
		initViews();
		setListeners();
	}

	protected DownloadDataDialog(Context context, int dataType, @LayoutRes int resourcesId) {
		// Same setup as the public constructor, but with a layout chosen by the caller and the
		// pos_dialog style, for subclasses with their own screen.
		super(context, resourcesId, com.ixsalia.db.R.style.pos_dialog);
		this.context = context;
		this.dataType = dataType;
		syncManager = new PaySettingView(this.context);
		syncManager.setOnSyncSuccessListener(() -> {
			//判断漏传数据的量
			PosUtils.onSyncFinished(getContext());
			OtherPayLayout.findMissedRecords(RootApplication.getDbHelper().getShopId(), io.reactivex.schedulers.Schedulers.io())
					.filter((io.reactivex.functions.Predicate<Map<String, Set<String>>>) map -> 0 != OtherPayLayout.countMissedRecords(map))
					.subscribe(map -> LogReporter.reportMessageForced(map.toString(), "SYNC_MISSED_RECORD", true),
							Throwable::printStackTrace);
		});
		initViews();
		setListeners();
	}

	/**
	 * 点击事件
	 */
	private void setListeners() {
		//取消
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				TrackViewHelper.trackViewOnClick(v);
				dismiss();
			}
		});

		//确定
		sureButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				TrackViewHelper.trackViewOnClick(v);
				//判断开始和结束日期
				if (endTime < startTime) {
					// A start later than the end is rejected and the range stays visible. Equal
					// start and end pass.
					ToastUtils.instance.showText("开始日期不能大于结束日期！");
					timeFrameLayout.setVisibility(View.VISIBLE);
				} else {
					// The progress is reset before updateProgressDialog reads its state; the
					// download is then queued on an io thread.
					MainSetting.setDownloadStatus(true);
					//下载交易记录
					syncManager.getProgress().reset();
					updateProgressDialog(SyncProgessMessage.defaultState);
					startSync();
					timeFrameLayout.setVisibility(View.INVISIBLE);
				}
			}
		});
		//选择开始时间
		startDateText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				TrackViewHelper.trackViewOnClick(v);
				// The picker uses the day pattern. Because rejectRange returns false, every picked
				// date is accepted, and only the sure click checks the order.
				DateRangeDialog d = new DateRangeDialog(context, RootApplication.getInstance2()
						.getResources().getString(com.ixsalia.db.R.string.pos_pos_SimpleDF_Day));
				d.setCallback(new DateRangeDialog.DateRangeCallback() {
					
					@Override
					public void onRangeSet(TextView dateText, String dateString, long dateTime) {
						setStartDate(dateString, dateTime);
					}
					
					@Override
					public boolean rejectRange(TextView dateText, String dateString, long dateTime) {
						return false;
					}
				});
				d.showAt(startDateText);
			}
		});
		//选择结束时间
		endDateText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				TrackViewHelper.trackViewOnClick(v);
				DateRangeDialog d = new DateRangeDialog(context, RootApplication.getInstance2()
						.getResources().getString(com.ixsalia.db.R.string.pos_pos_SimpleDF_Day));
				d.setCallback(new DateRangeDialog.DateRangeCallback() {
					
					@Override
					public void onRangeSet(TextView dateText, String dateString, long dateTime) {
						setEndDate(dateString, dateTime);
					}
					
					@Override
					public boolean rejectRange(TextView dateText, String dateString, long dateTime) {
						return false;
					}
				});
				d.showAt(endDateText);
			}
		});
	}

	/**
	 * 初始化
	 */
	private void initViews() {
		timeFrameLayout = findViewById(com.ixsalia.db.R.id.layTimeFrameId);
		
		startDateText = (TextView) mView.findViewById(com.ixsalia.db.R.id.date_picker);
		endDateText = (TextView) mView.findViewById(com.ixsalia.db.R.id.date_end_picker);
		sureButton = mView.findViewById(com.ixsalia.db.R.id.sure);
		cancelButton = mView.findViewById(com.ixsalia.db.R.id.cancel);

		// Defaults to one month ago through now. Calendar.add clamps the day, so from 31 March the
		// start is the last day of February.
		SimpleDateFormat dateFormat = new SimpleDateFormat(context.getString(com.ixsalia.util.R.string.pos_pos_SimpleDateFormatDay));
		Calendar calendar = Calendar.getInstance();//一个月前
		calendar.add(Calendar.MONTH, -1);
		Calendar ecalendar = Calendar.getInstance();//当前时间
		
		Date startTime = calendar.getTime();
		Date endTime = ecalendar.getTime();
	
		startDateText.setText(dateFormat.format(startTime));
		// The tags hold the same milliseconds that are stored in the fields below.
		startDateText.setTag(startTime.getTime());
		endDateText.setText(dateFormat.format(endTime));
		endDateText.setTag(endTime.getTime());	
		
		// The local Date variables shadow the fields, which is why these assignments use this.
		this.startTime = startTime.getTime();
		this.endTime = endTime.getTime();	
	}

	/**
	 * 接收下载广播
	 */
	private class DownloadReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the download_transaction action triggers a refresh. startSync sets the same
			// string as the service type.
			if (intent.getAction().equals("download_transaction")) {
				refreshSyncStatus();
			}
		}
	}

	/**
	 * 向广播注册本接收器
	 */
	private void registerReceiver() {
		// Creates a new receiver on each call. onStart calls this, and onStop unregisters the
		// receiver held at that time.
		IntentFilter filter = new IntentFilter();
		receiver = new DownloadReceiver();
		filter.addAction("download_transaction");
		context.registerReceiver(receiver, filter);
	}

	public void performSure() {
		// Fires the sure listener as if clicked, so range checking and the download start exactly
		// as they do from the button.
		sureButton.performClick();
	}

	//下载数据成功的提示
	public void showDownloadSuccess() {
		ToastUtils.instance.showResource(com.ixsalia.vip.R.string.pos_download_transaction_data_success);

	}

	public void markDownloadFinished(){
		// Clears the global download flag, passes state100 to the progress dialog, then marks the
		// sync progress idle. refreshSyncStatus calls this when the state reaches state100.
		MainSetting.setDownloadStatus(false);
		updateProgressDialog(SyncProgessMessage.state100);
		syncManager.getProgress().setSyncing(false);
	}
	
	@Override
	protected void onStart() {
		//向广播注册本接收器
		registerReceiver();
		super.onStart();
	}
	
	@Override
	public void onStop() {
		//取消广播监听
		if (receiver != null) {
			context.unregisterReceiver(receiver);
		}
		super.onStop();
		//关闭同步管理
		if(syncManager!=null){
			// Closed after super.onStop and then nulled, so a second onStop skips it.
			syncManager.close();
			syncManager = null;
		}
	}
	
	/**
	 * 同步数据，刷新同步状态、进度和当前同步数量
	 */
	private synchronized void refreshSyncStatus() {
		// States above state100 are ignored; defaultState calls onSyncComplete; state100 ends the
		// download; any other state only updates the progress dialog.
		syncStatus = syncManager.getProgress().getState();
		// Total and done are copied to the public fields before any branch, so they are current
		// even when the state is ignored.
		syncSubStatus = syncManager.getProgress().getTotal();
		syncCount = syncManager.getProgress().getDone();

		//下载交易记录到本地
		if (syncStatus > SyncProgessMessage.state100) {
			return; 
		}
		
		if (syncStatus == SyncProgessMessage.defaultState) {
			onSyncComplete();
		}else if (syncStatus == SyncProgessMessage.state100){
			markDownloadFinished();			
			// At state100 the total field acts as the result: 1 means success and dismisses the
			// dialog, 0 means failure, and any other value only marks the download finished.
			if (syncSubStatus == 1) {
				// Shows the success toast first, then runs the callback, then dismisses.
				showDownloadSuccess();
				if (null != callback) {
					callback.onSync();
				}
				this.dismiss();
			}else if (syncSubStatus == 0) {
				// Passes the done count on; the base handler ignores it.
				onSyncFailed(syncCount);
			}
		} else { // 同步进行时
			showProgress(syncStatus); // 显示同步状态，更新UI
		}
	}

	/**
	 * 更新进度条
	 * @param status 状态码
	 */
	private void updateProgressDialog(int status) {
		if (progressDialog == null) {
			// Built once and made non-cancelable, so back cannot close it during the download; it
			// starts in defaultState.
			progressDialog = new LoadingDialog(context);
			progressDialog.setCancelable(false);
			progressDialog.setState(true, syncManager.getProgress().defaultState);
		}
		// Uses the live sync state rather than status: at state100 the dialog closes and the date
		// range shows again, except for picture downloads (dataType 4).
		if (syncManager.getProgress().getState() == syncManager.getProgress().state100) {
			if (progressDialog != null)
				progressDialog.dismiss();
			//取消同步，显示筛选条件框和btn
			if (dataType != 4) { // 只下载图片时，无需选择时间段
				timeFrameLayout.setVisibility(View.VISIBLE);
			}

		} else {
			// While progress shows, the date range is hidden and the loading dialog receives the
			// passed status.
			timeFrameLayout.setVisibility(View.INVISIBLE);
			progressDialog.setState(true, status);
			if (progressDialog != null) {
				progressDialog.show();
			}
		}
	}

	/** 
	 * 显示进度框
	 * @param status  状态码
	 */
	public void showProgress(int status){
		updateProgressDialog(status);
	}	

	/**
	 * 下载数据
	 */
	public void startSync() {
		// Runs off the main thread and reads startTime and endTime when the task runs, not when it
		// was queued.
		io.reactivex.schedulers.Schedulers.io().scheduleDirect(() -> {
			syncManager.getProgress().setSyncing(true);
			// This service type string matches the action that DownloadReceiver filters on.
			syncManager.getProgress().setServiceType("download_transaction");

			if (dataType == 2) { // 下载基本数据
				syncManager.download(SyncTableNames.productSyncTables, startTime, endTime);
			} else if (dataType == 4) { // 下载照片
				syncManager.download(SyncTableNames.productSpecialTable, startTime, endTime);
			} else if (dataType == 3) { // the members (VipDataDownloadDialog; its version's callback syncs t_bpartner)
				syncManager.download(SyncTableNames.bpartnerTable, startTime, endTime);
			} else { // 下载流水
				syncManager.download(SyncTableNames.docTablesCompact, startTime, endTime);
			}
		});
	}

	public void setStartTime(long startTime) {
		// Sets only the field; unlike setStartDate it leaves the date text and tag unchanged.
		this.startTime = startTime;
	}

	private void setStartDate(String dateString, long dateTime) {
		// Called from the start picker. It keeps the field, the text and the tag in step.
		startTime = dateTime;
		startDateText.setText(dateString);
		startDateText.setTag(dateTime);
	}

	public void setEndTime(long endTime) {
		// Sets only the field; the end date text keeps whatever it showed before.
		this.endTime = endTime;
	}

	private void setEndDate(String dateString, long dateTime) {
		endTime = dateTime;
		endDateText.setText(dateString);
		endDateText.setTag(dateTime);
	}

	//数据接收完毕
	public void onSyncComplete() {

	}
	/** 同步失败*/
	public void onSyncFailed(int donedata) {
		// Default failure toast, overridden by subclasses. The done count is not used here.
		ToastUtils.instance.showResource(com.ixsalia.eleme.R.string.pos_download_transaction_data_failure);
	}

	public void setCallback(SyncCallback callback) {
		// Replaces any earlier callback. With null, no callback runs on success.
		this.callback = callback;
	}
}
