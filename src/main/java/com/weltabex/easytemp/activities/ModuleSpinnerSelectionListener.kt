/*
 * Turns each spinner selection into a call of onSelected with the position alone, dropping the
 * view and row id; clearing the selection does nothing.
 */
package com.weltabex.easytemp.activities

import android.view.View
import android.widget.AdapterView

/**
 * Hands the chosen module position to onSelected.
 */
class ModuleSpinnerSelectionListener(private val onSelected: (Int) -> Unit) : AdapterView.OnItemSelectedListener {
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        onSelected(position)
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {}
}
