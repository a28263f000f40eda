/*
 * Lays children out in wrapping rows, whatever the orientation, and tracks one checked radio
 * button by id across direct and nested RadioButtons. addView scans each incoming view and
 * unchecks the recorded button when a checked one arrives. The hierarchy dispatcher then gives
 * every RadioButton an id and the shared click handler, and forwards events to any outside
 * listener. Clicks and inflation update checkedId through setButtonChecked and setCheckedId, and
 * the checking flag drops clicks made while the group changes states. onMeasure and onLayout apply
 * the same row-wrapping test.
 */
package com.ixsalia.ui

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.RadioButton
import com.ixsalia.track.util.TrackViewHelper
import java.util.ArrayList
import kotlin.math.max

/**
 * Radio group that lays its children out in wrapping rows and also handles
 * radio buttons nested inside child layouts.
 */
class FlowParentRadioGroup : LinearLayout {
    // holds the checked id; the selection is empty by default
    public var checkedIdValue: Int
        get() = checkedId
        set(value) { checkedId = value }
    /**
     * Id of the button the group counts as checked, or View.NO_ID; onFinishInflate reapplies it.
     */
    private var checkedId = View.NO_ID
    // notified when the checked radio button changes
    private var checkedListener: OnCheckedChangeListener? = null
    // when true, clicks on child radio buttons are ignored
    private var checking = false
    /**
     * Installed as the real hierarchy listener in init; outside listeners are kept inside it as a
     * delegate.
     */
    private var hierarchyListener: HierarchyChangeDispatcher? = null

    /**
     * Holds every RadioButton passed through addView, nested ones included; collectRadioButtons
     * searches it.
     */
    private var radioButtons: MutableList<RadioButton>? = null
    private var clickListener: OnClickListener? = null

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    constructor(context: Context?) : super(context) {
        orientation = VERTICAL
        init()
    }

    /**
     * Must run before children are added, since addView dereferences radioButtons. Calling super's
     * setter keeps the override below from storing the dispatcher as its own delegate.
     */
    private fun init() {
        clickListener = ClickListener()
        hierarchyListener = HierarchyChangeDispatcher()
        super.setOnHierarchyChangeListener(hierarchyListener)

        radioButtons = ArrayList<RadioButton>()
    }

    /**
     * Registers every RadioButton of an incoming layout, depth first, and of several checked ones
     * the last visited wins. Example: buttons 5 and 7 both checked give checkedId 5; then 5 is
     * unchecked and checkedId becomes 7.
     */
    private fun collectRadioButtons(child: ViewGroup) {
        val childCount = child.childCount
        for (i in 0..<childCount) {
            val childChild = child.getChildAt(i)
            if (childChild is RadioButton) {
                radioButtons!!.add(childChild)
                if (childChild.isChecked) {
                    checking = true
                    if (checkedId != View.NO_ID) {
                        setButtonChecked(checkedId, false)
                        // The incoming layout joins the tree only after this scan, so findViewById
                        // cannot see a button from the same layout, and the list lookup unchecks
                        // it instead.
                        radioButtons!!.find { it.id == checkedId && it !== childChild }?.isChecked = false
                    }
                    checking = false
                    setCheckedId(childChild.id)
                }
            } else if (childChild is ViewGroup) {
                collectRadioButtons(childChild)
            }
        }
    }

    /**
     * ViewGroup's other addView overloads end here, and so do adds during inflation. Scanning
     * before super.addView unchecks the old button before the new one joins the tree.
     */
    override fun addView(child: View, index: Int, params: ViewGroup.LayoutParams) {
        if (child is RadioButton) {
            radioButtons!!.add(child)
            if (child.isChecked) {
                checking = true
                if (checkedId != View.NO_ID) {
                    setButtonChecked(checkedId, false)
                }
                checking = false
                setCheckedId(child.id)
            }
        } else if (child is ViewGroup) {
            collectRadioButtons(child)
        }
        super.addView(child, index, params)
    }

    /**
     * findViewById searches only attached descendants. The listener hears the button's id only
     * when its state really flips, so an uncheck reports the unchecked id; a missing id does
     * nothing.
     */
    private fun setButtonChecked(viewId: Int, checked: Boolean) {
        val checkedView = findViewById<View?>(viewId)
        if (checkedView != null && checkedView is RadioButton) {
            val oldState = checkedView.isChecked != checked
            checkedView.isChecked = checked
            if (checkedListener != null && oldState) {
                checkedListener!!.onCheckedChanged(this@FlowParentRadioGroup, checkedView.id)
            }
        }
    }

    /**
     * Always notifies, even for an unchanged id, and changes no button's state.
     */
    fun setCheckedId(id: Int) {
        checkedId = id
        if (checkedListener != null) {
            checkedListener!!.onCheckedChanged(this@FlowParentRadioGroup, checkedId)
        }
    }

    // returns the last radio button directly in the group, or the result for its first nested layout
    fun getCheckedRadioButton(group: ViewGroup): RadioButton? {
        var radioButton: RadioButton? = null
        val childCount = group.childCount
        for (i in 0..<childCount) {
            val child = group.getChildAt(i)
            if (child is RadioButton) {
                radioButton = child
            } else if (child is ViewGroup) {
                getCheckedRadioButton(child)
                // The first nested layout ends the scan, so buttons after it are never looked at.
                return getCheckedRadioButton(child)
            }
        }
        return radioButton
    }

    private fun detachClickListeners(group: ViewGroup) {
        for (i in 0..<group.childCount) {
            val child = group.getChildAt(i)
            if (child is RadioButton) {
                child.setOnClickListener(null)
            } else if (child is ViewGroup) {
                detachClickListeners(child)
            }
        }
    }

    private fun attachClickListeners(parentLayoutTop: ViewGroup) {
        val childCount = parentLayoutTop.childCount
        for (i in 0..<childCount) {
            val child = parentLayoutTop.getChildAt(i)
            if (child is RadioButton) {
                // Selection is tracked by id through findViewById, so a button without an id takes
                // its hashCode as its id.
                if ((child as View).id == View.NO_ID) {
                    // Generate an id for radio buttons
                    // without id
                    child.id = child.hashCode()
                }

                child.setOnClickListener(clickListener)
            } else if (child is ViewGroup) {
                attachClickListeners(child)
            }
        }
    }

    /**
     * Wires or unwires click handling for direct children, reaching every RadioButton inside an
     * added layout at that moment, then forwards the event to the delegate.
     */
    private inner class HierarchyChangeDispatcher : OnHierarchyChangeListener {
        private var mOnHierarchyChangeListener: OnHierarchyChangeListener? = null

        fun setDelegate(listener: OnHierarchyChangeListener?) {
            mOnHierarchyChangeListener = listener
        }

        override fun onChildViewAdded(parent: View, child: View) {
            if (parent == this@FlowParentRadioGroup && child is RadioButton) {
                if (child.id == View.NO_ID) {
                    // Generate an id for radio buttons without id
                    child.id = child.hashCode()
                }

                child.setOnClickListener(clickListener)
            } else if (parent == this@FlowParentRadioGroup && child is ViewGroup) {
                attachClickListeners(child)
            }

            if (mOnHierarchyChangeListener != null) {
                mOnHierarchyChangeListener!!.onChildViewAdded(parent, child)
            }
        }

        override fun onChildViewRemoved(parent: View, child: View) {
            if (parent == this@FlowParentRadioGroup && child is RadioButton) {
                child.setOnClickListener(null)
            } else if (parent == this@FlowParentRadioGroup && child is ViewGroup) {
                detachClickListeners(child)
            }

            if (mOnHierarchyChangeListener != null) {
                mOnHierarchyChangeListener!!.onChildViewRemoved(parent, child)
            }
        }
    }

    /**
     * Nested buttons are attached by now, so findViewById reaches them. Checking a button that is
     * already checked flips nothing and sends no notice; setCheckedId then reports the id.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()

        // checks the appropriate radio button as requested in the XML file
        if (checkedId != View.NO_ID) {
            checking = true
            setButtonChecked(checkedId, true)
            checking = false
            setCheckedId(checkedId)
        }
    }

    /**
     * Params of any other type given to addView are replaced through generateLayoutParams.
     */
    override fun checkLayoutParams(p: ViewGroup.LayoutParams): Boolean {
        return p is LayoutParams
    }

    override fun generateDefaultLayoutParams(): LinearLayout.LayoutParams {
        return LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun generateLayoutParams(attrs: AttributeSet): LayoutParams {
        return LayoutParams(getContext(), attrs)
    }

    /**
     * Layout parameters that default the width and the height of the children to
     * wrap_content when they are not specified in the XML file.
     */
    class LayoutParams : LinearLayout.LayoutParams {
        constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

        constructor(w: Int, h: Int) : super(w, h)

        override fun setBaseAttributes(a: TypedArray, widthAttr: Int, heightAttr: Int) {
            // getLayoutDimension with a name throws when the attribute is absent, so hasValue
            // guards it and wrap_content fills in.
            width = if (a.hasValue(widthAttr)) {
                a.getLayoutDimension(widthAttr, "layout_width")
            } else {
                ViewGroup.LayoutParams.WRAP_CONTENT
            }

            height = if (a.hasValue(heightAttr)) {
                a.getLayoutDimension(heightAttr, "layout_height")
            } else {
                ViewGroup.LayoutParams.WRAP_CONTENT
            }
        }
    }

    /**
     * A new row starts when the next child plus the right padding would pass the width r - l.
     * Example: width 300, padding 10 a side, children 100 wide with margins: x goes 10, then 110,
     * then 210 + 100 + 10 = 320 > 300 wraps, so each row holds two.
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val childCount = childCount
        var x = paddingLeft
        var y = paddingTop

        var maxChildHeight = 0

        var i = 0
        while (i < childCount) {
            val child = getChildAt(i)
            if (child.visibility == View.GONE) { i++; continue }
            val lp = child.layoutParams as ViewGroup.MarginLayoutParams
            val realWidth = lp.leftMargin + child.measuredWidth + lp.rightMargin
            val realHeight = lp.topMargin + child.measuredHeight + lp.bottomMargin
            if (x + realWidth + paddingRight > r - l) {
                x = paddingLeft
                // The previous row's tallest child sets the step down. A first child that is too
                // wide wraps with a zero step, so no empty row appears.
                y += maxChildHeight
                maxChildHeight = lp.topMargin + getChildAt(i).measuredHeight + lp.bottomMargin
            } else {
                maxChildHeight = max(maxChildHeight, realHeight)
            }
            val childLeft = x + lp.leftMargin
            val childTop = y + lp.topMargin
            val childRight = childLeft + child.measuredWidth
            val childBottom = childTop + child.measuredHeight
            child.layout(childLeft, childTop, childRight, childBottom)
            x += realWidth
            i++
        }
    }

    /**
     * Children are measured with the group's own specs. The result is the widest row plus the
     * summed row heights, with padding added unless the mode is EXACTLY. GONE children take no
     * room here and are skipped in onLayout.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val selfWidth = MeasureSpec.getSize(widthMeasureSpec)
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)

        val selfHeight = MeasureSpec.getSize(heightMeasureSpec)
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)

        // Margins are not subtracted from the room offered to each child.
        measureChildren(widthMeasureSpec, heightMeasureSpec)

        var width = 0
        var height = 0

        var lineWidth = 0
        var lineHeight = 0
        val cCount = childCount

        for (i in 0..<cCount) {
            val child = getChildAt(i)
            val lp = child.layoutParams as ViewGroup.MarginLayoutParams

            // a GONE child takes no room: measureChildren skips it, so its measured size is stale
            val gone = child.visibility == View.GONE
            val childWidth = if (gone) 0 else child.measuredWidth + lp.leftMargin + lp.rightMargin
            val childHeight = if (gone) 0 else child.measuredHeight + lp.topMargin + lp.bottomMargin

            // Matches the onLayout test when the measured width equals selfWidth. If selfWidth is
            // 0, every visible child starts its own row, so width is the widest child.
            if (lineWidth + childWidth + paddingLeft + paddingRight > selfWidth) {
                width = max(lineWidth, width)
                lineWidth = childWidth
                height += lineHeight
                lineHeight = childHeight
            } else {
                lineWidth += childWidth
                lineHeight = max(lineHeight, childHeight)
            }
            // The last row is added only here. With no children the size is the padding alone,
            // unless a mode is EXACTLY.
            if (i == cCount - 1) {
                width = max(lineWidth, width)
                height += lineHeight
            }
        }

        setMeasuredDimension(
            if (widthMode == MeasureSpec.EXACTLY) selfWidth else width + paddingLeft + paddingRight,
            if (heightMode == MeasureSpec.EXACTLY) selfHeight else height + paddingTop + paddingBottom
        )
    }

    /**
     * Keeps the dispatcher in place and stores the listener as its delegate, which is called after
     * the group's own wiring. Before init there is no dispatcher, so the listener is dropped.
     */
    override fun setOnHierarchyChangeListener(listener: OnHierarchyChangeListener?) {
        if (hierarchyListener != null) {
            hierarchyListener!!.setDelegate(listener)
        }
    }

    /**
     * CompoundButton's performClick toggles before calling onClick, so the clicked radio button is
     * already checked and only the old one needs unchecking. Clicks that come while checking is
     * set, such as from a listener called inside setButtonChecked, are dropped after tracking.
     */
    private inner class ClickListener : OnClickListener {
        override fun onClick(v: View?) {
            TrackViewHelper.trackViewOnClick(v)
            if (checking) {
                return
            }

            checking = true
            val isChecked = v is RadioButton
            if (isChecked) {
                // a click on the already checked button clears the selection
                var isChanged = true
                // isChanged is true when the clicked button is the recorded one. Example:
                // checkedId 5 and a click on 7: 5 is unchecked and reported, then setCheckedId(7).
                // A click on 5 instead unchecks 5, and checkedId becomes View.NO_ID.
                if (checkedId != View.NO_ID) {
                    isChanged = v!!.id == checkedId

                    if (isChanged) {
                        setButtonChecked(checkedId, false)
                        checkedId = View.NO_ID
                    } else {
                        setButtonChecked(checkedId, false)
                    }
                } else {
                    isChanged = false
                }
                checking = false

                if (!isChanged && v is CompoundButton) {
                    setCheckedId(v.id)
                }
            } else {
                // Reached for views that are not RadioButtons: the recorded button is unchecked,
                // and only a CompoundButton's id is then recorded.
                if (checkedId != View.NO_ID) {
                    setButtonChecked(checkedId, false)
                }
                checking = false

                if (v is CompoundButton) {
                    setCheckedId(v.id)
                }
            }
        }
    }

    /**
     * Gets the id passed to setCheckedId or, from setButtonChecked, the id of a button whose state
     * just flipped, unchecked ones included.
     */
    interface OnCheckedChangeListener {
        fun onCheckedChanged(group: FlowParentRadioGroup?, checkedId: Int)
    }
}
