package com.weltabex.easytemp.barcode

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import com.weltabex.easytemp.R

/**
 * Drawn over the camera preview: an outline around each barcode that a tracker follows. Boxes come in
 * frame pixels and are scaled to the view; trackers call from the detector's thread.
 */
class GraphicOverlay(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    private val outlines = HashMap<Any, RectF>()
    private val paint = Paint().apply {
        style = Paint.Style.STROKE
        strokeWidth = 4 * resources.displayMetrics.density
        color = ContextCompat.getColor(context, R.color.new_primary_color)
    }

    fun outline(owner: Any, box: Rect, frameWidth: Int, frameHeight: Int) {
        val scaleX = width.toFloat() / frameWidth
        val scaleY = height.toFloat() / frameHeight
        synchronized(outlines) {
            outlines[owner] = RectF(box.left * scaleX, box.top * scaleY, box.right * scaleX, box.bottom * scaleY)
        }
        postInvalidate()
    }

    fun remove(owner: Any) {
        synchronized(outlines) { outlines.remove(owner) }
        postInvalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        synchronized(outlines) { outlines.values.forEach { canvas.drawRect(it, paint) } }
    }
}
