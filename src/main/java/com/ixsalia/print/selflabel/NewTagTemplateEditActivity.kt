/*
 * Edits an existing label print template passed in the intent, or creates a new 40 x 30 one, and
 * keeps that template entity as the state shared with a TagTemplatePresenter. onCreate loads the
 * entity, creates the presenter, then builds the title bar, the product field grid, the label
 * canvas inside the ruler guide line and the toolbar listeners. Most toolbar, grid and title bar
 * actions go straight to the presenter, while size and gap edits are written onto the entity here
 * and then shown again. Adding a picture or background runs in two steps: the picked URI is copied
 * into the template's folder and cropped, and the crop result (result code 13) hands the stored
 * file name to the presenter. Pressing back asks whether to save only when the presenter reports
 * changes.
 */
package com.ixsalia.print.selflabel

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.view.Window
import android.widget.EditText
import android.widget.ImageButton
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.view.clicklistener.setClickListener
import app.theme.ThemeHelper
import com.chad.library.adapter.base.BaseQuickAdapter
import com.ixsalia.diamond.R
import com.ixsalia.db.R as DbR
import com.ixsalia.vip.R as VipR
import com.ixsalia.print.selflabel.adapter.TagTemplateAddProductFieldAdapter
import com.ixsalia.print.selflabel.edit.TagTemplatePresenter
import com.ixsalia.print.selflabel.tag.TemplateSizeDialog
import com.ixsalia.print.selflabel.view.LabelEditorListener
import com.ixsalia.template.LabelGroup
import com.ixsalia.template.LabelView
import com.ixsalia.template.PaperLayout
import com.ixsalia.template.PrintTemplate
import com.ixsalia.template.RulerGuideLine
import com.ixsalia.template.TemplateDirectory
import com.ixsalia.track.util.TrackViewHelper
import com.ixsalia.ui.ActivityRoot
import com.ixsalia.ui.SimpleTextWatcher
import com.ixsalia.ui.container.WindowTitleBar
import com.ixsalia.ui.cropper.CropImageActivity
import com.ixsalia.ui.dialog.ConfirmDialog
import com.ixsalia.ui.dotview.IconDotTextView
import com.ixsalia.util.CommonUtil
import com.ixsalia.util.file.FileUtils
import java.io.InputStream

/**
 * 标签模版编辑Activity
 * <p>
 * 1、如果传入模版实体类，则是编辑已有的模版
 * 2、如果没有传模版实体类，则新建模版
 */
class NewTagTemplateEditActivity : ActivityRoot(), LabelEditorListener {

    private lateinit var titleBar: WindowTitleBar
    /**
     * Receives the toolbar, grid and title bar actions. It is created in onCreate before any view
     * setup, because initView and initLabelView call into it.
     */
    private lateinit var controller: TagTemplatePresenter;
    /**
     * 模板实体类
     */
    private var templateEntity: PrintTemplate? = null
    private lateinit var context: Context
    /**
     * 负责显示整张标签内容的View
     */
    private lateinit var labelView: LabelView
    /**
     * 标签的外边距
     */
    private var labelPadding = 0
    /**
     * 选择加入模版的商品项的列表
     */
    private lateinit var productFieldAdapter: TagTemplateAddProductFieldAdapter

    /**
     * 选中的对象的描述
     */
    private lateinit var tvCurrentSelectItem: TextView
    /**
     * 选择的图片在本地暂存的文件名
     */
    private lateinit var imagePath: String



    /**
     * Wires the toolbar buttons to presenter calls. The four arrow buttons pass 0 to 3 to
     * setLabelRotation, and the two zoom buttons call undo and redo.
     */
    private fun initClickListeners() {
        findViewById<ImageButton>(R.id.ibMoveLeft)!!.setClickListener { controller.setLabelRotation(0) }
        findViewById<ImageButton>(R.id.ibMoveRight)!!.setClickListener { controller.setLabelRotation(1) }
        findViewById<ImageButton>(R.id.ibMoveUp)!!.setClickListener { controller.setLabelRotation(2) }
        findViewById<ImageButton>(R.id.ibMoveDown)!!.setClickListener { controller.setLabelRotation(3) }
        findViewById<ImageButton>(R.id.ibZoomIn)!!.setClickListener { controller.undo() }
        findViewById<ImageButton>(R.id.ibZoomOut)!!.setClickListener { controller.redo() }
        findViewById<ImageButton>(R.id.ibRotate)!!.setClickListener { controller.clearLabels() }
        findViewById<ImageButton>(R.id.ibEdit)!!.setClickListener{
            controller.editSelectedLabel()
        }
        findViewById<ImageButton>(R.id.ibDelete)!!.setClickListener {
            controller.refreshCheckedItems()
        }
        findViewById<IconDotTextView>(R.id.tvAddText)!!.setClickListener { controller.showTextInputDialog() }

        // Request code 23 is the one that onActivityResult sends to importPictureFromUri, and 24
        // (background) is sent to importBackgroundFromUri.
        findViewById<IconDotTextView>(R.id.tvAddPic)!!.setClickListener{ controller.selectTemplateStyle(23,this) }
        findViewById<IconDotTextView>(R.id.tvAddLine)!!.setClickListener { controller.addLineLabel()}

        findViewById<IconDotTextView>(R.id.tvAddRect)!!.setClickListener { controller.addRectangleLabel() }

        findViewById<IconDotTextView>(R.id.tvAddBg)!!.setClickListener {  controller.selectTemplateStyle(24,this) }

        // The guide line is looked up once here, so the size dialog callback can resize it later.
        val line = findViewById<RulerGuideLine>(R.id.rulerGuideLine)!!
        findViewById<RelativeLayout>(R.id.tagTemplateSizeEdit)!!.setClickListener{
            TemplateSizeDialog(context).run {
                setListener(object : TemplateSizeDialog.OnSizeConfirmListener {
                    // The dialog writes the new size onto the entity, then passes height before
                    // width to the guide line, in the same order as initLabelView. It then
                    // refreshes the size text and redraws the canvas.
                    override fun onSizeConfirm(sizeWidth: Int, sizeHigh: Int) {
                        templateEntity?.sizeHigh = sizeHigh
                        templateEntity?.sizeWidth = sizeWidth
                        line.setSize(sizeHigh, sizeWidth)
                        updateSizeAndGapText()
                        labelView.invalidate()
                    }
                })
                showWithSize(templateEntity)
            }
        }
        // Opens the gap settings screen with the current gap type. Its result, under request code
        // 20, comes back through applyGapTypeResult.
        findViewById<RelativeLayout>(R.id.rlGapType)!!.setClickListener {
            val intent = Intent(this, TagLabelGapSettingActivity::class.java)
            intent.putExtra("gapType", templateEntity!!.gapType)
            startActivityForResult(intent, 20)
        }
    }

    /**
     * 显示标签的外容器
     */
    private fun initLabelView() {
        // Padding is the larger of 1 mm and 8 dp in pixels. For example, at 320 xdpi and density
        // 2.0, 1 mm gives 12 px and 8 dp gives 16 px, so the padding is 16.
        labelPadding = Math.max(
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, 1f, resources.displayMetrics).toInt(),
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8f, resources.displayMetrics).toInt()
        )
        val line = findViewById<RulerGuideLine>(R.id.rulerGuideLine)!!
        line.setLabelPadding(labelPadding)
        // The canvas is scaled by the same padding as the guide line, and it draws the template
        // entity. It is then added as a child of the guide line and handed to the presenter.
        labelView = LabelView(this).apply {
            setScale(labelPadding)
            setBackgroundResource(R.drawable.shape_rectangle_outline_right_bottom_color_d7)
            setTemplate(templateEntity)
        }
        findViewById<RulerGuideLine>(R.id.rulerGuideLine)!!.addView(labelView)
        findViewById<RulerGuideLine>(R.id.rulerGuideLine)!!.setSize(templateEntity!!.sizeHigh, templateEntity!!.sizeWidth)
        controller.setLabelView(labelView)

        //标签元素选中状态改变回调
        labelView.setListener { item, isChecked -> controller.notifyItemChecked(item, isChecked) }
    }

    /**
     * 初始化实体类，如果实体类为空，则改为新建
     */
    private fun initTemplateEntity() {
        // A missing extra gives null, which leads to the default template below.
        templateEntity = intent.getSerializableExtra("tagTemplateEntity") as PrintTemplate?
        if (templateEntity == null) {
            // The millisecond timestamp becomes the new template's ID. That ID later names the
            // folders where its pictures and background are stored.
            templateEntity = PrintTemplate.PrintTemplateBuilder()
                    .templateId(System.currentTimeMillis())
                    .templateName(getString(VipR.string.tag_custom_template))
                    .width(40)
                    .height(30)
                    .useDefaultGap()
                    .build()
        }
    }

    /**
     * Inflates custom views into the title bar's left and right slots. The left view holds the
     * text that shows the current selection, and the right view holds the delete and save actions.
     * Each click is tracked before it reaches the presenter.
     */
    private fun initTitleBar() {
        val ll = View.inflate(this, R.layout.title_tag_template_center, titleBar.leftCustomLayout)
        val rightLayout = View.inflate(this, R.layout.tag_create_template_titile_right, titleBar.rightCustomLayout)
        tvCurrentSelectItem = ll.findViewById<TextView>(R.id.tv_tag_current_select_item)!!
        rightLayout.findViewById<TextView>(R.id.title_right_delete)!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                TrackViewHelper.trackViewOnClick(view)
                controller.deleteProduct()
            }
        })
        rightLayout.findViewById<TextView>(R.id.title_right_save)!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                TrackViewHelper.trackViewOnClick(view)
                controller.saveTemplate()
            }
        })
        titleBar.backButton.titleText.setText(VipR.string.pos_activity_title_tag_template_edit)
        titleBar.backButton.root.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                TrackViewHelper.trackViewOnClick(view)
                onBackPressed()
            }
        })
    }

    /**
     * Shows the size as width then height, for example "40 X 30" for a new template. The gap text
     * takes its label from the paper type string array, indexed by paperType, and adds the gap
     * height in mm.
     */
    private fun updateSizeAndGapText() {
        val size: TextView = findViewById(R.id.templateSizeWidth)!!
        size.text = String.format("%d X %d", templateEntity!!.sizeWidth, templateEntity!!.sizeHigh)
        val type: Int = templateEntity!!.gapType!!.paperType
        val names = resources.getStringArray(R.array.tag_template_paper_type)
        val gap: TextView = findViewById(R.id.templateGapType)!!
        gap.text = String.format("%s,%smm", names[type],
                templateEntity!!.gapType!!.gapHeight)

    }

    /**
     * The confirm callback finishes without saving. The cancel callback saves through the
     * presenter first and then finishes.
     */
    private fun showQuitSaveDialog() {
        ConfirmDialog(this, object : ConfirmDialog.ConfirmListener {
            override fun onConfirm() {
                finish()
            }

            override fun onCancel() {
                with(controller) { saveTemplate() }
                finish()
            }

            override fun onExtra() {}
        }).apply {
            setTitle(getString(DbR.string.pos_quit_save_hint_dialog_title))
            setMessage(getString(DbR.string.pos_quit_save_hint_dialog_msg))
            setRightButtonText(getString(DbR.string.pos_quit_save_hint_dialog_sure))
            setButtonLabel(getString(DbR.string.pos_quit_save_hint_dialog_cancel))
            show()
        }
    }


    private fun initView() {

        // The text watcher is added after setText, so filling in the initial name does not write
        // back to the entity. Later edits are stored trimmed, so "  A4 " becomes "A4".
        findViewById<EditText>(R.id.etTemplateName)!!.setText(templateEntity?.tagTemplateName)
        findViewById<EditText>(R.id.etTemplateName)!!.requestFocus()
        findViewById<EditText>(R.id.etTemplateName)!!.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                super.afterTextChanged(s)
                templateEntity?.tagTemplateName = s.toString().trim()
            }
        })
        productFieldAdapter = TagTemplateAddProductFieldAdapter()
        //列表的背景
        ThemeHelper.setThemedBackground(applicationContext, findViewById(R.id.rvProductFieldList)
                ,DbR.drawable.pos_round_main_item_background)
        findViewById<RecyclerView>(R.id.rvProductFieldList)!!.adapter = productFieldAdapter
        findViewById<RecyclerView>(R.id.rvProductFieldList)!!.layoutManager = GridLayoutManager(context, 4)
        val labelList = templateEntity!!.labelList
        // The presenter turns the template's current labels into LabelGroup items for the 4-column
        // grid. Their checked state records which product fields are already on the label.
        val data = controller.buildCheckItems(labelList)
        //初始化商品列的状态
        productFieldAdapter.setNewData(data)
        // Each tap uses the group's first label. A checked group selects its label on the canvas
        // by name, and an unchecked group adds the label. The flag is then toggled and only that
        // cell is redrawn.
        productFieldAdapter.setOnItemClickListener( BaseQuickAdapter.OnItemClickListener { adapter, view, position ->
            val item: LabelGroup = productFieldAdapter.data[position] as LabelGroup
            val label = item.labelList[0]
            if (item.isChecked) {
                controller.selectLabel(label.labelName)
            } else {
                controller.addLabelItem(label)
            }
            item.isChecked = !item.isChecked
            productFieldAdapter.notifyItemChanged(position)
        } )
    }

    /**
     * Redraws the whole grid when the presenter resets the check states.
     */
    override fun onReset() {
        productFieldAdapter.notifyDataSetChanged()
    }

    override fun onRefresh() {
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A successful result needs non-null data. Codes 23 and 24 also need a data URI, because
        // it is unwrapped with !!.
        if (resultCode == Activity.RESULT_OK) {
            if (data != null) {
                val result = data.data
                when (requestCode) {
                    20 -> applyGapTypeResult(data)
                    23 -> importPictureFromUri(result!!)
                    24 -> importBackgroundFromUri(result!!)
                }
            }
        } else if (resultCode == 13) {
            if (data?.action != null || data?.extras != null) {
                if (data?.getBooleanExtra("PHOTO_CROP_RESULT", false) == false) {
                    return
                }
            }
            // imagePath was set by the import method that started this crop, so code 21 gives the
            // background file name and code 22 gives the picture file name.
            when (requestCode) {
                21 -> //背景图片保存
                    controller.setBackground(imagePath)
                22 -> //标签图片保存
                    controller.addImageLabel(imagePath)
            }
        }
    }

    override fun onBackPressed() {
        if (controller.isTemplateChanged){
            showQuitSaveDialog()
        }else{
            super.onBackPressed()
        }
    }

    //activity创建
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE)
        setContentView(R.layout.activity_new_tag_template_edit_activity)
        context = this
        titleBar = WindowTitleBar.attachToWindow(window)
        CommonUtil.setupWindow(this)
        // The entity must exist before the presenter is created and before the views are set up,
        // because they dereference it with !!. initLabelView comes after initView, and the size
        // text is filled in last.
        initTemplateEntity()
        controller = TagTemplatePresenter(context, this)
        controller.setTagTemplateEntity(templateEntity!!)
        initTitleBar()
        initView()
        initLabelView()
        initClickListeners()
        updateSizeAndGapText()
    }

    /**
     * 显示当前选中对象的描述，为空时清空
     *
     * @param errHint
     */
    override fun showError(errHint: String?) {
        // TextUtils.isEmpty treats null as empty, so both null and "" clear the selection text.
        if (!TextUtils.isEmpty(errHint)) {
            tvCurrentSelectItem.text = String.format("%s :%s", getString(VipR.string.pos_tag_selected_item_name),
                    errHint)
        } else {
            tvCurrentSelectItem.text = ""
        }
    }
    /**
     * 链签间隙选择的回调接收
     *
     * @param data
     */
    private fun applyGapTypeResult(data: Intent) {
        // A missing extra leaves the current gap type unchanged. Otherwise the entity takes the
        // returned PaperLayout, and the size and gap text is shown again.
        val selectedObj = data.getSerializableExtra("gapType")
        if (selectedObj != null) {
            templateEntity?.gapType = selectedObj as PaperLayout
            updateSizeAndGapText()
        }
    }
    /**
     * 从uri中读取图片，写入到文件
     *
     * @param uri
     */
    private fun importPictureFromUri(uri: Uri) {
        // If opening the stream throws, the error is printed and the stream stays null.
        var inputStream: InputStream? = null
        try {
            inputStream = contentResolver.openInputStream(uri)
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        // A timestamped name keeps each imported picture in its own file within the template's
        // picture folder.
        imagePath = String.format("%d.jpg", System.currentTimeMillis())
        val outputPath = TemplateDirectory.getItemPicDir(templateEntity!!.tagTemplateID.toString(), context) + imagePath
        // If the stream could not be opened, nothing is written and the crop screen is not
        // started.
        if (inputStream != null) {
            FileUtils.writeStreamByPath(outputPath, inputStream)
            // Request code 22 makes the crop result go to addImageLabel.
            startActivityForResult(CropImageActivity.createIntent(this, outputPath, false), 22)
        }
    }

    /**
     * Unlike pictures, the background always uses the same file name, so a new import replaces the
     * earlier background file. A crop result under code 21 goes to setBackground.
     */
    private fun importBackgroundFromUri(uri: Uri) {
        var inputStream: InputStream? = null
        try {
            inputStream = contentResolver.openInputStream(uri)
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        imagePath = "background.jpg"
        val outputPath = TemplateDirectory.getBackgroundDir(templateEntity!!.tagTemplateID.toString(), context) + imagePath
        if (inputStream != null) {
            FileUtils.writeStreamByPath(outputPath, inputStream)
            startActivityForResult(CropImageActivity.createIntent(this, outputPath, false), 21)
        }
    }

}
