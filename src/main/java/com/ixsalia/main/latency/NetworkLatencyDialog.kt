/*
 * Shows a full-screen translucent dialog with a network latency hint. The init block inflates the
 * layout, looks up the title, hint and close views, and fills the hint with HTML read from the
 * preference manager. setHintHtml and setTitle can replace those texts afterwards. The close
 * button records a tracking click and then dismisses the dialog.
 */
package com.ixsalia.main.latency

import android.text.Html
import android.view.View
import android.widget.TextView
import com.ixsalia.basic.RootApplication
import com.ixsalia.db.R
import com.ixsalia.track.util.TrackViewHelper
import com.ixsalia.ui.ActivityRoot
import com.ixsalia.ui.dialog.BaseDialog2
import com.ixsalia.ui.dialog.LoadingDialog

/**
 * 网络延迟提示对话框
 */
class NetworkLatencyDialog(mContext: ActivityRoot) : BaseDialog2(mContext, R.style.dialog_fullscreenTranslucent) {
    private val context202404: ActivityRoot = mContext

    private val loadingDialog: LoadingDialog
    private var hintView: TextView? = null
    private var titleView: TextView? = null
    private var closeButton: TextView? = null

    init {
        setContentView(com.ixsalia.diamond.R.layout.dialog_network_latency_solution)
        titleView = findViewById<TextView>(R.id.tv_title)
        loadingDialog = LoadingDialog(context202404)
        // Not cancelable, so the back key and taps outside cannot close the loading dialog.
        loadingDialog.setCancelable(false)
        findViewById<View?>(com.ixsalia.diamond.R.id.llLoad)
        hintView = findViewById<TextView?>(com.ixsalia.diamond.R.id.tvNetworkHint)
        closeButton = findViewById<TextView?>(com.ixsalia.diamond.R.id.tv_i_known)
        closeButton?.setOnClickListener { v: View? ->
            TrackViewHelper.trackViewOnClick(v)
            this.dismiss()
        }
        // Each view lookup is nullable, so if the layout lacks one of these ids, that step is
        // skipped without an error.
        hintView?.apply {
            val db = RootApplication.getIxsaliaPreferenceManager()
            text = Html.fromHtml(db.getNetworkHintHtml())
        }
    }

    fun setHintHtml(html: String?) {
        hintView?.text = Html.fromHtml(html)
    }

    fun setTitle(title: String?) {
        titleView?.text = title
    }
}
