/*
 * Edit field that reports every cursor or selection change to a single delegate after the base
 * text view has handled it. Callers register the delegate with setOnSelectionChanged; until then,
 * changes are handled only by the base class.
 */
package com.weltabex.easytemp.utils

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

class EditTextWithCursorWatcher : AppCompatEditText {
    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : super(
        context!!,
        attrs,
        defStyle
    )

    constructor(context: Context?, attrs: AttributeSet?) : super(context!!, attrs)
    constructor(context: Context?) : super(context!!)


    private var selectionDelegate: EditTextWithCursorWatcherDelegate? = null
    override fun onSelectionChanged(selStart: Int, selEnd: Int) {
        super.onSelectionChanged(selStart, selEnd)
        // The safe call lets selection changes that happen before any delegate is registered pass
        // without effect.
        selectionDelegate?.onSelectionChanged(selStart, selEnd)
    }

    /**
     * Only one delegate is held; a later call replaces the earlier one.
     */
    fun setOnSelectionChanged(cb: EditTextWithCursorWatcherDelegate) {
        selectionDelegate = cb
    }

    interface EditTextWithCursorWatcherDelegate {
        fun onSelectionChanged(selStart: Int, selEnd: Int)
    }
}
