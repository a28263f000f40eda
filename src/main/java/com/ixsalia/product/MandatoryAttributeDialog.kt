/*
 * Shows a full-screen dialog where attribute options for a product, and optionally one of a list
 * of products, must be chosen before the choice is handed back through SelectionCallback. A show
 * method resets the selection state, draws the product radios, and asks
 * MandatoryAttributePresenter to load attribute groups. The presenter holds this dialog as its
 * MandatoryAttributeView, and showAttributeGroups and showMandatoryAttributes build rows into
 * attributeList. Each row stores its ids and child views as view tags, and the shared check
 * listeners read those tags to update selectedQuantities and selectedAttributeIds. The confirm
 * button runs hasMissingMandatory, then submitSelection loads the chosen rules, stamps their
 * quantities and passes them to the callback.
 */
package com.ixsalia.product

import android.app.Activity
import android.content.Context
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RelativeLayout
import android.widget.TextView
import com.ixsalia.db.entity.ProductAttributeGroupEntity
import com.ixsalia.db.entity.ProductAttributeRuleEntity
import com.ixsalia.db.entity.ProductEntity
import com.ixsalia.db.schema.ProductAttributeRuleDao
import com.ixsalia.diamond.R
import com.ixsalia.main.OrderSettleCallback
import com.ixsalia.product.attributerule.AttributeRuleQuery
import com.ixsalia.track.util.TrackViewHelper
import com.ixsalia.ui.FlowParentRadioGroup
import com.ixsalia.ui.dialog.BaseDialog
import com.ixsalia.ui.dialog.LoadingDialog
import com.ixsalia.util.device.DisplayUtil
import com.ixsalia.util.helpers.NumberFormatter
import com.ixsalia.util.helpers.StringUtils
import com.ixsalia.util.helpers.ToastUtils
import app.theme.ThemeHelper
import java.util.ArrayList
import java.util.HashMap
import java.util.LinkedHashMap

/**
 * A BaseDialog with a full-screen translucent style that also acts as the view given to its own
 * presenter; activity is used for inflating, strings, theming and dp conversion.
 */
open class MandatoryAttributeDialog(mContext: Activity, callBack: MandatoryAttributeDialog.SelectionCallback) : BaseDialog(mContext, R.layout.pos_activity_selected_attribute_mandatory_dialog, com.ixsalia.db.R.style.dialog_fullscreenTranslucent), MandatoryAttributeView {
    /**
     * Supplies the allow-edit, allow-delete and allow-add flags for the attribute edit dialog;
     * when null, all three default to false.
     */
    private var posSettingEntity: OrderSettleCallback? = null
    private var titleView: TextView? = null
    private var product: ProductEntity? = null
    /**
     * Id of the checked product radio, or 0 when none is checked; hasMissingMandatory treats 0 as
     * no choice whenever products is non-empty.
     */
    private var selectedProductId: Long = 0
    /**
     * Products offered as a radio list above the attributes; null or empty means no product
     * section is drawn and no product choice is required.
     */
    private var products: ArrayList<ProductEntity>? = null

    var presenter: MandatoryAttributePresenter? = null
        private set
    private var normalParams: ViewGroup.MarginLayoutParams? = null
    private var wideParams: ViewGroup.MarginLayoutParams? = null
    private var multiplyProductList: LinearLayout? = null
    private var attributeList: LinearLayout? = null
    private var noDataView: TextView? = null
    /**
     * Margin in dp for the item layout params; at 0 every margin is zero and wide items are
     * exactly itemWidth wide.
     */
    private var margin = 0
    /**
     * Pixel width shared by all attribute and product items, set in initPresenter.
     */
    private var itemWidth = 0
    /**
     * Product type id as a string, set on each show and passed to reloadAttribute when an
     * attribute is added or changes type.
     */
    var productIdString: String? = null
        private set
    var callbackTag: Any? = null
        private set
    private var loadingDialog: LoadingDialog? = null

    val activity: Activity = mContext
    val callBack: SelectionCallback

    /**
     * Replaced on each show with the incoming rules' ids and quantities; its keys are the ids
     * submitted, and hasMissingMandatory counts any key as a selection.
     */
    private var selectedQuantities: HashMap<Long, Int> = HashMap() // attribute ID to checked quantity
    /**
     * Group id to every attribute id of a mandatory group, kept in insertion order so
     * hasMissingMandatory reports the first recorded group without a selection.
     */
    private var mandatoryGroups: LinkedHashMap<Long, List<Long>> = LinkedHashMap()
    /**
     * Group id to display name, read only for the missing-selection toast.
     */
    private var groupNames: HashMap<Long, String> = HashMap()
    /**
     * Group id to the attribute ids currently checked in it; selectAttribute appends and
     * deselectAttribute removes one occurrence, so a repeated select leaves a duplicate.
     */
    private var selectedAttributeIds: HashMap<Long, MutableList<Long>> = HashMap()
    /**
     * Group id to the container holding that group's rows, used to place later mandatory
     * attributes and to find rows to remove; a later group with the same id replaces the earlier
     * entry.
     */
    private var groupViews: HashMap<Long, ViewGroup> = HashMap()


    /**
     * When true each row builder makes a checkable row; when false it falls back to
     * addEditableItem.
     */
    private val useNewLayout = true
    /**
     * Heights in dp for normalParams and wideParams.
     */
    private val singleHeight = 50
    private val wideHeight = 80

    /**
     * findViews must run before initPresenter, since initPresenter clears the product and
     * attribute containers that findViews looks up.
     */
    init {
        this.callBack = callBack
        findViews()

        initPresenter(this)
    }

    /**
     * Looks up the containers and wires the bottom buttons: cancel closes the dialog, confirm
     * submits only when no required choice is missing.
     */
    private fun findViews() {
        titleView = mView.findViewById<View>(com.ixsalia.db.R.id.title) as TextView
        multiplyProductList = mView.findViewById(R.id.multiply_product_list)
        attributeList = mView.findViewById(R.id.attribute_list)
        noDataView = mView.findViewById(R.id.tv_no_data)
        noDataView?.text = activity.getString(com.ixsalia.db.R.string.pos_product_attribute_no_data)

        val bottom = mView.findViewById<View>(com.ixsalia.db.R.id.bottom)!!
        bottom.findViewById<View>(com.ixsalia.db.R.id.canal)!!.setOnClickListener { v: View ->
            TrackViewHelper.trackViewOnClick(v)
            cancel()
        }
        bottom.findViewById<View>(com.ixsalia.db.R.id.sure)!!.apply{
            isSelected = true
            setOnClickListener { v: View ->
                TrackViewHelper.trackViewOnClick(v)
                // hasMissingMandatory shows its own toast, so the click simply ends here.
                if (hasMissingMandatory()) {
                    return@setOnClickListener
                }
                submitSelection()
            }
        }
    }

    /**
     * Used only by the product radio rows built in addRadioItem.
     */
    private val radioCheckListener = CompoundButton.OnCheckedChangeListener { buttonView: CompoundButton, isChecked: Boolean ->
        TrackViewHelper.trackViewOnCheckedChanged(buttonView, isChecked)
        onSelectionToggled(buttonView, isChecked)
    }

    /**
     * Shared by every attribute row; onAttributeChecked picks the handler from the tags the row
     * builder set.
     */
    private val checkBoxCheckListener = CompoundButton.OnCheckedChangeListener { buttonView: CompoundButton, isChecked: Boolean ->
        TrackViewHelper.trackViewOnCheckedChanged(buttonView, isChecked)
        onAttributeChecked(buttonView, isChecked)
    }
    /**
     * Resolves the checked button by id within the radio group and forwards it like a check
     * change, relying on each button's id being set in the row builders.
     */
    private val groupCheckListener =
        object : FlowParentRadioGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(group: FlowParentRadioGroup?, checkedId: Int) {
                val radioButton = group?.findViewById<RadioButton>(checkedId)
                radioButton?.let { onAttributeChecked(it, radioButton.isChecked) }
            }
        }

    /**
     * Attached to the whole row of a quantity item, so each tap on the row adds one to that
     * attribute's count.
     */
    private val itemClickListener = View.OnClickListener { v: View ->
        TrackViewHelper.trackViewOnClick(v)
        incrementQuantity(v)
    }

    /**
     * Dispatches on the group-type tag, which holds the rule's typeID: 0 goes to quantity
     * handling, 4 to quantity handling when the allow-multi tag is true and to check-box handling
     * otherwise, and any other type to the name-only handler; a button without the type tag is
     * ignored.
     */
    private fun onAttributeChecked(buttonView: CompoundButton, isChecked: Boolean) {
        val groupType = buttonView.getTag(com.ixsalia.db.R.id.item_attribute_group_type)
        if (groupType != null) {
            if (StringUtils.toInt(groupType.toString()) == 0) {
                onQuantityItemToggled(buttonView, isChecked)
            } else if (StringUtils.toInt(groupType.toString()) == 4) {
                val tagIsAllowMultiProduct =
                    buttonView.getTag(com.ixsalia.db.R.id.item_attribute_allow_multi)
                if (tagIsAllowMultiProduct != null && StringUtils.toBoolean(
                        tagIsAllowMultiProduct.toString()
                    )
                ) {
                    onQuantityItemToggled(buttonView, isChecked)
                } else {
                    onCheckBoxToggled(buttonView, isChecked)
                }
            } else {
                onRadioToggled(buttonView, isChecked)
            }
        }
    }



    /**
     * Click handler for editable rows, which carry their rule entity as a tag; it opens
     * AttributeSelectDialog and reflects the add, edit or delete result back into the row list.
     */
    private var attributeClickListener = View.OnClickListener { v: View ->
        TrackViewHelper.trackViewOnClick(v)
        val tagEntity1 = v.getTag(com.ixsalia.db.R.id.item_attribute_group_entity)
        if (tagEntity1 == null || tagEntity1 !is ProductAttributeRuleEntity) return@OnClickListener

        val attributeSelectDialog =
            AttributeSelectDialog(activity, posSettingEntity?.allowEditAttribute ?: false, posSettingEntity?.allowDeleteAttribute ?: false, posSettingEntity?.allowAddAttribute ?: false)
        attributeSelectDialog
            .setListener(object : AttributeSelectDialog.AttributeSelectListener {
                override fun onAttributeAdded(
                    success: Boolean,
                    attributeID: String,
                    attributeName: String,
                    typeID: String,
                    sClassifyID: String,
                    value: String,
                    attributeCoding: String
                ) {
                    // A new attribute is not drawn here; the presenter is asked to reload it for
                    // this product type.
                    presenter!!.reloadAttribute(attributeID, productIdString, typeID)
                }

                override fun onAttributeEdited(
                    success: Boolean,
                    attributeID: String,
                    attributeName: String,
                    typeID: String,
                    sClassifyID: String,
                    value: String,
                    attributeCoding: String
                ) {
                    // If the edited attribute keeps its type, the entity and the row's name and
                    // price views are updated in place, with formatValue called before valueShow
                    // is read for the price.
                    if (StringUtils.toInt(typeID).toLong() == tagEntity1.typeID) {
                        tagEntity1.name = attributeName
                        tagEntity1.value = StringUtils.instance.toDouble(value)
                        tagEntity1.commodityType = sClassifyID
                        tagEntity1.formatValue()

                        val nameView =
                            v.getTag(com.ixsalia.db.R.id.item_attribute_group_name_view) as TextView
                        val priceView =
                            v.getTag(com.ixsalia.db.R.id.item_attribute_group_price_view) as TextView
                        nameView.text = tagEntity1.name
                        priceView.text = tagEntity1.valueShow
                    } else {
                        // A changed type means the row no longer fits this group, so it is removed
                        // here and the presenter reloads the attribute.
                        removeAttributeView(attributeID, v)
                        presenter!!.reloadAttribute(
                            attributeID, productIdString, typeID
                        )
                    }
                }

                override fun onAttributeDeleted(
                    success: Boolean,
                    attributeID: String,
                    attributeName: String,
                    typeID: String,
                    sClassifyID: String,
                    value: String
                ) {
                    removeAttributeView(attributeID, v)
                }
            })
        // Id, type and value are passed as strings; the dialog reports back through the listener
        // set above.
        attributeSelectDialog
            .showAttribute(
                tagEntity1.id.toString() + "",
                tagEntity1.name,
                tagEntity1.typeID.toString() + "",
                tagEntity1.value.toString() + "",
                tagEntity1.commodityType,
                tagEntity1.coding
            )
    }

    /**
     * Quantity rows: checking sets the count to 1 and selects the id; unchecking clears the count
     * text, hides the check box and drops the id from both selection maps.
     */
    private fun onQuantityItemToggled(buttonView: CompoundButton, isChecked: Boolean) {
        val groupId = buttonView.getTag(com.ixsalia.db.R.id.item_attribute_group_id) as Long
        val attributeId = buttonView.getTag(com.ixsalia.db.R.id.item_attribute_id) as Long
        if (!isChecked) {
            val qtyTag = buttonView.getTag(com.ixsalia.db.R.id.item_attribute_group_qty)
            if (qtyTag != null && qtyTag is TextView) {
                qtyTag.text = ""
            }
            buttonView.visibility = View.GONE
            deselectAttribute(groupId, attributeId)
            selectedQuantities.remove(attributeId)
        } else {
            selectAttribute(groupId, attributeId)
            // Starts at 1; incrementQuantity raises it on later row taps.
            selectedQuantities[attributeId] = 1
        }
    }

    /**
     * Used for rows whose type is neither 0 nor 4, such as taste rows, which carry a name view but
     * no price view; only the name colour follows the check state.
     */
    private fun onRadioToggled(buttonView: CompoundButton, isChecked: Boolean) {
        val nameView =
            buttonView.getTag(com.ixsalia.db.R.id.item_attribute_group_name_view) as TextView
        val groupId = buttonView.getTag(com.ixsalia.db.R.id.item_attribute_group_id) as Long
        val attributeId = buttonView.getTag(com.ixsalia.db.R.id.item_attribute_id) as Long
        if (isChecked) {
            ThemeHelper.setThemedTextColor(activity, nameView, com.ixsalia.db.R.color.first_text_color)
            selectAttribute(groupId, attributeId)
            selectedQuantities[attributeId] = 1
        } else {
            deselectAttribute(groupId, attributeId)
            selectedQuantities.remove(attributeId)
            ThemeHelper.setThemedTextColor(activity, nameView, com.ixsalia.db.R.color.second_text_color)
        }
    }

    /**
     * Single-choice type-4 rows: recolours name and price and records the id with quantity 1, or
     * removes it on uncheck.
     */
    private fun onCheckBoxToggled(buttonView: CompoundButton, isChecked: Boolean) {
        val nameView =
            buttonView.getTag(com.ixsalia.db.R.id.item_attribute_group_name_view) as TextView
        val priceView =
            buttonView.getTag(com.ixsalia.db.R.id.item_attribute_group_price_view) as TextView
        val groupId = buttonView.getTag(com.ixsalia.db.R.id.item_attribute_group_id) as Long
        val attributeId = buttonView.getTag(com.ixsalia.db.R.id.item_attribute_id) as Long
        if (isChecked) {
            ThemeHelper.setThemedTextColor(activity, nameView, com.ixsalia.db.R.color.first_text_color)
            ThemeHelper.setThemedTextColor(activity, priceView, com.ixsalia.db.R.color.first_text_color)
            selectAttribute(groupId, attributeId)
            selectedQuantities[attributeId] = 1
        } else {
            deselectAttribute(groupId, attributeId)
            selectedQuantities.remove(attributeId)
            ThemeHelper.setThemedTextColor(activity, nameView, com.ixsalia.db.R.color.second_text_color)
            ThemeHelper.setThemedTextColor(activity, priceView, com.ixsalia.db.R.color.second_text_color)
        }
    }

    /**
     * Product radio handler: the chosen product id lives in selectedProductId rather than in
     * selectedQuantities, so it is never submitted as an attribute.
     */
    private fun onSelectionToggled(buttonView: CompoundButton, isChecked: Boolean) {
        val nameView =
            buttonView.getTag(com.ixsalia.db.R.id.item_attribute_group_name_view) as TextView
        val priceView =
            buttonView.getTag(com.ixsalia.db.R.id.item_attribute_group_price_view) as TextView
        val qtyView =
            buttonView.getTag(com.ixsalia.db.R.id.item_attribute_group_qty) as TextView
        val attributeId =
            buttonView.getTag(com.ixsalia.db.R.id.item_attribute_id) as Long
        if (isChecked) {
            ThemeHelper.setThemedTextColor(activity, nameView, com.ixsalia.db.R.color.first_text_color)
            ThemeHelper.setThemedTextColor(activity, priceView, com.ixsalia.db.R.color.first_text_color)
            ThemeHelper.setThemedTextColor(activity, priceView, com.ixsalia.db.R.color.first_text_color)
            ThemeHelper.setThemedTextColor(
                activity,
                qtyView,
                com.ixsalia.db.R.color.first_text_color
            )
            selectedProductId = attributeId
        } else {
            ThemeHelper.setThemedTextColor(activity, nameView, com.ixsalia.db.R.color.second_text_color)
            ThemeHelper.setThemedTextColor(activity, priceView, com.ixsalia.db.R.color.second_text_color)
            ThemeHelper.setThemedTextColor(activity, qtyView, com.ixsalia.db.R.color.second_text_color)
            // Clears the id only if it is still the current one, so when the radio group checks
            // the new product and unchecks the old, the new id survives in either order.
            if (selectedProductId == attributeId) {
                selectedProductId = 0
            }
        }
    }

    /**
     * Appends the id to the group's list, creating the list on first use.
     */
    fun selectAttribute(groupId: Long, attributeId: Long) {
        if (selectedAttributeIds.containsKey(groupId)) {
            val list = selectedAttributeIds[groupId]
            list?.add(attributeId)
        } else {
            val list: MutableList<Long> = ArrayList()
            list.add(attributeId)
            selectedAttributeIds[groupId] = list
        }
    }

    /**
     * Removes one occurrence; an unknown group is ignored.
     */
    fun deselectAttribute(groupId: Long, attributeId: Long) {
        if (selectedAttributeIds.containsKey(groupId)) {
            val list = selectedAttributeIds[groupId]
            list?.remove(attributeId)
        }
    }

    /**
     * Returns true and shows a toast for the first unmet requirement: a product must be chosen
     * when products are offered, then each mandatory group, in recorded order, needs at least one
     * of its ids in selectedQuantities; with groups 5 and 7 both mandatory and nothing chosen,
     * group 5 is reported.
     */
    fun hasMissingMandatory(): Boolean {
        if (products != null && !products!!.isEmpty()) {
            if (selectedProductId == 0L) {
                ToastUtils.instance.showText(activity.getString(R.string.select_product_portion))
                return true
            }
        }

        if (mandatoryGroups != null && !mandatoryGroups.isEmpty()) {
            for ((groupId, groupAttributeIds) in mandatoryGroups) {
                var hasSelection = false
                for (attributeId in groupAttributeIds) {
                    if (selectedQuantities.containsKey(attributeId)) {
                        hasSelection = true
                        break
                    }
                }
                if (!hasSelection) {
                    ToastUtils.instance
                        .showText(activity.getString(R.string.pos_attribute_select, groupNames[groupId]))
                    return true
                }
            }
        }

        return false
    }

    /**
     * Loads the selected rules by id, copies each stored quantity onto its rule, and hands the
     * list, product, selectedProductId and callbackTag to the callback before closing the dialog.
     */
    fun submitSelection() {
        // A reference to the live map, not a copy; AttributeQuantityMapper reads it when the query
        // emits.
        val quantities: HashMap<Long, Int> = selectedQuantities
        ProductAttributeRuleDao(activity).let{
            val query = AttributeRuleQuery(it)
            // Only attribute ids are requested; the chosen product id travels separately to the
            // callback.
            val request = AttributeRuleQuery.AttributeRequest.byIds(quantities.keys)
            query.execute2(request)
                .map(ResponseToAttributeListMapper)
                .map(AttributeQuantityMapper(quantities))
                .subscribe { list ->
                    callBack.onAttributesSelected(
                        product,
                        list,
                        selectedProductId,
                        callbackTag
                    )
                    // The dialog closes only once the list has reached the callback.
                    cancel()
                }
        }
    }

    /**
     * Appends every loaded group, then a trailing hint view; later inserts in
     * showMandatoryAttributes rely on that hint being the last child.
     */
    override fun showAttributeGroups(allAttributeList: ArrayList<ProductAttributeGroupEntity>) {
        addGroupsAt(allAttributeList, -1)
        addEmptyHintView()
        if (allAttributeList.isEmpty()) {
            noDataView?.visibility = View.VISIBLE
        }
    }

    /**
     * Adds a 24 dp text view as the last child of attributeList; showMandatoryAttributes inserts
     * group 0 just before it.
     */
    private fun addEmptyHintView() {
        val view = LayoutInflater.from(activity)
            .inflate(com.ixsalia.vip.R.layout.attribute_textview_item, null) as TextView
        attributeList?.addView(view)
        // Layout params exist only after addView, because the view was inflated without a parent;
        // addView supplies LinearLayout params, which are then resized.
        val layoutParams = view.layoutParams as LinearLayout.LayoutParams
        layoutParams.height = dp(24)
        view.layoutParams = layoutParams
    }

    /**
     * Handles only the first group in the list; an empty list or a group without attributes
     * changes nothing.
     */
    override fun showMandatoryAttributes(allAttributeList: ArrayList<ProductAttributeGroupEntity>) {
        if (allAttributeList.isEmpty()) {
            return
        }

        val first = allAttributeList[0]
        val attributes = first.productAttributeRuleEntities
        if (attributes.isEmpty()) {
            return
        }

        val groupId = first.groupID
        var placementGroupId = groupId

        // For a type AttributeRuleUtils.isKnownType accepts, the attributes join the
        // lowest-numbered group among 1, 2 and 3 already shown; the checks run 3, 2, 1 so the last
        // match wins, e.g. with groups 2 and 3 shown the target is 2.
        if (AttributeRuleUtils.isKnownType(groupId)) {
            // the lowest shown group among 1, 2 and 3 takes these attributes
            if (groupViews.containsKey(3L)) {
                placementGroupId = 3
            }
            if (groupViews.containsKey(2L)) {
                placementGroupId = 2
            }
            if (groupViews.containsKey(1L)) {
                placementGroupId = 1
            }
        }

        // Rows appended to an existing group are not added to mandatoryGroups; only addGroupsAt
        // records groups there, and otherwise a new group is inserted by id.
        if (groupViews.containsKey(placementGroupId)) {
            // Decides once whether single-choice type-4 rows get wide or normal params.
            val isMultiple = AttributeRuleUtils.hasMultipleSelect(attributes)
            for (attribute in attributes) {
                val group = groupViews[placementGroupId]!!
                if (attribute.typeID == 0L) {
                    addQuantityItem(
                        placementGroupId,
                        activity,
                        com.ixsalia.vip.R.layout.attribute_qty_checkbox_group_item,
                        checkBoxCheckListener,
                        wideParams!!,
                        attribute,
                        group
                    )
                } else if (attribute.typeID == 4L) {
                    if (attribute.isAllowMultipleSelect) {
                        addQuantityItem(
                            placementGroupId,
                            activity,
                            com.ixsalia.vip.R.layout.attribute_qty_checkbox_group_item,
                            checkBoxCheckListener,
                            wideParams!!,
                            attribute,
                            group
                        )
                    } else {
                        val statusParams = if (isMultiple) wideParams!! else normalParams!!
                        addCheckboxItem(
                            placementGroupId,
                            activity,
                            com.ixsalia.vip.R.layout.attribute_checkbox_group_item,
                            checkBoxCheckListener,
                            statusParams,
                            attribute,
                            group
                        )
                    }
                } else {
                    addTasteItem(
                        placementGroupId,
                        activity,
                        com.ixsalia.vip.R.layout.attribute_rule_taste_checkbox_group_item,
                        checkBoxCheckListener,
                        normalParams!!,
                        attribute,
                        group
                    )
                }
            }
        } else if (placementGroupId == 0L) {
            // place group 0 attributes before the trailing hint view
            addGroupsAt(allAttributeList, attributeList!!.childCount - 1)
        } else if (placementGroupId == 4L) {
            // place group 4 attributes after the first group if group 1, 2 or 3 is shown
            if (groupViews.containsKey(3L) || groupViews.containsKey(2L) || groupViews.containsKey(
                    1L
                )
            ) {
                // Each drawn group adds a title and a container, so index 2 lands just after the
                // first group's pair.
                addGroupsAt(allAttributeList, 2)
            } else { // add to top
                addGroupsAt(allAttributeList, 0)
            }
        } else {
            // add to top
            addGroupsAt(allAttributeList, 0)
        }

        // Any attributes placed here mean the empty-state text no longer applies.
        if (noDataView != null && noDataView!!.visibility == View.VISIBLE) {
            noDataView?.visibility = View.GONE
        }
    }

    /**
     * Adds a title and a row container per group; with index -1 both are appended, otherwise the
     * title goes at index and the container right after it, e.g. index 2 puts the title at 2, the
     * container at 3 and the next title at 4, and each group is then recorded as mandatory if
     * flagged and stored in groupViews.
     */
    open fun addGroupsAt(
        specificationAttributesEntities: ArrayList<ProductAttributeGroupEntity>,
        index: Int
    ) {
        var index = index
        for (productAttributeGroupEntity in specificationAttributesEntities) {
            val attributes = productAttributeGroupEntity.productAttributeRuleEntities
            // A group without an attribute list gets no title and no container.
            if (attributes != null) {
                val isMulti =
                    productAttributeGroupEntity.isMultipleSelect
                val lockType = productAttributeGroupEntity.attributeType
                addGroupTitle(
                    productAttributeGroupEntity,
                    isMulti,
                    attributeList!!,
                    index,
                    true
                )

                val group =
                    addGroupItems(productAttributeGroupEntity, attributes, isMulti)

                if (index >= 0) {
                    attributeList?.let {
                        index++
                        it.addView(group, index)
                        index++
                    }
                } else {
                    attributeList?.addView(group)
                }

                addMandatoryGroup(productAttributeGroupEntity, attributes)
                groupViews[productAttributeGroupEntity.groupID] = group
            }
        }
    }

    /**
     * Records every attribute id of a mandatory group; any one of them being selected satisfies
     * the group.
     */
    private fun addMandatoryGroup(
        groupEntity: ProductAttributeGroupEntity,
        attributes: ArrayList<ProductAttributeRuleEntity>
    ) {
        if (groupEntity.isMandatorySelect) {
            val mandatoryAttributeIds = ArrayList<Long>()
            for (attribute in attributes) {
                mandatoryAttributeIds.add(attribute.id)
            }
            mandatoryGroups[groupEntity.groupID] = mandatoryAttributeIds
            groupNames[groupEntity.groupID] = groupEntity.groupName
        }
    }

    /**
     * Builds the container for one group: a single-choice group uses a FlowParentRadioGroup with
     * quantity rows for attributes allowing multiple selection and check-box rows otherwise, while
     * a multi-choice group picks the row by typeID, 0 for quantity, 4 for quantity or check-box,
     * any other for a taste row.
     */
    private fun addGroupItems(
        groupEntity: ProductAttributeGroupEntity,
        attributes: ArrayList<ProductAttributeRuleEntity>,
        isMultiSelect: Boolean
    ): ViewGroup {
        val group: ViewGroup
        // Decides once per group whether check-box rows use wideParams or normalParams, from
        // AttributeRuleUtils.hasMultipleSelect on the group's list.
        val isMultiple = AttributeRuleUtils.hasMultipleSelect(attributes)
        if (!isMultiSelect) {
            group = LayoutInflater.from(activity)
                .inflate(com.ixsalia.vip.R.layout.attribute_radio_group_layout_item, null) as FlowParentRadioGroup
            for (attribute in attributes) {
                val groupId = groupEntity.groupID
                if (attribute.isAllowMultipleSelect) {
                    addQuantityItem(
                        groupId,
                        activity,
                        com.ixsalia.vip.R.layout.attribute_qty_group_radio_button_item,
                        checkBoxCheckListener,
                        wideParams!!,
                        attribute,
                        group
                    )
                } else {
                    val params = if (isMultiple) wideParams!! else normalParams!!
                    addCheckboxItem(
                        groupId,
                        activity,
                        com.ixsalia.vip.R.layout.attribute_group_radio_button_item,
                        checkBoxCheckListener,
                        params,
                        attribute,
                        group
                    )
                }
            }
        } else {
            group = LayoutInflater.from(activity)
                .inflate(com.ixsalia.vip.R.layout.attribute_group_item, null) as ViewGroup
            for (attribute in attributes) {
                val type = attribute.typeID
                if (type == 0L) {
                    addQuantityItem(
                        groupEntity.groupID,
                        activity,
                        com.ixsalia.vip.R.layout.attribute_qty_checkbox_group_item,
                        checkBoxCheckListener,
                        wideParams!!,
                        attribute,
                        group
                    )
                } else if (type == 4L) {
                    if (attribute.isAllowMultipleSelect) {
                        addQuantityItem(
                            groupEntity.groupID,
                            activity,
                            com.ixsalia.vip.R.layout.attribute_qty_checkbox_group_item,
                            checkBoxCheckListener,
                            wideParams!!,
                            attribute,
                            group
                        )
                    } else {
                        val params = if (isMultiple) wideParams!! else normalParams!!
                        addCheckboxItem(
                            groupEntity.groupID,
                            activity,
                            com.ixsalia.vip.R.layout.attribute_checkbox_group_item,
                            checkBoxCheckListener,
                            params,
                            attribute,
                            group
                        )
                    }
                } else {
                    addTasteItem(
                        groupEntity.groupID,
                        activity,
                        com.ixsalia.vip.R.layout.attribute_rule_taste_checkbox_group_item,
                        checkBoxCheckListener,
                        normalParams!!,
                        attribute,
                        group
                    )
                }
            }
        }
        return group
    }

    /**
     * Builds one product radio row; the status line shows stock for sell-off products or the
     * reason a product cannot be sold, and an unsellable product is disabled with no listener.
     */
    private fun addRadioItem(
        groupId: Long, context: Context,
        layoutId: Int,
        listener: CompoundButton.OnCheckedChangeListener,
        params: ViewGroup.MarginLayoutParams,
        productEntity: ProductEntity,
        group: ViewGroup
    ) {
        val attributeItem = LayoutInflater.from(context).inflate(layoutId, null) as RelativeLayout

        val checkBox = attributeItem.findViewById<CompoundButton>(com.ixsalia.vip.R.id.rb_attribute)!!
        val nameView = attributeItem.findViewById<TextView>(com.ixsalia.vip.R.id.tv_attribute_name)!!
        val priceView = attributeItem.findViewById<TextView>(com.ixsalia.vip.R.id.tv_attribute_price)!!
        val qtyView = attributeItem.findViewById<TextView>(com.ixsalia.vip.R.id.tv_attribute_qty)!!
        nameView.text = productEntity.name
        priceView.text = productEntity.priceString

        var allowSold = true
        if (productEntity.isSellOff) {
            qtyView.visibility = View.VISIBLE
            // Zero or negative stock shows the sold-out title and blocks selection; positive stock
            // is formatted and shown after the stock label.
            if (productEntity.quantity <= 0) {
                qtyView.setText(R.string.pos_sell_off_status_title)
                allowSold = false
            } else {
                val stockString = NumberFormatter.instance.formatObjectGrouped(null, productEntity.getQuantity().toDouble(), false, false)
                qtyView.text =
                    context.getString(R.string.pos_sell_off_stock_title2) + stockString
            }
        } else if (!productEntity.isNormal) {
            // Any product that is neither sell-off nor normal is labelled with its status and
            // cannot be chosen.
            qtyView.visibility = View.VISIBLE
            if (productEntity.isNotAllowSold) {
                qtyView.setText(com.ixsalia.db.R.string.pos_sell_out)
            } else if (productEntity.isNoLongerSold) {
                qtyView.setText(R.string.pos_off_shelf)
            } else {
                qtyView.setText(R.string.pos_product_status_inactive)
            }
            allowSold = false
        } else {
            qtyView.visibility = View.GONE
        }

        attributeItem.setTag(
            com.ixsalia.db.R.id.item_attribute_id,
            productEntity.getID()
        )
        attributeItem.setTag(com.ixsalia.db.R.id.item_attribute_group_checkbox_view, checkBox)
        // Gives the button an id from its hash code so a radio group, which tracks its checked
        // child by id, can refer to it.
        checkBox.id = checkBox.hashCode()
        checkBox.setTag(com.ixsalia.db.R.id.item_attribute_group_name_view, nameView)
        checkBox.setTag(com.ixsalia.db.R.id.item_attribute_group_price_view, priceView)
        checkBox.setTag(com.ixsalia.db.R.id.item_attribute_group_qty, qtyView)
        checkBox.setTag(com.ixsalia.db.R.id.item_attribute_id, productEntity.getID())

        // Restores the earlier product choice; this runs before the listener is attached, so it
        // does not call onSelectionToggled.
        if (selectedProductId == productEntity.getID()) {
            checkBox.isChecked = true
            ThemeHelper.setThemedTextColor(activity, nameView, com.ixsalia.db.R.color.first_text_color)
            ThemeHelper.setThemedTextColor(activity, priceView, com.ixsalia.db.R.color.first_text_color)
            ThemeHelper.setThemedTextColor(activity, qtyView, com.ixsalia.db.R.color.first_text_color)
        }

        ThemeHelper.setThemedBackground(activity, checkBox, com.ixsalia.db.R.drawable.pos_updown_thirteenth_state_item_background)

        if (allowSold) {
            checkBox.isEnabled = true
            checkBox.setOnCheckedChangeListener(listener)
        } else {
            checkBox.isEnabled = false
            checkBox.setOnCheckedChangeListener(null)
        }
        group.addView(attributeItem, params)
    }

    /**
     * Builds a single-choice row with name and price, tagging the row and the button with id,
     * group id, type and views for the shared listeners.
     */
    private fun addCheckboxItem(
        groupId: Long, context: Context,
        layoutId: Int,
        listener: CompoundButton.OnCheckedChangeListener,
        params: ViewGroup.MarginLayoutParams,
        ruleEntity: ProductAttributeRuleEntity,
        group: ViewGroup
    ) {
        if (useNewLayout) {
            val attributeItem =
                LayoutInflater.from(context).inflate(layoutId, null) as RelativeLayout

            val checkBox = attributeItem.findViewById<CompoundButton>(com.ixsalia.vip.R.id.rb_attribute)!!
            val nameView = attributeItem.findViewById<TextView>(com.ixsalia.vip.R.id.tv_attribute_name)!!
            val priceView = attributeItem.findViewById<TextView>(com.ixsalia.vip.R.id.tv_attribute_price)!!
            nameView.text = ruleEntity.name
            priceView.text = ruleEntity.valueShow

            attributeItem.setTag(com.ixsalia.db.R.id.item_attribute_id, ruleEntity.id)
            attributeItem.setTag(com.ixsalia.db.R.id.item_attribute_group_id, groupId)
            attributeItem.setTag(com.ixsalia.db.R.id.item_attribute_group_type, ruleEntity.typeID)
            attributeItem.setTag(com.ixsalia.db.R.id.item_attribute_group_checkbox_view, checkBox)
            checkBox.id = checkBox.hashCode()
            checkBox.setTag(com.ixsalia.db.R.id.item_attribute_group_name_view, nameView)
            checkBox.setTag(com.ixsalia.db.R.id.item_attribute_group_price_view, priceView)
            checkBox.setTag(com.ixsalia.db.R.id.item_attribute_group_id, groupId)
            checkBox.setTag(com.ixsalia.db.R.id.item_attribute_id, ruleEntity.id)
            checkBox.setTag(com.ixsalia.db.R.id.item_attribute_group_type, ruleEntity.typeID)

            // Restored rows are checked before the listener is attached, so selectAttribute and
            // the colours are applied by hand here; selectedQuantities already holds the id.
            if (selectedQuantities.containsKey(ruleEntity.id)) {
                val quantity = selectedQuantities[ruleEntity.id]!!
                if (quantity > 0) {
                    checkBox.isChecked = true
                    selectAttribute(groupId, ruleEntity.id)
                    ThemeHelper.setThemedTextColor(activity, nameView, com.ixsalia.db.R.color.first_text_color)
                    ThemeHelper.setThemedTextColor(activity, priceView, com.ixsalia.db.R.color.first_text_color)
                }
            }
            ThemeHelper.setThemedBackground(activity, checkBox, com.ixsalia.db.R.drawable.pos_updown_thirteenth_state_item_background)
            checkBox.setOnCheckedChangeListener(listener)

            group.addView(attributeItem, params)
        } else {
            addEditableItem(groupId, context, layoutId, params, ruleEntity, group)
        }
    }

    /**
     * Builds a quantity row: tapping the row adds to the count through incrementQuantity, while
     * the check box, shown once a count exists, clears the count when unchecked.
     */
    private fun addQuantityItem(
        groupId: Long, context: Context,
        layoutId: Int,
        listener: CompoundButton.OnCheckedChangeListener,
        params: ViewGroup.MarginLayoutParams,
        attributeRuleEntity: ProductAttributeRuleEntity,
        group: ViewGroup
    ) {
        if (useNewLayout) {
            val attributeItem =
                LayoutInflater.from(context).inflate(layoutId, null) as
                        RelativeLayout

            val checkBox = attributeItem.findViewById<CompoundButton>(com.ixsalia.vip.R.id.rb_attribute)!!
            val nameView = attributeItem.findViewById<TextView>(com.ixsalia.vip.R.id.tv_attribute_name)!!
            val priceView = attributeItem.findViewById<TextView>(com.ixsalia.vip.R.id.tv_attribute_price)!!
            nameView.text = attributeRuleEntity.name
            priceView.text = attributeRuleEntity.valueShow

            attributeItem.setTag(
                com.ixsalia.db.R.id.item_attribute_id,
                attributeRuleEntity.id
            )

            val quantityView = attributeItem.findViewById<TextView>(com.ixsalia.vip.R.id.tv_attribute_qty)!!
            checkBox.id = checkBox.hashCode()
            checkBox.setTag(com.ixsalia.db.R.id.item_attribute_group_id, groupId)
            checkBox.setTag(com.ixsalia.db.R.id.item_attribute_id, attributeRuleEntity.id)
            checkBox.setTag(
                com.ixsalia.db.R.id.item_attribute_group_qty,
                quantityView
            )
            checkBox.setTag(
                com.ixsalia.db.R.id.item_attribute_group_type,
                attributeRuleEntity.typeID
            )
            checkBox.setTag(
                com.ixsalia.db.R.id.item_attribute_group_name_view,
                nameView
            )
            checkBox.setTag(
                com.ixsalia.db.R.id.item_attribute_group_price_view,
                priceView
            )
            // Always true, which makes onAttributeChecked treat type-4 rows built here as quantity
            // rows.
            checkBox.setTag(
                com.ixsalia.db.R.id.item_attribute_allow_multi,
                true
            )
            attributeItem.setTag(
                com.ixsalia.db.R.id.item_attribute_group_checkbox_view,
                checkBox
            )
            attributeItem.setTag(com.ixsalia.db.R.id.item_attribute_group_qty, quantityView)
            // The row's tags for id, check box and quantity view feed incrementQuantity; the check
            // box's own tags feed the check listener.
            attributeItem.setOnClickListener(itemClickListener)

            ThemeHelper.setThemedTextColor(activity, quantityView, com.ixsalia.db.R.color.caveat_text_color)
            ThemeHelper.setThemedBackground(
                activity,
                checkBox,
                com.ixsalia.db.R.drawable.pos_round_second_state_item_background
            )
            ThemeHelper.setThemedBackground(
                activity,
                attributeItem,
                com.ixsalia.db.R.drawable.pos_updown_thirteenth_state_item_background
            )

            // A stored count above 0 shows the check box checked and text such as x3 for a count
            // of 3.
            if (selectedQuantities.containsKey(attributeRuleEntity.id)) {
                val quantity = selectedQuantities[attributeRuleEntity.id]
                if (quantity != null && quantity > 0) {
                    checkBox.visibility = View.VISIBLE
                    checkBox.isChecked = true
                    quantityView.text = "x$quantity"

                    selectAttribute(groupId, attributeRuleEntity.id)
                }
            }
            // Attached after the restore above, so restoring does not call onQuantityItemToggled
            // and reset the count to 1.
            checkBox.setOnCheckedChangeListener(listener)

            group.addView(attributeItem, params)
        } else {
            addEditableItem(groupId, context, layoutId, params, attributeRuleEntity, group)
        }
    }

    /**
     * Builds a name-only row for types other than 0 and 4; with no price view tag, its check
     * changes go to onRadioToggled, which needs only the name view.
     */
    private fun addTasteItem(
        groupId: Long, context: Context,
        layoutId: Int,
        listener: CompoundButton.OnCheckedChangeListener,
        params: ViewGroup.MarginLayoutParams,
        ruleEntity: ProductAttributeRuleEntity,
        group: ViewGroup
    ) {
        if (useNewLayout) {
            val attributeItem =
                LayoutInflater.from(context).inflate(layoutId, null) as RelativeLayout

            val checkBox = attributeItem.findViewById<CompoundButton>(com.ixsalia.vip.R.id.rb_attribute)!!
            val nameView = attributeItem.findViewById<TextView>(com.ixsalia.vip.R.id.tv_attribute_name)!!
            nameView.text = ruleEntity.name

            attributeItem.setTag(com.ixsalia.db.R.id.item_attribute_id, ruleEntity.id)
            attributeItem.setTag(com.ixsalia.db.R.id.item_attribute_group_id, groupId)
            attributeItem.setTag(com.ixsalia.db.R.id.item_attribute_group_type, ruleEntity.typeID)
            attributeItem.setTag(com.ixsalia.db.R.id.item_attribute_group_checkbox_view, checkBox)
            checkBox.id = checkBox.hashCode()
            checkBox.setTag(com.ixsalia.db.R.id.item_attribute_group_name_view, nameView)
            checkBox.setTag(com.ixsalia.db.R.id.item_attribute_group_id, groupId)
            checkBox.setTag(com.ixsalia.db.R.id.item_attribute_id, ruleEntity.id)
            checkBox.setTag(com.ixsalia.db.R.id.item_attribute_group_type, ruleEntity.typeID)

            if (selectedQuantities.containsKey(ruleEntity.id)) {
                val quantity = selectedQuantities[ruleEntity.id]!!
                if (quantity > 0) {
                    checkBox.isChecked = true
                    selectAttribute(groupId, ruleEntity.id)
                    ThemeHelper.setThemedTextColor(activity, nameView, com.ixsalia.db.R.color.first_text_color)
                }
            }
            ThemeHelper.setThemedBackground(activity, checkBox, com.ixsalia.db.R.drawable.pos_updown_thirteenth_state_item_background)
            checkBox.setOnCheckedChangeListener(listener)

            group.addView(attributeItem, params)
        } else {
            addEditableItem(groupId, context, layoutId, params, ruleEntity, group)
        }
    }

    // item without a check box; a click opens the attribute edit dialog
    private fun addEditableItem(
        groupId: Long, context: Context,
        layoutId: Int,
        params: ViewGroup.MarginLayoutParams,
        ruleEntity: ProductAttributeRuleEntity,
        group: ViewGroup
    ) {
        val attributeItem =
            LayoutInflater.from(context).inflate(layoutId, null) as RelativeLayout

        val checkBox = attributeItem.findViewById<CompoundButton>(com.ixsalia.vip.R.id.rb_attribute)!!
        val nameView = attributeItem.findViewById<TextView>(com.ixsalia.vip.R.id.tv_attribute_name)!!
        val priceView = attributeItem.findViewById<TextView>(com.ixsalia.vip.R.id.tv_attribute_price)!!
        nameView.text = ruleEntity.name
        priceView.text = ruleEntity.valueShow

        attributeItem.setTag(com.ixsalia.db.R.id.item_attribute_id, ruleEntity.id)
        attributeItem.setTag(com.ixsalia.db.R.id.item_attribute_group_id, groupId)
        // The rule entity and both views are tags read by attributeClickListener, both to open the
        // edit dialog and to update the row in place after an edit.
        attributeItem.setTag(com.ixsalia.db.R.id.item_attribute_group_entity, ruleEntity)
        attributeItem.setTag(com.ixsalia.db.R.id.item_attribute_group_name_view, nameView)
        attributeItem.setTag(com.ixsalia.db.R.id.item_attribute_group_price_view, priceView)
        attributeItem.setOnClickListener(attributeClickListener)
        ThemeHelper.setThemedBackground(
            activity,
            attributeItem,
            com.ixsalia.db.R.drawable.pos_updown_thirteenth_state_item_background
        )
        checkBox.visibility = View.GONE
        group.addView(attributeItem, params)
    }

    /**
     * Inserts a group title at index, or appends it when index is negative; with useFontColor it
     * is 50 dp high and shows the HTML label from AttributeRuleUtils.buildRuleLabel, otherwise it
     * is 24 dp with no text set.
     */
    private fun addGroupTitle(
        groupEntity: ProductAttributeGroupEntity,
        multiSelection: Boolean,
        viewGroup: LinearLayout,
        index: Int,
        useFontColor: Boolean
    ) {
        val nameView = LayoutInflater.from(activity)
            .inflate(com.ixsalia.vip.R.layout.attribute_textview_item, null) as TextView
        ThemeHelper.setThemedTextColor(
            activity,
            nameView,
            com.ixsalia.db.R.color.info_text_color
        )
        if (index >= 0) {
            viewGroup.addView(nameView, index)
        } else {
            viewGroup.addView(nameView)
        }
        val layoutParams = nameView.layoutParams as LinearLayout.LayoutParams
        layoutParams.height = dp(if (useFontColor) 50 else 24)
        nameView.layoutParams = layoutParams

        if (useFontColor) {
            nameView.text = Html.fromHtml(
                AttributeRuleUtils.buildRuleLabel(
                    activity,
                    groupEntity.groupName,
                    groupEntity.isMandatorySelect,
                    multiSelection
                )
            )
        }
    }

    /**
     * Creates the loading dialog on first use; showing is skipped when it is already visible, and
     * false always dismisses.
     */
    override fun showLoading(isShow: Boolean) {
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog(activity)
        }
        if (isShow && !loadingDialog!!.isShowing) {
            loadingDialog!!.show()
        }
        if (!isShow) {
            loadingDialog!!.dismiss()
        }
    }

    /**
     * Sizes the shared layout params and clears both containers before creating the presenter with
     * the given view.
     */
    fun initPresenter(mView: MandatoryAttributeView) {
        // Five items across 676 dp: if dp(676) returns 1352 px, integer division gives 270 px per
        // item.
        itemWidth = dp(676) / 5
        normalParams = ViewGroup.MarginLayoutParams(itemWidth, dp(singleHeight))
        // normalParams and wideParams are single instances handed to every addView call that uses
        // them.
        normalParams!!.setMargins(0, dp(margin), dp(margin), dp(margin))
        wideParams = ViewGroup.MarginLayoutParams(
            itemWidth + dp(margin),
            dp(wideHeight)
        )
        wideParams!!.setMargins(0, dp(margin), dp(margin), dp(margin))
        multiplyProductList?.removeAllViews()
        // products is still null when called from init, so no product section is drawn at
        // construction.
        if (products != null && !products!!.isEmpty()) {
            addProductSection()
        }

        attributeList?.removeAllViews()
        presenter = MandatoryAttributePresenter(mView, activity)
    }

    /**
     * Draws a mandatory product title and a radio group with one row per product, all using
     * radioCheckListener and group id 0; it needs products non-null and normalParams already
     * built.
     */
    fun addProductSection() {
        val productEntity = ProductAttributeGroupEntity()
        productEntity.groupName = activity.getString(R.string.product_portion)
        productEntity.isMandatorySelect = true
        addGroupTitle(productEntity, false, multiplyProductList!!, 0, true)
        val group = LayoutInflater.from(activity)
            .inflate(com.ixsalia.vip.R.layout.attribute_radio_group_layout_item, null) as
                FlowParentRadioGroup
        for (product in products!!) {
            addRadioItem(
                0L, activity,
                com.ixsalia.vip.R.layout.attribute_group_radio_button_item,
                radioCheckListener,
                normalParams!!,
                product,
                group
            )
        }
        multiplyProductList?.addView(group)
    }

    /**
     * Row tap on a quantity item: a checked item goes up by one, parsed from its text, e.g. x2
     * becomes x3, and is stored; an unchecked item is checked through performClick, which lets the
     * listener record quantity 1, then its check box is shown with x1.
     */
    private fun incrementQuantity(v: View) {
        val checkBoxTag =
            v.getTag(com.ixsalia.db.R.id.item_attribute_group_checkbox_view)
        if (checkBoxTag != null && checkBoxTag is CompoundButton) {
            val checkBox = checkBoxTag

            if (checkBox.isChecked) {
                val qtyTag = v.getTag(com.ixsalia.db.R.id.item_attribute_group_qty)
                val idTag = v.getTag(com.ixsalia.db.R.id.item_attribute_id) as Long
                if (qtyTag is TextView) {
                    val quantity =
                        StringUtils.toInt(qtyTag.text.toString().replace("x", "")) + 1
                    qtyTag.text = "x$quantity"
                    selectedQuantities[idTag] = quantity
                }
            } else {
                checkBox.performClick()
                checkBox.visibility = View.VISIBLE

                val qtyTag = v.getTag(com.ixsalia.db.R.id.item_attribute_group_qty)
                if (qtyTag != null && qtyTag is TextView) {
                    qtyTag.text = "x1"
                }
            }
        }
    }

    /**
     * Removes the first row in the clicked row's group whose Long id tag equals the numeric
     * attribute id; the group must be in groupViews and every child must carry that tag.
     */
    private fun removeAttributeView(attributeId: String, v: View) {
        val groupId = v.getTag(com.ixsalia.db.R.id.item_attribute_group_id) as Long
        val group = groupViews[groupId]!!
        var existView: View? = null
        var i = 0
        val size = group.childCount
        while (i < size) {
            val child = group.getChildAt(i)
            val childTag = child.getTag(com.ixsalia.db.R.id.item_attribute_id) as Long
            if (StringUtils.toLong(attributeId) == childTag) {
                existView = child
                break
            }
            i++
        }
        if (existView != null) {
            group.removeView(existView)
        }
    }

    /**
     * Converts dp to pixels through DisplayUtil for this activity.
     */
    private fun dp(value: Int): Int {
        return DisplayUtil.instance.dp(activity, value)
    }

    /**
     * Uses the product's specification id and specification list as the preselected product and
     * the product radios, with no callback tag.
     */
    fun showForProduct(
        product: ProductEntity,
        productAttributeGroupIDs: String,
        selectedAttrs: Collection<ProductAttributeRuleEntity>,
        posSettingEntity: OrderSettleCallback?
    ) {
        this.product = product
        showForProductName(product.name, product.typeID, product.getSpecificationId(), product.getSpecificationEntities(), productAttributeGroupIDs, selectedAttrs, posSettingEntity, null)
    }

    /**
     * Same as the overload above, but callbackTag is passed through to the callback.
     */
    fun showForProduct(
        product: ProductEntity,
        productAttributeGroupIDs: String,
        selectedAttrs: Collection<ProductAttributeRuleEntity>,
        addToCart: Boolean,
        posSettingEntity: OrderSettleCallback?,
        callbackTag: Any?
    ) {
        this.product = product
        showForProductName(product.name, product.typeID, product.getSpecificationId(), product.getSpecificationEntities(), productAttributeGroupIDs, selectedAttrs, posSettingEntity, callbackTag)
    }

    /**
     * Variant with no callback tag.
     */
    fun showForProductName(
        productName: String,
        typeId: Long,
        selectedProductId: Long,
        products: ArrayList<ProductEntity>?,
        productAttributeGroupIDs: String,
        selectedAttrs: Collection<ProductAttributeRuleEntity>,
        posSettingEntity: OrderSettleCallback
    ) {
        showForProductName(
            productName,
            typeId,
            selectedProductId,
            products,
            productAttributeGroupIDs,
            selectedAttrs,
            posSettingEntity,
            null
        )
    }

    /**
     * Resets selection state for a new show and starts loading; selectedProductId and products
     * must be set before addProductSection pre-checks radios, and selectedQuantities before the
     * presenter load, since row builders read it to restore checks.
     */
    fun showForProductName(
        productName: String,
        typeId: Long,
        selectedProductId: Long,
        products: ArrayList<ProductEntity>?,
        productAttributeGroupIDs: String,
        selectedAttrs: Collection<ProductAttributeRuleEntity>,
        posSettingEntity: OrderSettleCallback?,
        callbackTag: Any?
    ) {
        this.posSettingEntity = posSettingEntity
        this.callbackTag = callbackTag
        // Mandatory groups and names start empty each time; addGroupsAt fills them as groups are
        // drawn.
        mandatoryGroups = LinkedHashMap()
        groupNames = HashMap()
        this.selectedProductId = selectedProductId
        this.products = products

        val quantities = HashMap<Long, Int>()
        if (selectedProductId > 0) {
            quantities.put(selectedProductId, 1)
        }
        selectedAttributeIds = HashMap()
        // Each incoming rule's id maps to its quantity; a repeated id keeps the last one.
        val entityHashMap = HashMap<Long, Int>()
        for (entity in selectedAttrs) {
            entityHashMap[entity.id] = entity.qty
        }
        selectedQuantities = entityHashMap

        titleView?.text = productName
        productIdString = typeId.toString()
        multiplyProductList?.removeAllViews()
        if (products != null && !products.isEmpty()) {
            addProductSection()
        }
        attributeList?.removeAllViews()
        // The product type id and the group ids are passed to the presenter to load.
        presenter!!.loadAttributeGroups(true, "", typeId.toString(), productAttributeGroupIDs, true)
        // The dialog is shown after the load request is made.
        super.show()
    }

    /**
     * Receives the chosen rules with quantities set, the product (null when opened by name), the
     * chosen product id (0 when none) and the caller's tag.
     */
    interface SelectionCallback {
        fun onAttributesSelected(
            product: ProductEntity?,
            selectAttribute: ArrayList<ProductAttributeRuleEntity>,
            selectProductId: Long,
            callbackTag: Any?
        )
    }
}
