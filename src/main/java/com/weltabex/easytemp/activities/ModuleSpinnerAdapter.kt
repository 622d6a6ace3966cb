package com.weltabex.easytemp.activities

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.weltabex.easytemp.R

/**
 * Spinner adapter that highlights the chosen item in the drop-down. The spinner draws its chosen
 * item through getView, which records the position and hands it to onItemShown.
 */
open class ModuleSpinnerAdapter(
    context: Context,
    private val onItemShown: (Int) -> Unit,
    resource: Int,
    items: ArrayList<String>,
) : ArrayAdapter<String>(context, resource, items) {
    private var shownPosition = 0

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        shownPosition = position
        onItemShown(position)
        return super.getView(position, convertView, parent)
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = super.getDropDownView(position, convertView, parent) as TextView
        view.setTextColor(ContextCompat.getColor(context, if (position == shownPosition) R.color.colorPrimary else R.color.my_dark_text))
        return view
    }
}
