/*
 * Keeps the closed store spinner's text dark, while its drop-down still colours the chosen row as
 * the base adapter does.
 */
package com.weltabex.easytemp.activities

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.weltabex.easytemp.R

/**
 * The store spinner's adapter: a ModuleSpinnerAdapter whose chosen item is drawn in dark text.
 */
class StoreSpinnerAdapter(
    context: Context,
    items: ArrayList<String>,
    onItemShown: (Int) -> Unit,
    resource: Int,
) : ModuleSpinnerAdapter(context, onItemShown, resource, items) {
    /**
     * super.getView still records the position and calls onItemShown, so the drop-down highlight
     * follows the shown store; only the text colour is replaced afterwards.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // The cast holds only while the row layout resource is a bare TextView.
        val view = super.getView(position, convertView, parent) as TextView
        view.setTextColor(ContextCompat.getColor(context, R.color.my_dark_text))
        return view
    }
}
