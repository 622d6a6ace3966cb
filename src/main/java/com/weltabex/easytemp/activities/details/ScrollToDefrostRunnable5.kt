/*
 * Smooth-scrolls to the defrost layout's top offset, relative to its parent; does nothing when
 * either view is missing from the layout.
 */
package com.weltabex.easytemp.activities.details

class ScrollToDefrostRunnable5(private val activity: DetailsActivity) : Runnable {
    override fun run() {
        val autoDefrost = activity.binding.defrostLayout
        if (autoDefrost != null) {
            val scrollView = activity.binding.scrollView
            if (scrollView != null) {
                scrollView.smoothScrollTo(0, autoDefrost.top)
            }
        }
    }
}
