/*
 * Kotlin extensions on View that wrap a click callback in SafeClickListener or in
 * MultipleClickListener and install the result as the view's only click listener. Each call
 * replaces any listener set earlier.
 */
@file:JvmName("AppUtilsKt")

package com.weltabex.easytemp.utils

import android.view.View

fun View.setSafeOnClickListener(onSafeClick: (View) -> Unit) {
    val safeClickListener = SafeClickListener { view ->
        onSafeClick(view)
    }
    setOnClickListener(safeClickListener)
}

/**
 * count defaults to 5 and is passed unchanged to MultipleClickListener.
 */
fun View.setMultipleClickListener(count: Int = 5, onMultipleClick: (View) -> Unit) {
    val multipleClickListener =
        MultipleClickListener(count) { view ->
            onMultipleClick(view)
        }
    setOnClickListener(multipleClickListener)
}
