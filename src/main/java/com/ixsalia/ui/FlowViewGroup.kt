package com.ixsalia.ui

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import kotlin.math.max

/**
 * Places children left to right and wraps them into rows. Each child needs MarginLayoutParams.
 */
class FlowViewGroup : ViewGroup {
    constructor(context: Context?) : super(context)

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * Children from XML, from code without params and with other params all get
     * MarginLayoutParams, since onLayout and onMeasure cast every child's params to them.
     */
    override fun generateLayoutParams(attrs: AttributeSet): LayoutParams {
        return MarginLayoutParams(context, attrs)
    }

    override fun generateLayoutParams(p: LayoutParams): LayoutParams {
        return MarginLayoutParams(p)
    }

    override fun generateDefaultLayoutParams(): LayoutParams {
        return MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
    }

    override fun checkLayoutParams(p: LayoutParams?): Boolean {
        return p is MarginLayoutParams
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        var curLeft = paddingLeft
        var curTop = paddingTop
        val right = measuredWidth
        val bottom = measuredHeight
        var lineHeight = 0
        val childNum = childCount
        var i = 0
        while (i < childNum) {
            val tempView = getChildAt(i)
            // GONE children are skipped here and take no room in onMeasure.
            if (tempView.visibility != View.GONE) {
                val lp = tempView.layoutParams as MarginLayoutParams
                val tempWidth = tempView.measuredWidth
                val tempHeight = tempView.measuredHeight
                val realWidth = tempWidth + lp.leftMargin + lp.rightMargin
                if (curLeft + realWidth > right - paddingRight) {
                    // 换行
                    curLeft = paddingLeft
                    curTop += lineHeight
                    lineHeight = 0
                }
                // 当前准备布局的左边坐标
                val topView: Int
                val leftView = curLeft + lp.leftMargin
                // 当前准备布局的上面坐标
                topView = curTop + lp.topMargin
                // 当前准备布局的右面坐标
                val rightView = leftView + tempWidth
                // 当前准备布局的底面坐标
                val bottomView = topView + tempHeight
                tempView.layout(leftView, topView, rightView, bottomView)
                curLeft += realWidth
                // 计算当前行的高度
                lineHeight = max(lineHeight, tempHeight + lp.topMargin + lp.bottomMargin)
            }
            i++
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)
        var widthSize = MeasureSpec.getSize(widthMeasureSpec)
        var heightSize = MeasureSpec.getSize(heightMeasureSpec)
        var width = 0
        var height = 0
        // When both dimensions are exact, the spec sizes are used as they are; the children are
        // still measured, as onLayout places them by their measured sizes.
        if (widthMode == MeasureSpec.EXACTLY && heightMode == MeasureSpec.EXACTLY) {
            width = widthSize
            height = heightSize
            measureChildren(widthMeasureSpec, heightMeasureSpec)
        } else {
            var lineWidth = 0
            var lineHeight = 0
            val childNum = childCount
            for (i in 0..<childNum) {
                val tempView = getChildAt(i)
                this.measureChild(tempView, widthMeasureSpec, heightMeasureSpec)
                val lp = tempView.layoutParams as MarginLayoutParams
                // a GONE child takes no room, as onLayout skips it
                val gone = tempView.visibility == View.GONE
                val tempWidth = if (gone) 0 else tempView.measuredWidth + lp.leftMargin + lp.rightMargin
                val tempHeight = if (gone) 0 else tempView.measuredHeight + lp.topMargin + lp.bottomMargin
                // Rows wrap at the width inside the padding, as in onLayout, and the padding is
                // added to the result. With widthSize 200, padding 10 a side and 80-wide children,
                // rows hold two each, so width is 180.
                if (lineWidth + tempWidth > widthSize - paddingLeft - paddingRight) {
                    // 记录当前行的宽度
                    width = max(width, lineWidth)
                    lineWidth = tempWidth
                    height += lineHeight
                    lineHeight = tempHeight
                } else {
                    lineWidth += tempWidth
                    lineHeight = max(lineHeight, tempHeight)
                }
                // 记录最后一行的情况
                if (i == childNum - 1) {
                    width = max(lineWidth, width)
                    height += lineHeight
                }
            }
            width += paddingLeft + paddingRight
            height += paddingTop + paddingBottom
        }
        this.setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec))
    }
}
