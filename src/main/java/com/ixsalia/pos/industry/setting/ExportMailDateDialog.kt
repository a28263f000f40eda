/*
 * Picks a date range and uploads the local backup files that fall in it. bindViews fills both date
 * fields with defaults and sets startTime and endTime to match; the date pickers then overwrite
 * them through setStartDate and setEndDate. The confirm button checks the range before starting a
 * worker thread. The worker looks up the files with BackupUploader, zips and uploads them, and
 * reports the outcome to handler, which updates the progress dialog, the time-frame layout and a
 * toast.
 */
package com.ixsalia.pos.industry.setting

import android.app.Activity
import android.os.Handler
import android.os.Message
import android.view.View
import android.widget.TextView
import com.ixsalia.backup.BackupUploader
import com.ixsalia.basic.RootApplication
import com.ixsalia.infrastructure.R
import com.ixsalia.track.util.TrackViewHelper
import com.ixsalia.ui.dialog.BaseDialog
import com.ixsalia.ui.dialog.DateRangeDialog
import com.ixsalia.ui.dialog.LoadingDialog
import com.ixsalia.util.helpers.StringUtils
import com.ixsalia.util.helpers.ToastUtils
import java.text.SimpleDateFormat
import java.util.Calendar

/**
 * 选择导出主时间段
 */
class ExportMailDateDialog(val activity: Activity) : BaseDialog(activity, R.layout.pos_select_date_upload_back_dialog) {
    private var mConfirmButton: View? = null
    private var mCancelButton: View? = null

    private var mTimeFrameLayout: View? = null
    private var mStartDate: TextView? = null
    private var mEndDate: TextView? = null

    /**
     * Epoch milliseconds of the chosen range; the upload uses these, while the text fields only
     * display the choice.
     */
    private var startTime: Long = 0
    private var endTime: Long = 0
    private var progressDialog: LoadingDialog? = null

    /**
     * Message codes sent from the worker thread to handler; each message carries its toast text in
     * obj.
     */
    private val MSG_NO_FILE = 1
    private val MSG_SUCCESS = 2
    private val MSG_ERROR = 3

    /**
     * Handler() with no argument binds to the looper of the thread that creates the dialog, so
     * handleMessage runs there rather than on the worker. The no-file and error cases show the
     * time-frame layout again and leave the dialog open; success closes it.
     */
    val handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            if (msg.what == MSG_NO_FILE) {
                mTimeFrameLayout?.visibility = View.VISIBLE
                hideProgress()
                ToastUtils.showText(msg.obj.toString())
            } else if (msg.what == MSG_SUCCESS) {
                hideProgress()
                ToastUtils.showText(msg.obj.toString())
                dismiss()
            } else if (msg.what == MSG_ERROR) {
                mTimeFrameLayout?.visibility = View.VISIBLE
                hideProgress()
                ToastUtils.showText(msg.obj.toString())
            }
        }
    }

    /**
     * bindViews must run first, because bindListeners attaches listeners to the views it assigns.
     */
    init {
        bindViews()
        bindListeners()
    }

    private fun bindViews() {
        mTimeFrameLayout = findViewById(R.id.layTimeFrameId)
        mStartDate = mView.findViewById<View>(R.id.date_picker)!! as TextView
        mEndDate = mView.findViewById<View>(R.id.date_end_picker)!! as TextView

        mConfirmButton = mView.findViewById<View>(R.id.sure)!!
        mCancelButton = mView.findViewById<View>(R.id.cancel)!!

        // The end defaults to the current moment and the start to the same time of day three days
        // earlier; opened at 15:00, the range spans 72 hours ending now.
        val simpleDf = SimpleDateFormat(activity.getString(R.string.pos_pos_SimpleDateFormatDay))
        val startCal = Calendar.getInstance()
        startCal.add(Calendar.DAY_OF_MONTH, -3)
        val endCal = Calendar.getInstance()
        val startDate = startCal.time
        val endDate = endCal.time

        mStartDate?.text = simpleDf.format(startDate)
        // The tag keeps the millis next to the displayed text, and setStartDate and setEndDate
        // update both together.
        mStartDate?.tag = startDate.time
        mEndDate?.text = simpleDf.format(endDate)
        mEndDate?.tag = endDate.time
        startTime = startDate.time
        endTime = endDate.time
    }

    private fun showProgress() {
        // The loading dialog is created once, made non-cancellable, and reused on later confirms.
        if (progressDialog == null) {
            progressDialog = LoadingDialog(activity)

            progressDialog!!.setCancelable(false)
        }

        if (!progressDialog!!.isShowing) {
            progressDialog!!.show()
        }
    }

    private fun hideProgress() {
        // Does nothing if no progress dialog was ever created or it is not showing.
        if (progressDialog?.isShowing ?: false) {
            progressDialog?.dismiss()
        }
    }

    private fun bindListeners() {
        mCancelButton?.setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View) {
                TrackViewHelper.trackViewOnClick(v)
                dismiss()
            }

        })

        mConfirmButton?.setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View) {
                TrackViewHelper.trackViewOnClick(v)

                // An end before the start is refused with a toast; equal times pass the check.
                if (endTime < startTime) {
                    ToastUtils.showResource(R.string.pos_report_time_custom_error)
                    mTimeFrameLayout?.visibility = View.VISIBLE
                } else {
                    showProgress()
                    // INVISIBLE keeps the layout's space, so the dialog keeps its size while the
                    // upload runs.
                    mTimeFrameLayout?.visibility = View.INVISIBLE
                    val sendSMSRunnable = Runnable {
                        try {
                            val pairLocalFiles = BackupUploader.getBackupFilesByTime(startTime, endTime)

                            // The no-file message is sent when the pair's first value is blank or
                            // its second is empty; only otherwise does zipAndUpload run.
                            if (StringUtils.isBlank(pairLocalFiles.first) || pairLocalFiles.second.isEmpty()) {
                                handler.obtainMessage(MSG_NO_FILE, RootApplication.getAppResources().getString(R.string.backup_menu_no_file)).sendToTarget()
                            } else {
                                BackupUploader.zipAndUpload(pairLocalFiles.first, pairLocalFiles.second)
                                handler.obtainMessage(MSG_SUCCESS, RootApplication.getAppResources().getString(R.string.pos_report_export_mail_send_suc)).sendToTarget()
                            }

                        } catch (e: Exception) {
                            // Any exception from the lookup, zip or upload becomes an error
                            // message made of the diagnose error label, a colon and the exception
                            // message.
                            e.printStackTrace()
                            handler.obtainMessage(MSG_ERROR, activity.getString(R.string.diagnose_state_error) + ":" + e.message).sendToTarget()
                        }
                    }
                    // Each valid confirm starts a new thread; the worker touches no views and
                    // hands every result to handler.
                    Thread(sendSMSRunnable).start()

                }
            }

        })

        mStartDate?.setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View) {
                TrackViewHelper.trackViewOnClick(v)
                val dialog = DateRangeDialog(activity, RootApplication.getInstance2().resources.getString(R.string.pos_pos_SimpleDF_Day))
                dialog.setCallback(object : DateRangeDialog.DateRangeCallback {

                    override fun onRangeSet(dateTime: TextView, sDateTime: String,
                                            timeMillis: Long) {
                        setStartDate(sDateTime, timeMillis)
                    }


                    override fun rejectRange(dateTime: TextView,
                                            sDateTime: String,
                                            timeMillis: Long): Boolean {
                        return false
                    }

                })
                dialog.showAt(mStartDate)
            }

        })

        mEndDate?.setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View) {
                TrackViewHelper.trackViewOnClick(v)
                val dialog = DateRangeDialog(activity, RootApplication.getInstance2().resources.getString(R.string.pos_pos_SimpleDF_Day))
                dialog.setCallback(object : DateRangeDialog.DateRangeCallback {

                    override fun onRangeSet(dateTime: TextView, sDateTime: String,
                                            timeMillis: Long) {
                        setEndDate(sDateTime, timeMillis)
                    }


                    override fun rejectRange(dateTime: TextView,
                                            sDateTime: String,
                                            timeMillis: Long): Boolean {
                        return false
                    }

                })
                dialog.showAt(mEndDate)
            }

        })
    }

    /**
     * Stores the picked millis as endTime, which the range check uses, and shows the text;
     * setStartDate below does the same for the start.
     */
    private fun setEndDate(date: String, dateTime: Long) {
        endTime = dateTime
        if (mEndDate != null) {
            mEndDate!!.text = date
        }
        if (mEndDate != null) {
            mEndDate!!.tag = dateTime
        }
    }

    private fun setStartDate(date: String, dateTime: Long) {
        startTime = dateTime
        if (mStartDate != null) {
            mStartDate!!.text = date
        }
        if (mStartDate != null) {
            mStartDate!!.tag = dateTime
        }
    }
}
