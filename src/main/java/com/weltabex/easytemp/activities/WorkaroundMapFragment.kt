/*
 * Lays a transparent full-size layer over the map view. setListener must be called before the
 * first touch, since the layer calls the listener with !!. Every event still reaches the map
 * underneath.
 */
package com.weltabex.easytemp.activities

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.google.android.gms.maps.SupportMapFragment

/**
 * Map fragment that reports touch down and touch up events on the map to a listener.
 */
class WorkaroundMapFragment : SupportMapFragment() {
    interface OnTouchListener {
        fun onTouch()
    }

    private var mListener: OnTouchListener? = null

    override fun onCreateView(
        layoutInflater: LayoutInflater,
        viewGroup: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The map view is cast to a ViewGroup so the layer can be added on top of its children.
        val layout = super.onCreateView(layoutInflater, viewGroup, savedInstanceState)
        val frameLayout = TouchableWrapper(activity)
        frameLayout.setBackgroundColor(
            resources.getColor(android.R.color.transparent)
        )
        (layout as ViewGroup).addView(
            frameLayout,
            ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        )

        return layout
    }

    fun setListener(listener: OnTouchListener?) {
        mListener = listener
    }

    /**
     * Needs a non-null context; onCreateView passes the fragment's host activity.
     */
    inner class TouchableWrapper(context: Context?) : FrameLayout(context!!) {
        /**
         * Returns the normal dispatch result, so the listener only observes and never consumes
         * events. Moves between down and up do not notify it.
         */
        override fun dispatchTouchEvent(event: MotionEvent): Boolean {
            when (event.action) {
                MotionEvent.ACTION_DOWN -> mListener!!.onTouch()
                MotionEvent.ACTION_UP -> mListener!!.onTouch()
            }
            return super.dispatchTouchEvent(event)
        }
    }
}
