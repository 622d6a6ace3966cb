package com.weltabex.easytemp.activities

import android.content.Context
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner
import com.weltabex.easytemp.R

/**
 * Hands the chosen store position to onSelected. The spinner calls it only when the choice
 * changes, and another store drops the module list of the previous one: only the hint stays, and
 * it is selected. The reset flag is cleared on every choice.
 */
class StoreSpinnerSelectionListener(
    private val onSelected: (Int) -> Unit,
    private val context: Context,
    private val moduleAdapter: ArrayAdapter<String>,
    private val setReset: (Boolean) -> Unit,
    private val moduleSpinner: Spinner,
) : AdapterView.OnItemSelectedListener {
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        moduleAdapter.clear()
        moduleAdapter.add(context.getString(R.string.dialog_filter2_hint1))
        moduleSpinner.setSelection(0)
        onSelected(position)
        setReset(false)
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {}
}
