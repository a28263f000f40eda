/*
 * Lets the user edit a label PaperLayout (gap height, paper type and black-line position) and
 * hands it back as the activity result. onCreate rebuilds the "gapType" intent extra, or creates a
 * default with paper type 0 and gap height 2, into cacheGapType. Every widget listener set up in
 * initView writes straight into that object. Save puts cacheGapType back under the same "gapType"
 * key with RESULT_OK and finishes, and leaving any other way sets no result here.
 */
package com.ixsalia.print.selflabel

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.Spinner

import com.ixsalia.diamond.R
import com.ixsalia.template.PaperLayout
import com.ixsalia.track.util.TrackViewHelper
import com.ixsalia.ui.ActivityRoot
import com.ixsalia.ui.SimpleTextWatcher
import com.ixsalia.util.CommonUtil

class TagLabelGapSettingActivity : ActivityRoot() {
    private lateinit var mContext: Context

    /**
     * The working layout edited in place by the listeners; it is only returned when save runs.
     */
    private lateinit var cacheGapType: PaperLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentViewSetCustomTitle(R.layout.activity_tag_label_gap_setting)
        setTitleTextView(com.ixsalia.vip.R.string.pos_title_taglabel_gap_setting)
        setTitleTextViewRight(R.string.pos_save) {
            TrackViewHelper.trackViewOnClick(it)
            save()
        }

        CommonUtil.initActivity(this)
        mContext = this

        // A missing extra yields null here, which selects the default layout below.
        val intentData = intent.getSerializableExtra("gapType") as PaperLayout?
        cacheGapType = intentData?.let {
            // Rebuilt through toBuilder(...).build() rather than using the extra object directly.
            PaperLayout.toBuilder(it).build()
        } //使用之前的数据
            ?: PaperLayout.Builder().setPaperType(0).setGapHeight(2).build()

        initView()
    }

    private fun initView() {
        // The watcher is attached before setText, so the initial text also passes through it and
        // writes the same height back; empty text keeps the previous height, and text that is not
        // a valid Int makes toInt throw NumberFormatException.
        findViewById<EditText>(R.id.templateGapHeight)!!.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                super.afterTextChanged(s)
                if (!TextUtils.isEmpty(s)) {
                    cacheGapType.gapHeight = s.toString().toInt()
                }
            }
        })
        findViewById<EditText>(R.id.templateGapHeight)!!.setText(cacheGapType.gapHeight.toString())

        //标签设置界面的纸张间隙类型
        val gapTypeArray = resources.getStringArray(R.array.tag_template_paper_type)
        val gapTypeAdapter = ArrayAdapter(mContext, R.layout.item_spinselect_gap, gapTypeArray)
        findViewById<Spinner>(R.id.spTagGapType)!!.apply {
            adapter = gapTypeAdapter
            gapTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {

                    TrackViewHelper.trackViewOnClick(parent, view, position)

                    // The spinner position is stored as the paper type, so the entry order of
                    // tag_template_paper_type defines the codes; position 2 shows the black-line
                    // position row.
                    cacheGapType.paperType = position

                    //黑标纸时，显示黑标位置设置
                    this@TagLabelGapSettingActivity.findViewById<RelativeLayout>(R.id.rlTemplateGapBLinePosition)!!.visibility = if (cacheGapType.paperType == 2) View.VISIBLE else View.GONE
                }

                override fun onNothingSelected(parent: AdapterView<*>) {
                }
            }
            // paperType must be a valid index into the paper type array for the initial selection.
            setSelection(cacheGapType.paperType)
        }

        //标签黑标位置选项
        val blackLikeArray = resources.getStringArray(R.array.tag_template_paper_black_line_position)
        val blackLikeAdapter = ArrayAdapter(mContext, R.layout.item_spinselect_gap, blackLikeArray)
        findViewById<Spinner>(R.id.templateGapBLinePosition)!!.apply {
            adapter = blackLikeAdapter
            blackLikeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                    TrackViewHelper.trackViewOnClick(parent, view, position)
                    // gapLinePotion likewise stores the index into
                    // tag_template_paper_black_line_position.
                    cacheGapType.gapLinePotion = position
                }

                override fun onNothingSelected(parent: AdapterView<*>) {
                }
            }
            setSelection(cacheGapType.gapLinePotion)
        }

        // Sets the row's initial visibility from paperType directly, so it matches without
        // depending on when the spinner listener first fires.
        findViewById<RelativeLayout>(R.id.rlTemplateGapBLinePosition)!!.visibility = if (cacheGapType.paperType == 2) View.VISIBLE else View.GONE
    }

    private fun save() {
        val intent = Intent()
        // Returned under the same "gapType" key that onCreate reads, so the caller can reopen the
        // screen with the saved layout.
        intent.putExtra("gapType", cacheGapType)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

}
