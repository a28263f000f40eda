/*
 * Connects a label editor view to a stored print template. It keeps the template being edited,
 * plus a copy built when the template is set, and adds, edits or removes items on a LabelView.
 * Element and text dialogs report the user's choices through listeners. Those listeners build
 * TagLabel data with TagLabelBuilder, then either wrap it in a view item and add it, or update the
 * selected item and refresh. buildCheckItems builds the checkable groups of predefined fields and
 * keeps them for refreshCheckedItems and notifyItemChecked. Saving syncs the view, writes a
 * thumbnail and stores the template, reporting through toasts and the LabelEditorListener;
 * setLabelView and setTagTemplateEntity must run first because both fields are lateinit.
 */
package com.ixsalia.print.selflabel.edit

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import com.ixsalia.basic.RootApplication
import com.ixsalia.print.selflabel.tag.ElementEditDialog
import com.ixsalia.print.selflabel.tag.TagTextEditDialog
import com.ixsalia.print.selflabel.tag.style.TemplateStyleSelector
import com.ixsalia.print.selflabel.view.LabelEditorListener
import com.ixsalia.template.BarcodeItem
import com.ixsalia.template.BitmapRotator
import com.ixsalia.template.ImageItem
import com.ixsalia.template.LabelGroup
import com.ixsalia.template.LabelGroup.LabelGroupBuilder
import com.ixsalia.template.LabelView
import com.ixsalia.template.LineItem
import com.ixsalia.template.PrintTemplate
import com.ixsalia.template.RectangleItem
import com.ixsalia.template.SelectableItem
import com.ixsalia.template.TagLabel
import com.ixsalia.template.TagLabel.TagLabelBuilder
import com.ixsalia.template.TagTemplateStore
import com.ixsalia.template.TemplateDirectory
import com.ixsalia.template.TextContentControl
import com.ixsalia.ui.dialog.ConfirmDialog
import com.ixsalia.util.helpers.ToastUtils

class TagTemplatePresenter(val mContext: Context, val mView: LabelEditorListener) {
    /**
     * Used by almost every method, so reading it before setLabelView throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var labelView: LabelView
    /**
     * The live template that edits, setBackground and saveTemplate act on; its sizeWidth and
     * sizeHigh scale every new item.
     */
    private lateinit var tagTemplateEntity: PrintTemplate
    /**
     * Built from the template passed to setTagTemplateEntity and only read by isTemplateChanged.
     */
    private lateinit var catchTagTemplateEntity: PrintTemplate
    /**
     * Replaced wholesale by each buildCheckItems call and scanned by refreshCheckedItems; it stays
     * empty until buildCheckItems runs.
     */
    private val checkItems = ArrayList<LabelGroup>()
    /**
     * Maps a predefined labelName such as "productPrice" to its display name; filled by
     * buildCheckItems and read by notifyItemChecked.
     */
    private val itemValues = HashMap<String, String>()

    fun setLabelView(labelView: LabelView) {
        this.labelView = labelView
    }

    fun setTagTemplateEntity(tagTemplateEntity: PrintTemplate) {
        this.tagTemplateEntity = tagTemplateEntity
        // The copy goes through PrintTemplate.toBuilder(...).build(), so later changes to the live
        // template can be detected by comparison.
        this.catchTagTemplateEntity = PrintTemplate.toBuilder(tagTemplateEntity).build()
    }

    /**
     * The template is deleted through a new TagTemplateStore inside the onCancel callback; a true
     * result shows the success toast and calls onRefresh, and a false one only shows the failure
     * toast.
     */
    fun deleteProduct() {
        val confirmDialog = ConfirmDialog(mContext, object : ConfirmDialog.ConfirmListener {
            override fun onCancel() {
                val result = TagTemplateStore(mContext).deleteTemplate(tagTemplateEntity)
                if (result) {
                    ToastUtils.showResource(com.ixsalia.diamond.R.string.pos_delete_successfully)
                    mView.onRefresh()
                } else {
                    ToastUtils.showResource(com.ixsalia.diamond.R.string.pos_delete_fail)
                }
            }

            override fun onConfirm() {

            }

            override fun onExtra() {

            }
        })
        // The title, message and both button texts are set before show so the dialog opens fully
        // configured.
        confirmDialog.setDismissOnClick(true)
        confirmDialog.setTitle(mContext.getString(com.ixsalia.vip.R.string.pos_dialog_title_confirm))
        confirmDialog.setLinkedMessage(mContext.getString(com.ixsalia.diamond.R.string.pc_delete_product_message_item))
        confirmDialog.setRightButtonText(mContext.getString(com.ixsalia.diamond.R.string.product_status_deleted))
        confirmDialog.setButtonLabel(mContext.getString(com.ixsalia.vip.R.string.pos_dialog_cancel))
        confirmDialog.show()
    }

    /**
     * Does nothing when no item is selected or the item type matches none of the listed strings;
     * IMAGE and BARCODE items only get a toast.
     */
    fun editSelectedLabel() {
        val selectedItem = labelView.selectedItem ?: return
        val tagLabel = selectedItem.data
        when (tagLabel.itemsType) {
            "RECTANGLE" -> {
                editPrintItem(selectedItem, tagLabel)
            }
            "LINE" -> {
                editRotatedItem(selectedItem, tagLabel)
            }
            "TEXT" -> {
                editTextItem(selectedItem, tagLabel)
            }
            "IMAGE", "BARCODE" -> {
                ToastUtils.showText(mContext.getString(com.ixsalia.vip.R.string.pos_this_item_not_allown_edit))
            }
        }
    }

    val isTemplateChanged: Boolean
        get() {
            // Uses equals on PrintTemplate, so the result depends on how that class defines
            // equality; it also needs setTagTemplateEntity to have run.
            return catchTagTemplateEntity != tagTemplateEntity
        }

    /**
     * Removes the selected item. If its labelName belongs to a predefined check group, it first
     * unchecks that group and calls onReset once. For example, deleting a "productName" text
     * unchecks the productName group before removal.
     */
    fun refreshCheckedItems() {
        if (labelView.selectedItem == null) return
        var hasRelatePrint = false
        for (item in checkItems) {
            var hasPrint = false
            for (label in item.labelList) {
                // Reassigned on every label, but the break below stops at the first match, so a
                // true value is never overwritten.
                hasPrint = label.labelName == labelView.selectedItem!!.data.labelName
                if (hasPrint) {
                    item.isChecked = false
                    break
                }
            }
            if (hasPrint) {
                hasRelatePrint = true
                // Stops after the first matching group, so at most one group is unchecked per
                // call.
                break
            }
        }
        if (hasRelatePrint) {
            mView.onReset()
        }
        labelView.removeItem(labelView.selectedItem)
    }

    fun clearLabels() {
        labelView.rotateSelected()
    }

    fun saveTemplate() {
        // Runs first so the view's items are written into the template before the thumbnail is
        // taken and the store saves it.
        labelView.syncLabelList()
        tagTemplateEntity.thumbnail = "thumbnail.jpg"
        // The thumbnail path is the template's base directory, named by its tagTemplateID, joined
        // directly with the file name that was stored on the entity just above.
        val thumbnail = TemplateDirectory.getTemplateBaseDir(tagTemplateEntity.tagTemplateID.toString(), mContext) + "thumbnail.jpg"
        BitmapRotator.saveBitmap(thumbnail, 50, labelView.createBitmap(1))
        val store = TagTemplateStore(mContext)
        // A successful save calls onRefresh; a failed save only shows a toast and leaves the
        // template as it is.
        if (store.saveTemplate(tagTemplateEntity)) {
            ToastUtils.showResource(com.ixsalia.diamond.R.string.pos_toast_save_suc)
            mView.onRefresh()
        } else {
            ToastUtils.showResource(com.ixsalia.diamond.R.string.pos_toast_save_fail)
        }
    }

    fun undo() {
        labelView.zoomInSelected()
    }

    fun redo() {
        labelView.zoomOutSelected()
    }

    private fun addTextLabel(labelEntity: TagLabel) {
        // product names get a wider text box than other labels
        val ratio = if (labelEntity.labelName.equals("productName")) .90f else 0.60f
        var entity: TagLabel? = null
        // The two builds differ only in setTitleLabel, which is applied only when a title exists;
        // a null or empty title leaves it unset.
        if (labelEntity.titleLabel.isNullOrEmpty()) {
            entity = TagLabelBuilder()
                    .setContent(labelEntity.content)
                    .setFormat(labelEntity.format)
                    .setLabelName(labelEntity.labelName)
                    .setWidth(ratio * tagTemplateEntity.sizeWidth)
                    .buildText()
        } else {
            entity = TagLabelBuilder()
                    .setTitleLabel(labelEntity.titleLabel)
                    .setContent(labelEntity.content)
                    .setFormat(labelEntity.format)
                    .setLabelName(labelEntity.labelName)
                    .setWidth(ratio * tagTemplateEntity.sizeWidth)
                    .buildText()
        }
        val entityItem = TextContentControl(mContext, entity, labelView)
        labelView.addItem(entityItem)
    }

    private fun addBarcodeLabel(labelEntity: TagLabel) {
        val entity = TagLabelBuilder()
                .setType(labelEntity.type)
                .setContent(labelEntity.content)
                .setLabelName(labelEntity.labelName)
                .setWidth(if (labelEntity.isQrCoding) Math.min(tagTemplateEntity.sizeWidth, tagTemplateEntity.sizeHigh) * 0.3f else 0.8f * tagTemplateEntity.sizeWidth)
                .setHeight(if (labelEntity.isQrCoding) Math.min(tagTemplateEntity.sizeWidth, tagTemplateEntity.sizeHigh) * .3f else 0.3f * tagTemplateEntity.sizeHigh)
                .buildBarcode()
        val entityItem = BarcodeItem(mContext, entity, labelView)
        labelView.addItem(entityItem)
    }

    fun addRectangleLabel() {
        // The second argument 1 opens the dialog in the mode also used for editing rectangles;
        // RectangleStyleCallback builds the new item.
        val dialog = ElementEditDialog(mContext, 1)
        dialog.setListener(RectangleStyleCallback(dialog, this))
        dialog.show()
    }

    fun addLineLabel() {
        // Mode 0 matches editRotatedItem, which edits lines with the same dialog.
        val dialog = ElementEditDialog(mContext, 0)
        dialog.setListener(object : ElementEditDialog.OnElementEditListener {
            override fun onElementEdit(style: Int, isPrint: Boolean, strokeWidth: Float, rotationState: Int) {
                // The dialog's rotation state is treated as a binary choice: 0 gives a horizontal
                // line and any other value gives 90 degrees.
                val rotation = if (rotationState == 0) 0f else 90f
                val labelEntity = TagLabelBuilder()
                        .setY(10f)
                        .setRotation(rotation)
                        .setFontHeight(strokeWidth)
                        .setPrint(isPrint)
                        .setWidth(tagTemplateEntity.sizeWidth * 0.5f)
                        .buildLine()
                val labelItem = LineItem(mContext, labelEntity, labelView)
                labelView.addItem(labelItem)
            }
        })
        dialog.show()
    }

    fun addImageLabel(path: String) {
        // Images start at half the template's width and height, with the path kept as the label
        // content.
        val entity = TagLabelBuilder()
                .setContent(path)
                .setWidth(tagTemplateEntity.sizeWidth * 0.5f)
                .setHeight(tagTemplateEntity.sizeHigh * 0.5f)
                .buildImage()
        val imageItem = ImageItem(mContext, entity, labelView)
        labelView.addItem(imageItem)
    }

    fun selectLabel(labelName: String) {
        // Removes every item on the view whose labelName equals the argument.
        labelView.removeItemsByLabelName(labelName)
    }

    /**
     * Font settings are applied before the text, and the selected item and then the whole view are
     * refreshed so the edit is shown.
     */
    private fun editTextItem(selectedItem: SelectableItem, tagLabel: TagLabel) {
        val dialog = TagTextEditDialog(mContext)
        dialog.setListener { text, fontHeight, align, fontStyle, fontMaxLine ->
            selectedItem.data.fontHeight = fontHeight
            selectedItem.data.fontStyle = fontStyle
            selectedItem.data.align = align
            selectedItem.data.fontMaxLine = fontMaxLine
            if (!TextUtils.isEmpty(tagLabel.format)) {
                // a single "%s" means the text is the content, otherwise it is the title
                val start = tagLabel.format!!.indexOf("%s")
                val last = tagLabel.format!!.lastIndexOf("%s")
                if (start == last) {
                    selectedItem.data.content = text
                } else {
                    selectedItem.data.titleLabel = text
                }
            } else {
                selectedItem.data.content = text
            }
            selectedItem.refresh()
            labelView.refresh()
        }
        dialog.showTagLabel(tagLabel)
    }

    /**
     * Only isPrint and the stroke width stored in fontHeight change; the style and rotation the
     * dialog reports are ignored. selectedItem is force-unwrapped when the dialog reports back.
     */
    private fun editPrintItem(selectedItem: SelectableItem?, tagLabel: TagLabel) {
        val dialog = ElementEditDialog(mContext, 1)
        dialog.setListener(object : ElementEditDialog.OnElementEditListener {
            override fun onElementEdit(style: Int, isPrint: Boolean, strokeWidth: Float, rotationState: Int) {
                selectedItem!!.data.isPrint = isPrint
                selectedItem.data.fontHeight = strokeWidth
                selectedItem.refresh()
                labelView.refresh()
            }
        })
        dialog.showWithConfig(tagLabel)
    }

    private fun hasLabelInList(name: String, entities: List<TagLabel>): Boolean {
        // True when any label has the name, comparing with ==.
        return entities.firstOrNull { it.labelName == name } != null
    }

    /**
     * Builds one group per predefined field, in a fixed order of ten. Each group is checked when a
     * label with that name is in the given list, and each group holds one sample label named after
     * the field. An empty list gives ten unchecked groups.
     */
    fun buildCheckItems(extendTagTemplateItemCheckEntity: List<TagLabel>): List<LabelGroup> {
        val groups = ArrayList<LabelGroup>()
        var name = mContext.getString(com.ixsalia.vip.R.string.tag_item_order_number)
        itemValues["orderNumber"] = name
        // Each builder call starts with reset, so no label or check state from an earlier group
        // carries into this one.
        groups.add(LabelGroupBuilder()
                .reset()
                .setCheckName(name)
                .setChecked(hasLabelInList("orderNumber", extendTagTemplateItemCheckEntity))
                .addLabel(TagLabelBuilder()
                        .setContent(name)
                        .setLabelName("orderNumber")
                        .buildText())
                .build())
        name = mContext.getString(com.ixsalia.vip.R.string.tag_item_order_serial_no)
        itemValues["orderSerialNo"] = name
        groups.add(LabelGroupBuilder()
                .reset()
                .setCheckName(name)
                .setChecked(hasLabelInList("orderSerialNo", extendTagTemplateItemCheckEntity))
                .addLabel(TagLabelBuilder()
                        .setContent(name)
                        .setLabelName("orderSerialNo")
                        .buildText())
                .build())
        name = mContext.getString(com.ixsalia.vip.R.string.tag_item_name)
        itemValues["productName"] = name
        groups.add(LabelGroupBuilder()
                .reset()
                .setCheckName(name)
                .setChecked(hasLabelInList("productName", extendTagTemplateItemCheckEntity))
                .addLabel(TagLabelBuilder()
                        .setFontMaxLine(3)
                        .setContent(name)
                        .setLabelName("productName")
                        .buildText())
                .build())
        name = mContext.getString(com.ixsalia.vip.R.string.tag_item_sale_price)
        itemValues["productPrice"] = name
        groups.add(LabelGroupBuilder()
                .reset()
                .setCheckName(name)
                .setChecked(hasLabelInList("productPrice", extendTagTemplateItemCheckEntity))
                .addLabel(TagLabelBuilder()
                        .setContent("2.00")
                        .setTitleLabel(String.format("%s%s", mContext.getString(com.ixsalia.vip.R.string.pos_tag_template_label_name_product_price),
                                RootApplication.getMoneySymbol()))
                        .setFormat("%s%s")
                        .setLabelName("productPrice")
                        .buildText())
                .build())
        name = mContext.getString(com.ixsalia.vip.R.string.tag_item_product_vip_price)
        itemValues["productVipPrice"] = name
        groups.add(LabelGroupBuilder()
                .reset()
                .setCheckName(name)
                .setChecked(hasLabelInList("productVipPrice", extendTagTemplateItemCheckEntity))
                .addLabel(TagLabelBuilder()
                        .setContent(String.format("%s", "1.50"))
                        .setTitleLabel(String.format("%s:%s", mContext.getString(com.ixsalia.db.R.string.product_member_price),
                                RootApplication.getMoneySymbol()))
                        .setFormat("%s%s")
                        .setLabelName("productVipPrice")
                        .buildText())
                .build())
        name = mContext.getString(com.ixsalia.db.R.string.product_qty)
        itemValues["productWeigh"] = name
        groups.add(LabelGroupBuilder()
                .reset()
                .setCheckName(name)
                .setChecked(hasLabelInList("productWeigh", extendTagTemplateItemCheckEntity))
                .addLabel(TagLabelBuilder()
                        .setTitleLabel(String.format("%s:", mContext.getString(com.ixsalia.db.R.string.product_qty)))
                        .setFormat("%s%s")
                        .setContent("1")
                        .setLabelName("productWeigh")
                        .buildText())
                .build())
        name = mContext.getString(com.ixsalia.vip.R.string.tag_item_order_create_date)
        itemValues["orderTime"] = name
        groups.add(LabelGroupBuilder()
                .reset()
                .setCheckName(name)
                .setChecked(hasLabelInList("orderTime", extendTagTemplateItemCheckEntity))
                .addLabel(TagLabelBuilder()
                        .setContent(name)
                        .setLabelName("orderTime")
                        .buildText())
                .build())
        name = mContext.getString(com.ixsalia.diamond.R.string.ltem_qr)
        itemValues["orderCoding"] = name
        groups.add(LabelGroupBuilder()
                .reset()
                .setCheckName(name)
                .setChecked(hasLabelInList("orderCoding", extendTagTemplateItemCheckEntity))
                .addLabel(TagLabelBuilder()
                        .setContent(mContext.getString(com.ixsalia.diamond.R.string.ltem_qr))
                        .setLabelName("orderCoding")
                        .setBarcodeWidth(120)
                        .setBarcodeHeight(120)
                        .setType("256")
                        .buildBarcode())
                .build())
        name = mContext.getString(com.ixsalia.diamond.R.string.po_descTxt)
        itemValues["productIngredientDescription"] = name
        groups.add(LabelGroupBuilder()
                .reset()
                .setCheckName(name)
                .setChecked(hasLabelInList("productIngredientDescription", extendTagTemplateItemCheckEntity))
                .addLabel(TagLabelBuilder()
                        .setFontMaxLine(1)
                        .setContent(mContext.getString(com.ixsalia.diamond.R.string.back_daily_income))
                        .setTitleLabel(String.format("%s:", mContext.getString(com.ixsalia.diamond.R.string.po_descTxt)))
                        .setFormat("%s%s")
                        .setLabelName("productIngredientDescription")
                        .buildText())
                .build())
        name = mContext.getString(com.ixsalia.vip.R.string.tag_item_order_foot)
        itemValues["orderFoot"] = name
        groups.add(LabelGroupBuilder()
                .reset()
                .setCheckName(name)
                .setChecked(hasLabelInList("orderFoot", extendTagTemplateItemCheckEntity))
                .addLabel(TagLabelBuilder()
                        .setContent(name)
                        .setLabelName("orderFoot")
                        .buildText())
                .build())
        // Replaces the previous groups only after all ten are built, so refreshCheckedItems always
        // sees the latest set.
        checkItems.clear()
        checkItems.addAll(groups)
        return groups
    }

    fun showTextInputDialog() {
        val dialog = TagTextEditDialog(mContext)
        // Free text is created without a labelName, so it matches no check group in
        // refreshCheckedItems. It starts at 60% of the template width.
        dialog.setListener { text, fontHeight, align, fontStyle, fontMaxLine ->
            val entity = TagLabelBuilder()
                    .setContent(text)
                    .setFontHeight(fontHeight)
                    .setFontStyle(fontStyle)
                    .setAlign(align)
                    .setFontMaxLine(fontMaxLine)
                    .setWidth(tagTemplateEntity.sizeWidth * 0.6f)
                    .buildText()
            val entityItem = TextContentControl(mContext, entity, labelView)
            labelView.addItem(entityItem)
        }
        dialog.show()
    }

    fun selectTemplateStyle(style: Int, activity: Activity) {
        TemplateStyleSelector.select(style, activity)
    }

    fun setBackground(path: String) {
        // The path is stored on the entity as well as loaded into the view, so saveTemplate
        // persists it.
        tagTemplateEntity.background = path
        labelView.loadBackground(path)
    }

    fun setLabelRotation(progress: Int) {
        labelView.moveSelected(progress)
    }

    private fun editRotatedItem(selectedItem: SelectableItem, tagLabel: TagLabel) {
        val dialog = ElementEditDialog(mContext, 0)
        dialog.setListener(object : ElementEditDialog.OnElementEditListener {
            override fun onElementEdit(style: Int, isPrint: Boolean, strokeWidth: Float, rotationState: Int) {
                // Like addLineLabel, a rotation state of 0 keeps the line horizontal and any other
                // value turns it 90 degrees.
                val rotation = if (rotationState == 0) 0f else 90f
                selectedItem.data.rotation = rotation
                selectedItem.data.fontHeight = strokeWidth
                selectedItem.data.isPrint = isPrint
                selectedItem.refresh()
                labelView.refresh()
            }
        })
        dialog.showWithConfig(tagLabel)
    }

    fun notifyItemChecked(item: SelectableItem?, checked: Boolean) {
        // A null message is passed when unchecking, when there is no item, or when the labelName
        // is not a predefined field. For example, checking a "productPrice" item passes that
        // group's display name.
        val msg = if (checked && item != null) itemValues[item.data.labelName] else null
        mView.showError(msg)
    }

    /**
     * Only TEXT and BARCODE labels are added; any other itemsType is silently ignored.
     */
    fun addLabelItem(labelEntity: TagLabel) {
        when (labelEntity.itemsType) {
            "TEXT" -> addTextLabel(labelEntity)
            "BARCODE" -> addBarcodeLabel(labelEntity)
            else -> {
            }
        }
    }

    /**
     * Reaches the presenter's private template and view through the held presenter reference, and
     * uses the dialog's own context for the new item.
     */
    private class RectangleStyleCallback(private val dialog: ElementEditDialog,
                                         private val presenter: TagTemplatePresenter) : ElementEditDialog.OnElementEditListener {

        /**
         * New rectangles sit at y 3 and are 30% of the template in each direction; the style and
         * rotation values are ignored.
         */
        override fun onElementEdit(style: Int, isPrint: Boolean, strokeWidth: Float, rotationState: Int) {
            val rectangleEntity = TagLabelBuilder()
                    .setY(3f)
                    .setFontHeight(strokeWidth)
                    .setHeight(0.3f * presenter.tagTemplateEntity.sizeHigh)
                    .setPrint(isPrint)
                    .setWidth(0.3f * presenter.tagTemplateEntity.sizeWidth)
                    .buildRectangle()
            val rectangleItem = RectangleItem(dialog.context, rectangleEntity, presenter.labelView)
            presenter.labelView.addItem(rectangleItem)
        }
    }
}
