package com.weltabex.easytemp.barcode

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.widget.FrameLayout
import com.google.android.gms.vision.CameraSource
import java.io.IOException

/**
 * Shows the camera's picture on a SurfaceView. The camera starts once start has been called and the
 * surface exists, and stops on stop or when the surface goes.
 */
class CameraSourcePreview(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs),
    SurfaceHolder.Callback {
    private val surfaceView = SurfaceView(context)
    private var cameraSource: CameraSource? = null
    private var startRequested = false
    private var surfaceAvailable = false

    init {
        surfaceView.holder.addCallback(this)
        addView(surfaceView)
    }

    fun start(cameraSource: CameraSource) {
        this.cameraSource = cameraSource
        startRequested = true
        startIfReady()
    }

    fun stop() {
        startRequested = false
        cameraSource?.stop()
    }

    /** Stops the camera and releases it with its detector. */
    fun release() {
        stop()
        cameraSource?.release()
        cameraSource = null
    }

    private fun startIfReady() {
        if (startRequested && surfaceAvailable) {
            try {
                cameraSource?.start(surfaceView.holder)
            } catch (e: IOException) {
                Log.e("CameraSourcePreview", "Could not start the camera", e)
            }
        }
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        surfaceAvailable = true
        startIfReady()
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        surfaceAvailable = false
        cameraSource?.stop()
    }
}
