/*
 * A ViewGroup that lays text tags out left to right, wraps to a new row when the next tag would
 * pass the width, and keeps one tag selected. addItem appends styled TextViews. onMeasure pads and
 * measures each child and sizes the layout from the row count, and onLayout repeats the same row
 * walk to place the children. Touches are handled here rather than by the children: a release over
 * an unselected tag updates selectIndex, notifies the listener with this layout's index and the
 * tag's, and restyles every tag.
 */
package com.bellavan.zhimeinurseries.custom_view

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent
import android.view.ViewGroup
import android.widget.TextView
import com.bellavan.zhimeinurseries.R
import com.bellavan.zhimeinurseries.utils.Logger

class AutoTagLayout : ViewGroup {

    interface OnItemClickListener {
        /**
         * index is the value given to setIndex; itemIndex is the tapped tag's position among the
         * children.
         */
        fun onItemClick(index: Int, itemIndex: Int)
    }
    private val logger = Logger.get(javaClass.name)

    constructor(context: Context?) : super(context)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    /**
     * Spacing in pixels: padding and padding_vertical go inside each tag, layout_margin goes
     * before each row's first tag, and margin goes after each tag and above each row.
     */
    private var padding = 10
    private var padding_vertical = 5
    private var layout_margin = 30
    private var margin = 20

    private var mListener : OnItemClickListener? = null


    /**
     * 对Item进行布局
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val count = childCount
        // Walks the same rows as onMeasure. With layout_margin 30, margin 20 and tags 100 wide,
        // the first tag spans x 30..130 and the second spans 150..250, while row 1 spans y
        // margin..margin+height.
        val maxWidth = r-l
        var tmpWidth = layout_margin
        var rowCount = 1
        if(count > 0){
            for (index in 0 until count){
                val view = getChildAt(index)
                val measuredWidth = view.measuredWidth
                val measuredHeight = view.measuredHeight
                tmpWidth += (measuredWidth+margin)
                if(tmpWidth > maxWidth){
                    rowCount++
                    tmpWidth = layout_margin + measuredWidth + margin
                }
                // The vertical position uses this child's own height, so only tags of equal height
                // line up in even rows.
                view.layout(tmpWidth -measuredWidth-margin, rowCount * (measuredHeight+margin) - measuredHeight, tmpWidth-margin, rowCount * (measuredHeight+margin))
            }
        }
    }

    /**
     * 计算所有ChildView的宽度和高度 然后根据ChildView的计算结果，设置自己的宽和高
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The reported width is the spec size minus layout_margin on both sides, and wrapping is
        // tested against that same width.
        val maxWidth = MeasureSpec.getSize(widthMeasureSpec) - layout_margin*2
        val count = childCount
        // Rows are counted as onLayout places them: from layout_margin, each tag with its margin.
        var tmpWidth = layout_margin
        var rowCount = 1
        var totalHeight = 0
        if(count>0){
            for(index in 0 until  count){
                val view = getChildAt(index)
                view.setPadding(padding,padding_vertical,padding,padding_vertical)
                // A zero spec means UNSPECIFIED, so each tag takes its natural text size plus the
                // padding set just above.
                view.measure(0,0)
                val measuredWidth = view.measuredWidth
                val measuredHeight = view.measuredHeight
                tmpWidth += (measuredWidth+margin)
                if(tmpWidth > maxWidth){
                    rowCount++
                    tmpWidth = layout_margin + measuredWidth + margin
                }
                // Every row counts with the last measured tag's height; for example, 2 rows of
                // 30-high tags with margin 20 give 100.
                totalHeight = rowCount*(measuredHeight+margin)
            }
        }
        setMeasuredDimension(maxWidth,totalHeight)
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        logger.d("onTouchEvent : " + event?.action)
        // Returning true for every event, ACTION_DOWN included, keeps the gesture coming to this
        // view so that ACTION_UP arrives.
        if (event == null) return true
        when(event.action) {
            MotionEvent.ACTION_UP -> {
                val clickX = event.x.toInt();
                val clickY = event.y.toInt()
                val count = childCount
                if(count > 0){
                    for (index in 0 until count){
                        val view =  getChildAt(index)
                        logger.d("onTouchEvent : clickX = $clickX | clickY = $clickY |    left = ${view.left} | right = ${view.right} | top = ${view.top} | bottom = ${view.bottom}")
                        if((clickX >= view.left && clickX <= view.right) && (clickY >= view.top && clickY <= view.bottom)){
                            // Tapping the tag that is already selected ends the handling without
                            // notifying or restyling.
                            if (index == selectIndex) return true
                            selectIndex = index
                            mListener?.onItemClick(this.index,index)
                            onItemClicked()
                        }
                    }
                }
            }
            else -> {

            }
        }
        return true
    }


    /**
     * Identifies this layout to the listener as the first onItemClick argument.
     */
    private var index = 0

    fun setIndex(index: Int){
        this.index = index
    }

    fun setOnItemClickListener(listener: OnItemClickListener){
        this.mListener = listener
    }

    /**
     * Read in onMeasure, which applies it as each child's horizontal padding.
     */
    fun setPadding(padding : Int){
        this.padding = padding
    }

    fun setPadding_vertical(padding_vertical: Int){
        this.padding_vertical = padding_vertical
    }

    fun setLayout_margin(layout_margin: Int){
        this.layout_margin = layout_margin
    }

    fun setMargin(margin: Int){
        this.margin = margin
    }

    fun addItem(text: String, isSelect: Boolean){
        // childCount is the index the new tag is about to take.
        if (isSelect) selectIndex = childCount
        val tagView = TextView(context)
        tagView.setTextSize(TypedValue.COMPLEX_UNIT_SP,12f)
        tagView.setTextColor(resources.getColor(if (isSelect) R.color.org else R.color.black666))
        tagView.setBackgroundResource(if (isSelect) R.drawable.shape_sku_sel else R.drawable.shape_sku_un_sel)
        tagView.text = text
        addView(tagView)
    }

    // -1 while no tag is selected.
    private var selectIndex = -1

    private fun onItemClicked(){
        val count = childCount
        if (count>0){
            for (index in 0 until count){
                val isSelect = selectIndex == index
                // Every child is cast to TextView, which holds for tags created by addItem.
                val tagView = getChildAt(index) as TextView
                tagView.setTextColor(resources.getColor(if (isSelect) R.color.org else R.color.black666))
                tagView.setBackgroundResource(if (isSelect) R.drawable.shape_sku_sel else R.drawable.shape_sku_un_sel)
            }
        }
    }


}
