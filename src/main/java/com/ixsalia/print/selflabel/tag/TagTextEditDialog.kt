/*
 * Edits one text item of a label template: its content, font size, maximum line count, alignment
 * and style. Four spinners are filled from array resources, and each selection writes a value into
 * one of the public fields. showTagLabel shows the dialog, copies a TagLabel's values into those
 * fields and calls syncSpinnersWithValues to move the spinners to match. The save button passes
 * the typed text and the current field values to the callback given to setListener, then
 * dismisses. setListener must be called before save is pressed, because the callback is a lateinit
 * field.
 */
package com.ixsalia.print.selflabel.tag

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.Spinner

import com.ixsalia.diamond.R
import com.ixsalia.template.TagLabel
import com.ixsalia.track.util.TrackViewHelper
import com.ixsalia.ui.dialog.BaseDialog
import com.ixsalia.util.helpers.StringUtils

class TagTextEditDialog(activity: Context) :
    BaseDialog(activity, R.layout.dialog_tag_item_text_edit, com.ixsalia.db.R.style.pos_dialog) {

    /**
     * Set only by setListener; if save is pressed before that, reading this field throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var dialogInterface: (text: String, textSize: Float, textAlign: Int, textStyle: Int, textLine: Int) -> Unit
    /**
     * Holds an entry from textStyleValueArray, not a spinner position, unlike textAlign below,
     * which holds the position itself.
     */
    var textStyle = 1
    var textSize = 9F
    var textLine = 1
    var textAlign = 0
    private lateinit var textSizeArray: Array<String>
    private lateinit var textAlignArray: Array<String>
    private lateinit var textStyleArray: Array<String>
    private lateinit var textStyleValueArray: IntArray
    private lateinit var textLineArray: Array<String>


    /**
     * initViews must run first because it fills the lateinit arrays that syncSpinnersWithValues
     * reads; in the other order that read would throw.
     */
    init {
        setPositionTop()
        initViews()
        syncSpinnersWithValues()
    }

    private fun initViews() {
        textSizeArray = context.resources.getStringArray(com.ixsalia.vip.R.array.text_size)
        var adapterSpinnerSelectOne =
            ArrayAdapter<String>(context, com.ixsalia.db.R.layout.item_spinselect, textSizeArray)
        adapterSpinnerSelectOne.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        findViewById<Spinner>(R.id.spTextSize)!!.adapter = adapterSpinnerSelectOne
        findViewById<Spinner>(R.id.spTextSize)!!.onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    TrackViewHelper.trackViewOnClick(parent, view, position)
                    // Each text_size entry must parse as a float, since toFloat throws on anything
                    // else, both here and in syncSpinnersWithValues.
                    textSize = textSizeArray[position].toFloat()
                }

                override fun onNothingSelected(parent: AdapterView<*>) {

                }

            }

        textLineArray = context.resources.getStringArray(R.array.text_line)
        adapterSpinnerSelectOne =
            ArrayAdapter(context, com.ixsalia.db.R.layout.item_spinselect, textLineArray)
        adapterSpinnerSelectOne.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        findViewById<Spinner>(R.id.spTextLine)!!.adapter = adapterSpinnerSelectOne
        findViewById<Spinner>(R.id.spTextLine)!!.onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>,
                    view: View?,
                    position: Int,
                    id: Long,
                ) {
                    TrackViewHelper.trackViewOnClick(parent, view, position)
                    // Each text_line entry must parse as an integer; the parsed number, not the
                    // position, becomes textLine.
                    textLine = textLineArray[position].toInt()
                }

                override fun onNothingSelected(parent: AdapterView<*>) {

                }
            }
        textAlignArray = context.resources.getStringArray(R.array.text_align)
        adapterSpinnerSelectOne =
            ArrayAdapter(context, com.ixsalia.db.R.layout.item_spinselect, textAlignArray)
        adapterSpinnerSelectOne.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        findViewById<Spinner>(R.id.spTextAlign)!!.adapter = adapterSpinnerSelectOne
        findViewById<Spinner>(R.id.spTextAlign)!!.onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>,
                    view: View?,
                    position: Int,
                    id: Long,
                ) {
                    TrackViewHelper.trackViewOnClick(parent, view, position)
                    // The position itself is stored, so the order of the text_align entries
                    // decides which number each alignment is saved as.
                    textAlign = position
                }

                override fun onNothingSelected(parent: AdapterView<*>) {

                }
            }

        //样式
        textStyleArray = context.resources.getStringArray(R.array.text_style)
        // Runs parallel to text_style: the label at position i stands for the value at position i,
        // so both arrays need the same length and order.
        textStyleValueArray = context.resources.getIntArray(R.array.text_style_value)
        adapterSpinnerSelectOne =
            ArrayAdapter(context, com.ixsalia.db.R.layout.item_spinselect, textStyleArray)
        adapterSpinnerSelectOne.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        findViewById<Spinner>(R.id.spTextStyle)!!.adapter = adapterSpinnerSelectOne
        findViewById<Spinner>(R.id.spTextStyle)!!.onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>,
                    view: View?,
                    position: Int,
                    id: Long,
                ) {
                    TrackViewHelper.trackViewOnClick(parent, view, position)
                    textStyle = textStyleValueArray[position]
                }

                override fun onNothingSelected(parent: AdapterView<*>) {

                }
            }
        findViewById<Button>(R.id.btn_save)!!.setOnClickListener {
            TrackViewHelper.trackViewOnClick(it)
            // The text is read only when save is pressed, so edits typed after showTagLabel filled
            // the box are what the callback gets.
            val etTagItemContent = findViewById<EditText>(R.id.tagItemContent)!!
            val text = etTagItemContent.text.toString()
            // Passes the fields as last written, either by a spinner callback or by showTagLabel.
            dialogInterface.invoke(text, textSize, textAlign, textStyle, textLine)
            dismiss()
        }
        findViewById<Button>(R.id.btn_cancel)!!.setOnClickListener {
            TrackViewHelper.trackViewOnClick(it)
            dismiss()
        }
    }

    private fun syncSpinnersWithValues() {
        val spTextSize = findViewById<Spinner>(R.id.spTextSize)!!
        // Matches by parsed value, so textSize 9F selects an entry of "9" or "9.0". If no entry
        // matches, indexOfFirst yields -1, which is passed on to setSelection.
        val indexTextSize = textSizeArray.indexOfFirst { it.toFloat() == textSize }
        spTextSize.setSelection(indexTextSize)

        val spTextLine = findViewById<Spinner>(R.id.spTextLine)!!
        val indexTextLine = textLineArray.indexOfFirst { it.toInt() == textLine }
        spTextLine.setSelection(indexTextLine)


        val spTextAlign = findViewById<Spinner>(R.id.spTextAlign)!!
        // textAlign is already a position, so it is used directly with no lookup.
        spTextAlign.setSelection(textAlign)

        val spTextStyle = findViewById<Spinner>(R.id.spTextStyle)!!
        // indexOf turns the stored style value back into its position, for example value array [0,
        // 1, 2] with textStyle 1 selects position 1; a value not in the array yields -1.
        spTextStyle.setSelection(textStyleValueArray.indexOf(textStyle))
    }

    /**
     * The callback receives text, size, alignment, style and line count in that order.
     */
    fun setListener(listener: (text: String, textSize: Float, textAlign: Int, textStyle: Int, textLine: Int) -> Unit) {
        dialogInterface = listener
    }

    fun showTagLabel(tagLabel: TagLabel) {
        // The fields are overwritten after the dialog is shown, and syncSpinnersWithValues then
        // moves the spinners to the new values.
        super.show()
        textStyle = tagLabel.fontStyle
        textSize = tagLabel.fontHeight
        textLine = tagLabel.fontMaxLine
        textAlign = tagLabel.align
        syncSpinnersWithValues()
        if (!TextUtils.isEmpty(tagLabel.format)) {
            // indexOf and lastIndexOf agree only when "%s" occurs once or not at all. For example,
            // "Price: %s" shows content, while "%s x %s" shows titleLabel.
            if (tagLabel.format.indexOf("%s") == tagLabel.format.lastIndexOf("%s")) {//为一个%s，表示只有一个变量，直接显示content
                findViewById<EditText>(R.id.tagItemContent)!!.setText(tagLabel.content)
            } else {
                findViewById<EditText>(R.id.tagItemContent)!!.setText(tagLabel.titleLabel)
            }
        } else {
            findViewById<EditText>(R.id.tagItemContent)!!.setText(tagLabel.content)
        }
        // The line-count row is shown only for the labels productName and
        // productIngredientDescription. For any other label it is hidden, but textLine is still
        // passed to the callback on save.
        findViewById<RelativeLayout>(R.id.rl_tag_text_line)!!.visibility =
            if (!StringUtils.isBlank(tagLabel.labelName) && (tagLabel.labelName == "productName" || tagLabel.labelName == "productIngredientDescription")) {
                View.VISIBLE
            } else {
                View.GONE
            }
    }
}
