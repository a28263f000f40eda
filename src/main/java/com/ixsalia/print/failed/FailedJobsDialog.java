/*
 * Shows the failed print jobs in a dialog where each row can be reprinted or cancelled. show takes
 * a snapshot from the shared store, marks every entry failed and hands it to JobAdapter. Row
 * buttons call reprint or cancelJob with the row position, which is used both on the snapshot and
 * on the store, since both hold the same job objects in the same order. Status changes go through
 * the store, and the list is then refreshed with notifyDataSetChanged. Closing the dialog prunes
 * printed and cancelled jobs from the store.
 */
package com.ixsalia.print.failed;

import android.app.Activity;
import android.content.Context;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.ixsalia.diamond.R;
import com.ixsalia.print.model.PrinterManager;
import com.ixsalia.print.model.PrinterConfig;
import com.ixsalia.print.model.network.NetworkPrinter;
import com.ixsalia.print.util.ThreadUtil;
import com.ixsalia.track.util.TrackViewHelper;
import com.ixsalia.ui.dialog.BaseDialog;
import com.ixsalia.util.NetworkUtils;
import com.ixsalia.util.device.DisplayUtil;
import com.ixsalia.util.helpers.ToastUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class FailedJobsDialog extends BaseDialog {

	private Context context;
	/**
	 * Typed as FailedJobs, but it is always the shared FailedJobStore, set in the constructor.
	 */
	private FailedJobs jobStore;

	private TextView titleView;
	private ListView listView;
	private Button closeButton;

	private JobAdapter adapter = null;
	/**
	 * The snapshot taken in show shares its PrintJob objects with the store, so status updates
	 * made through jobStore appear here without copying.
	 */
	private ArrayList<PrintJob> jobs = null;

	public FailedJobsDialog(Activity context) {
		super(context, R.layout.dialog_print_failed);
		this.context = context;
		jobStore = FailedJobStore.getInstance(this.context);

		bindViews();

		titleView.setText(this.context
				.getString(com.ixsalia.vip.R.string.kitchen_print_failed_dialog_title));
		closeButton.setText(this.context
				.getString(com.ixsalia.vip.R.string.kitchen_print_failed_dialog_close));
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TrackViewHelper.trackViewOnClick(v);
				dismiss();
			}
		});

		// The width is fixed at 600 dp converted to pixels for this screen, while the height
		// follows the content.
		getWindow().setLayout(DisplayUtil.instance.dpToPx(getContext(), 600.0f), ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	private void bindViews() {
		titleView = (TextView) findViewById(com.ixsalia.db.R.id.tv_title);
		listView = (ListView) findViewById(com.ixsalia.vip.R.id.lv);
		closeButton = (Button) findViewById(com.ixsalia.vip.R.id.btn_close);
	}

	@Override
	public void dismiss() {
		// Pruning before the dialog closes removes cancelled and reprinted jobs from the store,
		// while jobs still failed or printing stay for the next show.
		jobStore.removeFinished();
		super.dismiss();
	}

	@Override
	public void show() {
		jobs = jobStore.getJobs();
		// Every job is set back to failed, so each row starts with its cancel and print buttons,
		// even a job still marked printing from an earlier showing.
		resetStatuses(jobs);
		adapter = new JobAdapter(context, jobs);
		listView.setAdapter(adapter);
		super.show();
	}

	// -- helper functions --
	private void reprint(final int index) {
		// index is a row position; it picks the job from the snapshot here and, below, the same
		// entry in the store.
		final PrintJob fjob = jobs.get(index);
		PrinterManager pm = PrinterManager.INSTANCE;
		PrinterConfig printer = fjob.getPrinter();

		// 2: network printer, 1: USB printer
		if (printer.getType() == 2) {
			boolean print = true;
			// A network printer is used only when the device has a network and the printer manager
			// reports network printing as available; otherwise a toast explains and nothing is
			// printed.
			if (!NetworkUtils.isNetworkAvailable(getContext()) || !PrinterManager.INSTANCE.isNetPrintAvailable()) {
				print = false;
			}
			if (!print) {
				ToastUtils.instance.showResource(com.ixsalia.vip.R.string.kitchen_print_failed_no_net);
				return;
			}
		} else if (printer.getType() == 1) {
			// USB不可用则不打印并提示
			if (!PrinterManager.INSTANCE.isUsbPrintAvailable()) {
				ToastUtils.instance.showResource(com.ixsalia.vip.R.string.printer_usb_not_avaliable);
				return;
			}
			// USB未连接则尝试连接
			if (!pm.isConnected(printer)) {
				ToastUtils.instance.showResource(com.ixsalia.vip.R.string.kitchen_print_usb_not_connected);
				// A USB printer that is not connected gets a connect attempt and a toast but no
				// print; the user has to press print again once it is connected.
				pm.connect(printer);
				return;
			}
		}

		// Printers of other types skip these checks. The contents are wrapped in a new printer
		// job, and the row is marked printing at once, so its buttons give way to a status text
		// before the result arrives.
		com.ixsalia.print.model.PrintJob pj = PrinterManager.INSTANCE.getPrinter(fjob.getPrinter()).createJob(fjob.getContent());
		jobStore.updateStatus(index, PrintJob.STATUS_PRINTING);
		adapter.notifyDataSetChanged();
		// The listener is set before print is called, so no status change from that call is
		// missed. Only finished states are handled, and they run on the UI thread because they
		// update views and the store.
		pj.setStatusListener(new com.ixsalia.print.model.PrintJob.StatusListener() {
			@Override
			public void onStatusChanged(final com.ixsalia.print.model.PrintJob job,
					final int newStatus) {
				if (job.isFinished()) {
					ThreadUtil.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// The job's current position is looked up, since finished jobs may have
							// been removed since printing began. A job no longer in the store gives
							// -1, which updateStatus ignores.
							int currentIndex = jobStore.getJobs().indexOf(fjob);
							// 4: the print job succeeded
							if (newStatus == 4) {
								jobStore.updateStatus(currentIndex, PrintJob.STATUS_PRINTED);
							} else {
								jobStore.updateStatus(currentIndex, PrintJob.STATUS_FAILED);
							    // On failure the toast depends on the printer type. With more than
							    // one configured printer, a network failure adds the printer's IP
							    // so the user can tell which one failed.
							    PrinterConfig printer = job.getPrinter();
							    if (printer.getType() == 1) {
                                    ToastUtils.instance.showResource(com.ixsalia.vip.R.string.kitchen_print_usb_failed);
                                } else if (printer.getType() == 2) {
                                    if (PrinterManager.getInstance(context).getPrinters().size() > 1) {
                                        NetworkPrinter networkPrinter = (NetworkPrinter) printer;
                                        String message = context.getString(com.ixsalia.vip.R.string.kitchen_print_net_failed) + String.format("(IP:%s)", networkPrinter.getAddress());
                                        ToastUtils.instance.showText(message);
                                    } else {
                                        ToastUtils.instance.showResource(com.ixsalia.vip.R.string.kitchen_print_net_failed);
                                    }
                                } else {
                                    ToastUtils.instance.showResource(com.ixsalia.vip.R.string.printer_notify_kitchen_print_failed);
                                }
							}
							adapter.notifyDataSetChanged();
						}
					});
				}
			}
		});

		pm.print(pj);
	}

    private void resetStatuses(Collection<PrintJob> jobs) {
        for (PrintJob job : jobs) {
        	job.setStatus(PrintJob.STATUS_FAILED);
        }
    }

	private void cancelJob(int index) {
		// Only the status changes here; the job leaves the store when the dialog is dismissed and
		// removeFinished runs.
		jobStore.updateStatus(index, PrintJob.STATUS_CANCELLED);
		adapter.notifyDataSetChanged();
	}

	// -- end of helper functions --

	// -- adapter --
	private class JobAdapter extends BaseAdapter {
		private Context context;
		private List<PrintJob> jobs;

		public JobAdapter(Context c, List<PrintJob> jobs) {
			this.context = c;
			this.jobs = jobs;
		}

		private void bindItem(PrintJob job, ViewHolder holder) {
			holder.nameView.setText(job.getName());
			// Rows without a number hide the view so it takes no space.
			if (job.getNumber() != null) {
				holder.numberView.setVisibility(View.VISIBLE);
				holder.numberView.setText(job.getNumber());
			} else {
				holder.numberView.setVisibility(View.GONE);
			}
			// The failure time in millis is shown as hours, minutes and seconds in the device's
			// time zone, for example 14:05:09.
			Time time = new Time();
			time.set(job.getFailedTime());
			holder.timeView.setText(time.format("%H:%M:%S"));
			// Child 0 of the switcher holds the cancel and print buttons, and child 1 the status
			// text. A failed job shows the buttons, every other known status shows its label, and
			// an unknown status leaves the recycled row as it was.
			switch (job.getStatus()) {
			case PrintJob.STATUS_FAILED:
				holder.switcher.setDisplayedChild(0);
				break;
			case PrintJob.STATUS_CANCELLED:
				holder.switcher.setDisplayedChild(1);
				holder.statusView.setText(context
						.getString(com.ixsalia.vip.R.string.kitchen_print_failed_dialog_cancelled));
				break;
			case PrintJob.STATUS_PRINTED:
				holder.switcher.setDisplayedChild(1);
				holder.statusView.setText(context
						.getString(com.ixsalia.vip.R.string.kitchen_print_failed_dialog_printed));
				break;
			case PrintJob.STATUS_PRINTING:
				holder.switcher.setDisplayedChild(1);
				holder.statusView.setText(
						context.getString(
								com.ixsalia.vip.R.string.kitchen_print_failed_dialog_printing));
				break;
			default:
				break;
			}
		}

		@Override
		public int getCount() {
			return jobs.size();
		}

		@Override
		public Object getItem(int position) {
			return jobs.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_failed_job, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Listeners are set on every call, not only when a row is created, because a recycled
			// view may now show a different position.
			holder.cancelButton.setOnClickListener(new Button.OnClickListener() {
				@Override
				public void onClick(View v) {
					TrackViewHelper.trackViewOnClick(v);
					cancelJob(position);
				}
			});
			holder.printButton.setOnClickListener(new Button.OnClickListener() {
				@Override
				public void onClick(View v) {
					TrackViewHelper.trackViewOnClick(v);
					reprint(position);
				}
			});
			bindItem(jobs.get(position), holder);
			return convertView;
		}

		private class ViewHolder {
			TextView nameView;
			TextView timeView;
			TextView numberView;
			TextView statusView;
			Button cancelButton;
			Button printButton;
			ViewSwitcher switcher;

			public ViewHolder(View base) {
				numberView = (TextView) base.findViewById(R.id.tv_num);
				timeView = (TextView) base.findViewById(R.id.tv_time);
				nameView = (TextView) base.findViewById(com.ixsalia.wallet.R.id.tv_name);
				switcher = (ViewSwitcher) base.findViewById(com.ixsalia.vip.R.id.switcher);
				statusView = (TextView) switcher.findViewById(R.id.tv_status);
				cancelButton = (Button) switcher.findViewById(com.ixsalia.db.R.id.btn_cancel);
				printButton = (Button) switcher.findViewById(R.id.btn_print);
			}
		}
	}
}
