/*
 * Custom ConstraintLayout that inflates R.layout.sensor_item into itself. When it is created from
 * XML, it sets sensorItemTextView's text from the item_text attribute, or from
 * R.string.sensor_item_text if that attribute is absent.
 */
package com.weltabex.easytemp.recycler_view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.weltabex.easytemp.R

class SensorLayout@JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : ConstraintLayout(context, attrs, defStyle) {
    init {
        val view = LayoutInflater.from(context).inflate(R.layout.sensor_item, this, true)

        // Created from code without attributes, the text stays as the layout defines it.
        attrs?.let {
            val ta = context.obtainStyledAttributes(attrs, R.styleable.SensorLayout, 0, 0)
            val itemText = resources.getText(ta.getResourceId(R.styleable.SensorLayout_item_text, R.string.sensor_item_text))
            val tv = view.findViewById<TextView>(R.id.sensorItemTextView)
            tv.text = itemText
            ta.recycle()
        }
    }
}
