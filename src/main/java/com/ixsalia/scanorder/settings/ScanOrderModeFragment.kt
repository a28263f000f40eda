/*
 * Builds the scan-order introduction screen, where each of three entries opens
 * TableCodeExportActivity with a different tableNoMode extra. onCreateView inflates the layout.
 * bindViews caches the export buttons, shows the table-number row only when the configuration flag
 * allows it, and fills the HTML hint texts. bindClickListeners then attaches the handlers. The
 * table-number button first shows a warning dialog, while the auto-number and seat-number buttons
 * launch the export screen directly.
 */
package com.ixsalia.scanorder.settings

import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.isVisible
import app.view.clicklistener.setClickListener
import app.theme.ThemeHelper
import com.ixsalia.db.LQKConfiguration
import com.ixsalia.scan_order_module.R
import com.ixsalia.ui.FragmentRoot
import com.ixsalia.ui.ViewUtils
import com.ixsalia.ui.dialog.ConfirmDialog
import com.ixsalia.util.numeral.SpanUtil

class ScanOrderModeFragment : FragmentRoot() {

	/**
	 * Row for the table-number mode; its visibility is set once in bindViews from LQKConfiguration
	 * and is not re-read later.
	 */
	private var correspondingTableNumberView: View? = null
	private var exportTableNumberButton: View? = null
	private var exportAutoNumberButton: View? = null
	private var exportSeatNumberButton: View? = null

	/**
	 * Must run after bindViews, because the buttons are null until then and the safe calls would
	 * silently attach nothing.
	 */
	private fun bindClickListeners() {
		exportTableNumberButton?.setClickListener {
			showOrderModeDialog()
		}
		exportAutoNumberButton?.setClickListener {
			// Auto-number export passes tableNoMode 1, the seat-number button passes 0, and the
			// dialog path passes 2, so each entry reaches the same activity distinguished only by
			// this integer.
			val intent = Intent(context, TableCodeExportActivity::class.java)
			intent.putExtra("tableNoMode", 1)
			startActivity(intent)
		}
		exportSeatNumberButton?.setClickListener {
			val intent = Intent(context, TableCodeExportActivity::class.java)
			intent.putExtra("tableNoMode", 0)
			startActivity(intent)
		}
	}

	/**
	 * Only onCancel acts: it opens the export screen with tableNoMode 2. The confirm and extra
	 * callbacks do nothing here, so leaving through them just closes the dialog.
	 */
	private fun showOrderModeDialog() {
		val confirmDialog = ConfirmDialog(activity, object : ConfirmDialog.ConfirmListener {
			override fun onCancel() {
				val intent = Intent(context, TableCodeExportActivity::class.java)
				intent.putExtra("tableNoMode", 2)
				startActivity(intent)
			}

			override fun onConfirm() {
			}

			override fun onExtra() {
			}
		})
		confirmDialog.setTitle(getString(R.string.sms_warning))
		confirmDialog.setLinkedMessage(getString(R.string.order_after_taking_a_table_hint))

		// The button labels are set after construction, overriding whatever text ConfirmDialog
		// gives these buttons.
		confirmDialog.primaryButton.text = getString(R.string.pos_sync_cancel)
		confirmDialog.rightButton.text = getString(R.string.pos_enter_title)
		confirmDialog.show()
	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		// The layout is inflated with no parent, so layout_ attributes on its root are not applied
		// by this call.
		val view = LayoutInflater.from(activity)
				.inflate(R.layout.scan_order_introduction, null)

		bindViews(view)
		bindClickListeners()
		return view
	}

	private fun bindViews(view: View) {
		correspondingTableNumberView = ViewUtils.findView(view, R.id.rl_corresponding_table_number)
		correspondingTableNumberView?.isVisible = LQKConfiguration.getInstance().isCorrespondingTableNumberEnabled()

		ViewUtils.findView<View>(view, R.id.rl_auto_number)
		ViewUtils.findView<View>(view, R.id.rl_corresponding_seat_number)
		exportTableNumberButton = ViewUtils.findView(view, R.id.btnExportTableNumber)
		exportAutoNumberButton = ViewUtils.findView(view, R.id.btnExportAutoNumber)
		exportSeatNumberButton = ViewUtils.findView(view, R.id.btnExportSeatNumber)

		// Hints are HTML; their red highlight is replaced by the themed caveat color
		view.findViewById<TextView>(R.id.tv_corresponding_table_number_hint)?.setText(
				Html.fromHtml(getString(R.string.order_after_taking_a_table)
						.replace("color=\"red\"", "color=\"${SpanUtil.HexColor.fromColor(ThemeHelper.getThemedColor(context, R.color.caveat_text_color))}\"")))

		// The auto-number hint gets the same red-to-caveat-color substitution as the table-number
		// hint above, before Html.fromHtml parses it.
		view.findViewById<TextView>(R.id.tv_auto_numberr_hint)?.setText(
				Html.fromHtml(getString(R.string.automatically_number_customers_after_placing_an_order)
						.replace("color=\"red\"", "color=\"${SpanUtil.HexColor.fromColor(ThemeHelper.getThemedColor(context, R.color.caveat_text_color))}\"")))

		// The seat hint repeats the substitution. Each hint resolves the themed color separately,
		// using the current context.
		view.findViewById<TextView>(R.id.tv_auto_seat_hint)?.setText(
				Html.fromHtml(getString(R.string.order_after_taking_a_seat)
						.replace("color=\"red\"", "color=\"${SpanUtil.HexColor.fromColor(ThemeHelper.getThemedColor(context, R.color.caveat_text_color))}\"")))
	}

	override fun onDestroyView() {
		super.onDestroyView()
	}
}
