/*
 * Passes each submitted or changed search text to the adapter's filter so the list narrows while
 * typing; returning false lets the SearchView run its default action too.
 */
package com.weltabex.easytemp.activities

import android.widget.ArrayAdapter
import android.widget.SearchView

class ClientSelectQueryListener(private val adapter: ArrayAdapter<String>) : SearchView.OnQueryTextListener {
	override fun onQueryTextSubmit(query: String?): Boolean {
		adapter.filter.filter(query)
		return false
	}

	override fun onQueryTextChange(query: String?): Boolean {
		adapter.filter.filter(query)
		return false
	}
}
