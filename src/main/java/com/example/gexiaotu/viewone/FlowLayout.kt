/*
 * Lays out child views left to right and wraps them into rows when the next child would pass the
 * available width. It also builds those children itself, as styled, clickable TextViews made from
 * lists of strings. onMeasure measures every child, groups the children into Line objects kept in
 * lines, and sums the row heights into the layout's own height. onLayout then walks the same lines
 * top to bottom, and each Line places its children, so layout depends on the rows built by the
 * latest measure pass. TextViews built by addViews share lastView, which keeps one item
 * highlighted at a time.
 */
package com.example.gexiaotu.viewone

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.example.gexiaotu.R

// 流式布局
class FlowLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet?=null, defStyleAttr: Int =0) : RelativeLayout(
    context,
    attrs,
    defStyleAttr
) {

    // 子view之间的水平间距
    private var horizontalSpacing = dp2px(15F)
    // 行与行之间的垂直间距
    private var verticalSpacing = dp2px(15F)

    /**
     * Rows built by the latest onMeasure, in top-to-bottom order; onLayout reads them without
     * changing them.
     */
    private var lines: MutableList<Line?>? = null

    /**
     * line is the row being filled, and lineSize is the width used in it so far, including one
     * horizontalSpacing after each child already placed.
     */
    private var line: Line? = null
    private var lineSize = 0

    /**
     * Stored in pixels; TextViews receive it with COMPLEX_UNIT_PX so it is not scaled a second
     * time.
     */
    private var textSize = 0

    private var textColor = 0

    /**
     * Background given to each TextView made by addViews and restored on a deselected item;
     * addViewsT uses a fixed drawable instead.
     */
    private var backgroundResource: Int = R.drawable.bg_frame

    private var textPaddingH = dp2px(15F)
    private var textPaddingV = dp2px(8F)

    /**
     * The TextView last highlighted by a click in addViews, shared by all of them so the previous
     * one can be reset.
     */
    private var lastView: TextView? =null

    /**
     * Optional drawable shown to the right of each new TextView; null leaves the text without one.
     */
    private var rightResource: Drawable? =null
    init {
        lines = ArrayList()

        textSize = sp2px(15F)
        textColor = Color.parseColor("#999999")

        // 加载自定义属性
        val a = context.theme.obtainStyledAttributes(
                attrs, R.styleable.FlowLayoutAttrs, defStyleAttr, 0
        )

        // 类型数量
        val indexCount = a.indexCount
        // getIndex returns only the attributes that have a value in XML or the style, so unset
        // ones keep the dp and sp values assigned above.
        for (i in 0 until indexCount) {
            val index = a.getIndex(i)
            if (index == R.styleable.FlowLayoutAttrs_horizontalSpace) {
                horizontalSpacing = a.getDimensionPixelSize(index, dp2px(10F))
            } else if (index == R.styleable.FlowLayoutAttrs_verticalSpace) {
                verticalSpacing = a.getDimensionPixelSize(index, dp2px(10F))
            } else if (index == R.styleable.FlowLayoutAttrs_textSize) {
                textSize = a.getDimensionPixelSize(index, sp2px(15F))
            } else if (index == R.styleable.FlowLayoutAttrs_textColor) {
                textColor = a.getColor(index, Color.BLACK)
            } else if (index == R.styleable.FlowLayoutAttrs_textBg) {
                backgroundResource = a.getResourceId(index, R.drawable.bg_frame)
            } else if (index == R.styleable.FlowLayoutAttrs_textPaddingH) {
                textPaddingH = a.getDimensionPixelSize(index, dp2px(7F))
            } else if (index == R.styleable.FlowLayoutAttrs_textPaddingV) {
                textPaddingV = a.getDimensionPixelSize(index, dp2px(4F))
            }
        }

        // 释放资源
        a.recycle()
    }

    /**
     * Measures every child, rebuilds lines and sets this layout's height to the sum of its rows;
     * it must run before onLayout, which only reads lines.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // 1、测量父容器给的模式 和宽高
        val selfWidth = MeasureSpec.getSize(widthMeasureSpec) - paddingLeft - paddingRight
        // Inner width and height exclude padding, and these sizes bound each child's measure spec.
        val selfHeight = MeasureSpec.getSize(heightMeasureSpec) - paddingBottom - paddingTop
        val selfWidthModel = MeasureSpec.getMode(widthMeasureSpec)
        val selfHeightModel = MeasureSpec.getMode(heightMeasureSpec)

        // 2、清空lines集合(恢复默认值)
        restoreLine()

        // 3、测量子view,并进行换行
        for (i in 0 until childCount) {
            val childView = getChildAt(i)

            // 主要做获取:子view的宽高
            val childWidthSpec = MeasureSpec.makeMeasureSpec(
                    selfWidth,
                    if (selfWidthModel == MeasureSpec.EXACTLY) MeasureSpec.AT_MOST else selfWidthModel
            )
            // An EXACTLY parent size is passed down as AT_MOST so wrap_content children keep their
            // natural size instead of filling the row; other modes pass through unchanged.
            val childHeightSpec = MeasureSpec.makeMeasureSpec(
                    selfHeight,
                    if (selfHeightModel == MeasureSpec.EXACTLY) MeasureSpec.AT_MOST else selfHeightModel
            )
            childView.measure(childWidthSpec, childHeightSpec)
            // restoreLine already created a row at the start of the pass, so this only covers a
            // null line.
            if (line == null) {
                line = Line()
            }

            val measuredWidth = childView.measuredWidth
            lineSize += measuredWidth
            // Example: with 300px of inner width, 15px spacing and children 120, 120 and 100px
            // wide, lineSize goes 120, then 135, 255, then 270; adding 100 gives 370 > 300, so the
            // third child starts a new row. The spacing after a row's last child is checked
            // against the next child.
            if (lineSize <= selfWidth) {
                line!!.addChild(childView)
                // 保存添加横向间距(到当前行总宽度)
                lineSize += horizontalSpacing
            } else {
                // 换行
                newLine()
                // 添加进去
                line!!.addChild(childView)
                // newLine reset lineSize to 0, so the new row's used width starts at this child's
                // width.
                lineSize += childView.measuredWidth
                // 保存添加横向间距(到当前行总宽度)
                lineSize += horizontalSpacing
            }
        }

        // 补充数据
        line?.let { if (!lines!!.contains(it))lines!!.add(it) }
        // 4、给自己指定(测量指定)宽高
        // 4.1、获取子view总高度
        var selfTotalHeight = 0
        for (i in lines!!.indices) {
            selfTotalHeight += lines!![i]!!.height
        }
        // 4.2、算上行间距和上下内边距
        selfTotalHeight = selfTotalHeight + verticalSpacing * (lines!!.size - 1) + paddingBottom + paddingTop
        // Example: two rows 40px high, 15px vertical spacing and 10px top and bottom padding give
        // 40 + 40 + 15 + 20 = 115. Width takes the parent's spec size; height is resolved against
        // the spec, so EXACTLY wins and AT_MOST caps it.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(selfTotalHeight, heightMeasureSpec))
    }

    /**
     * Starts a measure pass from an empty row list and a fresh empty row.
     */
    private fun restoreLine() {
        lines!!.clear()
        line = Line()
        lineSize = 0
    }

    /**
     * Closes the current row into lines and opens an empty one with zero used width.
     */
    private fun newLine() {
        // 先保存当前行,再开启新的一行
        if (line != null) {
            lines!!.add(line)
        }
        line = Line()
        lineSize = 0
    }

    /**
     * super.onLayout runs RelativeLayout's placement first; the loop then sets every child's
     * position again from lines, stacking rows from paddingTop with verticalSpacing between them.
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)

        // 放置itemView
        var topOffSet = paddingTop
        val leftOffSet = paddingLeft

        for (i in lines!!.indices) {
            val line = lines!![i]
            line!!.layout(leftOffSet, topOffSet)
            topOffSet += line.height + verticalSpacing
        }
    }

    /**
     * Same effect as setViews.
     */
    @Deprecated("")
    fun setFlowLayout(list: List<String?>, onItemClickListener: OnItemClickListener?) {
        // 1、移除所有子view
        removeAllViews()

        // 2、添加到容器当中
        addViews(list, onItemClickListener)
    }

    /**
     * Replaces all children with one item built from article.
     */
    fun setView(article: String?, onItemClickListener: OnItemClickListener?) {
        // 1、指定对象
        val list: MutableList<String?> = ArrayList()
        list.add(article)

        // 2、移除所有并重新添加
        setViews(list, onItemClickListener)
    }

    fun setViews(list: List<String?>, onItemClickListener: OnItemClickListener?) {
        // 1、移除所有子view
        removeAllViews()

        // 2、添加到容器当中
        addViews(list, onItemClickListener)
    }

    /**
     * Like setViews, but builds the items with addViewsT.
     */
    fun setViewsT(list: List<String?>, onItemClickListener: OnItemClickListener?) {
        // 1、移除所有子view
        removeAllViews()

        // 2、添加到容器当中
        addViewsT(list, onItemClickListener)
    }

    /**
     * Appends one item without removing the existing children.
     */
    fun addView(article: String?, onItemClickListener: OnItemClickListener?) {
        // 1、指定对象
        val list: MutableList<String?> = ArrayList()
        list.add(article)

        // 2、添加
        addViews(list, onItemClickListener)
    }
    // 添加所有的子view
    fun addViews(list: List<String?>, onItemClickListener: OnItemClickListener?) {
        // Each string becomes a TextView styled from the current fields, so the setters only
        // affect items created after they are called.
        val index = list.size
        for (i in 0 until index) {
            val tv = TextView(context)

            tv.text = list[i]
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize.toFloat())
            tv.setTextColor(textColor)
            tv.gravity = Gravity.CENTER
            tv.setPadding(textPaddingH, textPaddingV, textPaddingH, textPaddingV)
            tv.isClickable = true
            tv.setBackgroundResource(backgroundResource)
            // setCompoundDrawables draws with the drawable's own bounds, so those are set to its
            // minimum size first; the same Drawable instance is attached to every item.
            rightResource?.setBounds(0, 0, rightResource!!.minimumWidth, rightResource!!.minimumHeight);
            if(rightResource!=null){
                // 设置右边（具体使用根据自己需求而定）
                tv.setCompoundDrawables(null, null, rightResource, null)
                // Gap between the text and the right drawable, in raw pixels.
                tv.compoundDrawablePadding = 10
            }
            addView(tv, ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            if (onItemClickListener != null) {
                // The listener is attached only when a callback is given, so without one the items
                // never highlight.
                tv.setOnClickListener(object : OnClickListener {
                    override fun onClick(v: View?) {
                        var txt = v as TextView

                        // 还原上一次选中的view
                        if(lastView != null){
                            // Clicking the item that is already selected skips the reset and only
                            // applies the highlight again.
                            if(lastView != tv){
                                lastView!!.setTextColor(textColor)
                                lastView!!.background = ContextCompat.getDrawable(context,backgroundResource)
                            }
                        }
                        // The callback receives the text before the highlight is applied.
                        onItemClickListener.onItemClick(tv.text.toString())
                        txt.setBackgroundResource(R.drawable.shape_solid_blue_e7_corner_5)
                        txt.setTextColor(Color.parseColor("#EF9355"))

                        lastView = txt
                    }
                })
            }
        }
    }
  // 添加所有的子view(文本前加"#")
    fun addViewsT(list: List<String?>, onItemClickListener: OnItemClickListener?) {
        // Same as addViews, except that the text gets a # prefix and a fixed background, and a
        // click only forwards the prefixed text, with no highlight.
        val index = list.size
        for (i in 0 until index) {
            val tv = TextView(context)

            tv.text = "#"+list[i]
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize.toFloat())
            tv.setTextColor(textColor)
            tv.gravity = Gravity.CENTER
            tv.setPadding(textPaddingH, textPaddingV, textPaddingH, textPaddingV)
            tv.isClickable = true
            tv.setBackgroundResource(R.drawable.shape_strike_gray_corner_35)
            rightResource?.setBounds(0, 0, rightResource!!.minimumWidth, rightResource!!.minimumHeight);
            if(rightResource!=null){
                // 设置右边（具体使用根据自己需求而定）
                tv.setCompoundDrawables(null, null, rightResource, null)
                tv.compoundDrawablePadding = 10
            }
            addView(tv, ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))


            if (onItemClickListener != null) {
                tv.setOnClickListener(object : OnClickListener {
                    override fun onClick(v: View?) {
                        onItemClickListener.onItemClick(tv.text.toString())

                    }
                })
            }
        }
    }
    // 设置水平方向的间距
    fun setHorizontalSpacing(horizontalSpacing: Int) {
        // The argument is in dp; it is stored as pixels and read on the next measure and layout.
        this.horizontalSpacing = dp2px(horizontalSpacing.toFloat())
    }

    // 设置垂直方向的间距
    fun setVerticalSpacing(verticalSpacing: Int) {
        this.verticalSpacing = dp2px(verticalSpacing.toFloat())
    }

    // 设置文字大小
    fun setTextSize(textSize: Int) {
        // The argument is in sp; it applies to TextViews created afterwards.
        this.textSize = sp2px(textSize.toFloat())
    }

    // 设置文字右边
    fun setRightResource(resource: Drawable?) {
        this.rightResource = resource
    }
    // 设置textColor颜色
    fun setTextColor(textColor: Int) {
        this.textColor = textColor
    }

    // 设置TextView的背景
    override fun setBackgroundResource(backgroundResource: Int) {
        // Overrides View's method but only stores the resource for item TextViews; this call does
        // not change the layout's own background.
        this.backgroundResource = backgroundResource
    }

    // 设置TextView的内间距(左右间距)
    fun setTextPaddingH(textPaddingH: Int) {
        // The argument is in dp; it applies to items created afterwards.
        this.textPaddingH = dp2px(textPaddingH.toFloat())
    }

    // 设置TextView的内间距(上下间距)
    fun setTextPaddingV(textPaddingV: Int) {
        this.textPaddingV = dp2px(textPaddingV.toFloat())
    }

    // 自定义一行
    inner class Line {
        /**
         * Height of the tallest child added, used as the row height when measuring and stacking
         * rows.
         */
        var height = 0
        private val children: MutableList<View>? = ArrayList()

        // 添加子view
        fun addChild(childView: View) {
            children!!.add(childView)
            // 记录高度,在onMeasure方法中使用
            // 行高取行内最高的子view
            if (height < childView.measuredHeight) height = childView.measuredHeight
        }

        // 该Line对象内的childView摆放
        fun layout(l: Int, t: Int) {
            val selfWidth = measuredWidth - paddingLeft - paddingRight
            // Children are placed left to right from l, each at its measured size and top-aligned
            // at t, with horizontalSpacing after each one.
            var leftOffSet = l
            val topOffSet = t

            // 遍历行内所有的子控件(按行摆放)
            for (i in children!!.indices) {
                // 获取每一个itemChildView
                val child = children[i]

                // 摆放,左--右、上--下
                child.layout(leftOffSet, topOffSet, leftOffSet + child.getMeasuredWidth(),
                             topOffSet + child.getMeasuredHeight())
                leftOffSet += child.measuredWidth + horizontalSpacing
            }
        }

        // 返回本行内子控件数量
        val childCount: Int
            get() = children!!.size
    }

    // dp转px
    private fun dp2px(dp: Float): Int {
        // Converts with this view's display metrics and truncates toward zero.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.displayMetrics).toInt()
    }

    // sp转px
    private fun sp2px(sp: Float): Int {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, resources.displayMetrics).toInt()
    }

    /**
     * Callback for item clicks; it receives the displayed text.
     */
    interface OnItemClickListener {
        fun onItemClick(content: String?)
    }
}
