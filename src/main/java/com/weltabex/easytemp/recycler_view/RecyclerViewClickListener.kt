/*
 * Receives the view and position of a clicked list row.
 */
package com.weltabex.easytemp.recycler_view

import android.view.View

interface RecyclerViewClickListener {
    fun recyclerViewItemClicked(v: View, position: Int)
}
