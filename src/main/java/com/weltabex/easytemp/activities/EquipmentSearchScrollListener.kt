/*
 * Hides the search field's keyboard when the user starts dragging the list, and only if that field
 * has focus, so settling scrolls leave it alone.
 */
package com.weltabex.easytemp.activities

import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.weltabex.easytemp.utils.AppUtils

/**
 * Hides the search field's keyboard once the list is dragged.
 */
class EquipmentSearchScrollListener(private val searchEditText: EditText) : RecyclerView.OnScrollListener() {
    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        super.onScrollStateChanged(recyclerView, newState)
        if (newState == RecyclerView.SCROLL_STATE_DRAGGING && searchEditText.hasFocus())
            AppUtils.hideKeyboard(searchEditText)
    }
}
