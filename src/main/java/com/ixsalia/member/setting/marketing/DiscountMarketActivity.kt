/*
 * Builds one SMS campaign from four pieces of state: the type label, the message text, the
 * recipient condition and the send-time condition. Each is set through its own picker or dialog
 * and shown in a text view. onCreate wires the pickers and buttons that hand this state to
 * SmsMarketingPresenter, and the public show and on methods are the presenter's way back. Whether
 * the intent carries a campaign decides between send alone, or save, pause and delete.
 */
package com.ixsalia.member.setting.marketing

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.ixsalia.db.entity.MemberRank
import com.ixsalia.member.setting.marketing.entity.SmsSendTaskListEntity
import com.ixsalia.member.setting.marketing.y.SmsSendCondition
import com.ixsalia.member.setting.marketing.y.SmsSendDetail
import com.ixsalia.member.setting.marketing.y.SmsTaskEvent
import com.ixsalia.member.setting.sms.SmsSetting
import com.ixsalia.opentable.pos.WaitingDialog
import com.ixsalia.track.util.TrackViewHelper
import com.ixsalia.ui.ActivityRoot
import com.ixsalia.ui.dialog.ArraySelectDialog
import com.ixsalia.ui.dialog.SelectDialog
import com.ixsalia.ui.dialog.SelectDialog2
import com.ixsalia.util.helpers.ToastUtils
import com.ixsalia.vip.R
import org.greenrobot.eventbus.EventBus

/**
 * The SMS campaign screen (not in the first commit; written from its callers). The marketing settings page opens it
 * to make a campaign; the campaign list opens it with a campaign ("smsSendTaskListEntity") to look at, save, pause
 * or delete. It is the view that SmsMarketingPresenter drives. The SMS type picks SmsEditDialog's template (the
 * types in the order of the list's type filter and the dialog's templates), the text is edited in that dialog, the
 * recipients and the send time are the presenter's conditions (by member level: one of the shop's levels), and the
 * presenter counts the recipients and sends, saves, pauses or deletes. A saved, paused or deleted campaign is passed
 * to the campaign list as a SmsTaskEvent ("update"/"delete").
 */
class DiscountMarketActivity : ActivityRoot() {
    /**
     * Created lazily on first use, which is the setRecipient call in onCreate, after the text
     * views are found.
     */
    private val presenter by lazy { SmsMarketingPresenter(this, this) }
    private val waitingDialog by lazy { WaitingDialog(this) }
    /**
     * Null for a new campaign; otherwise its id goes with every save, pause, delete and detail
     * load.
     */
    private var task: SmsSendTaskListEntity? = null
    /**
     * Empty until showMemberRanks is called, so a level picker opened before then has no rows.
     */
    private var ranks: List<MemberRank> = emptyList()
    /**
     * The type and text start empty and are passed to the presenter as they stand if the clerk
     * never picks them.
     */
    private var smsType = ""
    private var content = ""
    /**
     * Both are set in onCreate to the first entry of the presenter's condition lists before any
     * button can read them.
     */
    private lateinit var recipient: SmsSendCondition
    private lateinit var sendTime: SmsSendCondition

    private lateinit var typeView: TextView
    private lateinit var contentView: TextView
    private lateinit var recipientView: TextView
    private lateinit var countView: TextView
    private lateinit var sendTimeView: TextView
    lateinit var typeDialog: ArraySelectDialog
    lateinit var editDialog: SmsEditDialog
    lateinit var recipientDialog: SelectDialog<SmsSendCondition>
    lateinit var sendTimeDialog: SelectDialog<SmsSendCondition>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentViewSetCustomTitle(R.layout.activity_discount_market)
        setTitleTextViewHideRightView(R.string.sms_campaign_title)
        // A missing extra, or one of another type, gives null and opens the screen for a new
        // campaign.
        task = intent.getSerializableExtra("smsSendTaskListEntity") as? SmsSendTaskListEntity
        typeView = findViewById<TextView>(R.id.tv_sms_type)!!
        contentView = findViewById<TextView>(R.id.tv_sms_content)!!
        recipientView = findViewById<TextView>(R.id.tv_recipient)!!
        countView = findViewById<TextView>(R.id.tv_recipient_count)!!
        sendTimeView = findViewById<TextView>(R.id.tv_send_time)!!
        // Must follow the findViewById calls, because setRecipient writes recipientView and
        // countView and asks the presenter for a count.
        setRecipient(presenter.recipientConditions[0])
        setSendTime(presenter.sendTimeConditions[0])

        editDialog = SmsEditDialog(this)
        // The edited text replaces both the stored content and the shown text; the second argument
        // is ignored.
        editDialog.setOnContentChangedListener { text, _ ->
            content = text
            contentView.text = text
        }
        val types = arrayOf<CharSequence>(getString(R.string.vip_holiday_marketing), getString(R.string.vip_shop_celebration_offer),
                getString(R.string.vip_custom_template), getString(R.string.vip_birthday_promotion), getString(R.string.vip_store_opening),
                getString(R.string.vip_recover_lost_customers), getString(R.string.vip_new_dishes_recommended),
                getString(R.string.vip_relocation_notice))
        typeDialog = ArraySelectDialog(this, types, object : SelectDialog2.SelectListener<CharSequence> {
            override fun onSelected(dialog: SelectDialog2<*>?, position: Int, entity: CharSequence) {
                smsType = entity.toString()
                typeView.text = smsType
                // smsType keeps the label text, not the index, so the presenter receives the shown
                // name; the index only picks the dialog's template.
                editDialog.setTemplate(position, "")
            }
        })
        recipientDialog = SelectDialog(this, presenter.recipientConditions, object : SelectDialog2.SelectListener<SmsSendCondition> {
            override fun onSelected(dialog: SelectDialog2<*>?, position: Int, entity: SmsSendCondition) {
                // The level is picked in a second dialog. A copy of the condition carries only the
                // chosen level's id and name, so the entry in recipientConditions stays as it was.
                // For example, tapping the third row puts ranks[2]'s id alone into value.
                if (entity.type == 2) {
                    // by member level: one of the shop's levels
                    ArraySelectDialog(this@DiscountMarketActivity, ranks.map { it.rankName as CharSequence }.toTypedArray(),
                            object : SelectDialog2.SelectListener<CharSequence> {
                                override fun onSelected(dialog: SelectDialog2<*>?, index: Int, name: CharSequence) {
                                    setRecipient(entity.copy(value = longArrayOf(ranks[index].id), valueDesc = arrayOf(name.toString())))
                                }
                            }).show()
                } else {
                    // Other condition types are used as listed, with no further choice.
                    setRecipient(entity)
                }
            }
        })
        sendTimeDialog = SelectDialog(this, presenter.sendTimeConditions, object : SelectDialog2.SelectListener<SmsSendCondition> {
            override fun onSelected(dialog: SelectDialog2<*>?, position: Int, entity: SmsSendCondition) {
                setSendTime(entity)
            }
        })
        typeView.setOnClickListener { TrackViewHelper.trackViewOnClick(it); typeDialog.show() }
        contentView.setOnClickListener { TrackViewHelper.trackViewOnClick(it); editDialog.show() }
        recipientView.setOnClickListener { TrackViewHelper.trackViewOnClick(it); recipientDialog.show() }
        sendTimeView.setOnClickListener { TrackViewHelper.trackViewOnClick(it); sendTimeDialog.show() }

        val sendButton = findViewById<TextView>(R.id.btn_sms_send)!!
        // Copied into a local val so the click lambdas hold a non-null campaign, though task is a
        // mutable property.
        val current = task
        if (current == null) {
            sendButton.setOnClickListener {
                TrackViewHelper.trackViewOnClick(it)
                presenter.sendSms(smsType, content, recipient, sendTime)
            }
        } else {
            // An existing campaign swaps sending for saving, and only here are the pause and
            // delete buttons made visible.
            sendButton.setText(R.string.save)
            sendButton.setOnClickListener {
                TrackViewHelper.trackViewOnClick(it)
                presenter.saveSms(current.id, smsType, content, recipient, sendTime)
            }
            findViewById<View>(R.id.btn_sms_pause)!!.apply { visibility = View.VISIBLE }.setOnClickListener {
                TrackViewHelper.trackViewOnClick(it)
                presenter.pauseSms(current.id)
            }
            findViewById<View>(R.id.btn_sms_delete)!!.apply { visibility = View.VISIBLE }.setOnClickListener {
                TrackViewHelper.trackViewOnClick(it)
                presenter.deleteSms(current.id)
            }
            // The loaded detail arrives through showSmsDetail and overwrites the first-entry
            // defaults set above.
            presenter.loadSmsDetail(current.id)
        }
        // Fills ranks for the level picker, for new and existing campaigns alike.
        presenter.loadMemberRanks()
    }

    private fun setRecipient(condition: SmsSendCondition) {
        recipient = condition
        // A null or empty valueDesc shows the condition's name alone; levels ["A", "B"] under the
        // name "N" show "N A, B".
        val levels = condition.valueDesc as? Array<*>
        recipientView.text = if (levels.isNullOrEmpty()) condition.name else condition.name + " " + levels.joinToString(", ")
        // The old count is cleared until showRecipientCount brings the count for the new
        // condition.
        countView.text = ""
        presenter.countRecipients(condition)
    }

    private fun setSendTime(condition: SmsSendCondition) {
        sendTime = condition
        sendTimeView.text = condition.name
    }

    /** A changed campaign goes to the campaign list, and the screen closes. */
    private fun done(type: String) {
        // Only an opened campaign is posted to the list; a new one just closes.
        task?.let { EventBus.getDefault().post(SmsTaskEvent(it, type)) }
        finish()
    }

    fun showMemberRanks(list: List<MemberRank>) {
        ranks = list
    }

    fun showRecipientCount(count: Int) {
        countView.text = getString(R.string.sms_campaign_recipient_count, count)
    }

    /**
     * Goes through setRecipient so the recipient count is fetched again for the loaded condition.
     */
    fun showSmsDetail(detail: SmsSendDetail) {
        smsType = detail.smsType
        typeView.text = smsType
        content = detail.smsContent
        contentView.text = content
        setRecipient(detail.targetUser)
        setSendTime(detail.timeCondition)
    }

    /**
     * The SMS setting is accepted and not shown.
     */
    fun showSmsSetting(setting: SmsSetting) {
    }

    fun showError(res: Int) {
        ToastUtils.instance.showResource(res)
    }

    /**
     * The error code is put into the message next to the resource's text.
     */
    fun showError(res: Int, code: Int) {
        ToastUtils.instance.showText(getString(R.string.sms_campaign_error_code, getString(res), code))
    }

    /**
     * Loading and sending share one waiting dialog, so either hide call dismisses whatever is
     * showing.
     */
    fun showProgress() = waitingDialog.show()

    fun hideProgress() = waitingDialog.dismiss()

    fun showSending() = waitingDialog.show()

    fun hideSending() = waitingDialog.dismiss()

    fun finishPage() = finish()

    /**
     * Confirms a send and closes; no SmsTaskEvent is posted from here.
     */
    fun onSuccess() {
        ToastUtils.instance.showResource(R.string.sms_campaign_sent)
        finish()
    }

    fun onSendFailed() = ToastUtils.instance.showResource(R.string.sms_campaign_send_failed)

    fun onRestricted() = ToastUtils.instance.showResource(R.string.sms_campaign_restricted)

    fun onFailure() = ToastUtils.instance.showResource(R.string.sms_campaign_purchase_failed)

    /**
     * Save, pause and submit all post "update" and delete posts "delete"; done then closes the
     * screen.
     */
    fun onSaveSuccess() {
        ToastUtils.instance.showResource(R.string.pos_save_success)
        done("update")
    }

    fun onPauseSuccess() = done("update")

    fun onSubmitSuccess() = done("update")

    fun onDeleteSuccess() = done("delete")
}
