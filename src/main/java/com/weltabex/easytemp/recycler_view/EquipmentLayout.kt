/*
 * A ConstraintLayout whose constructors all chain to the three-argument one, which inflates
 * equipment_layout into it.
 */
package com.weltabex.easytemp.recycler_view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater

import androidx.constraintlayout.widget.ConstraintLayout

import com.weltabex.easytemp.R

class EquipmentLayout : ConstraintLayout {
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        // Passing true for attachToRoot adds the inflated views as children of this layout.
        LayoutInflater.from(context).inflate(R.layout.equipment_layout, this, true)
    }
}
