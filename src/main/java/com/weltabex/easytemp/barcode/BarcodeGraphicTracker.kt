package com.weltabex.easytemp.barcode

import com.google.android.gms.vision.Detector
import com.google.android.gms.vision.Tracker
import com.google.android.gms.vision.barcode.Barcode

/**
 * Follows one barcode while the detector sees it: outlines it on the overlay, and tells the listener
 * once, when it comes into view.
 */
class BarcodeGraphicTracker(
    private val overlay: GraphicOverlay,
    private val listener: BarcodeUpdateListener
) : Tracker<Barcode>() {

    interface BarcodeUpdateListener {
        fun onBarcodeDetected(barcode: Barcode?)
    }

    override fun onNewItem(id: Int, item: Barcode) {
        listener.onBarcodeDetected(item)
    }

    override fun onUpdate(detections: Detector.Detections<Barcode>, item: Barcode) {
        val frame = detections.frameMetadata
        overlay.outline(this, item.boundingBox, frame.width, frame.height)
    }

    override fun onMissing(detections: Detector.Detections<Barcode>) {
        overlay.remove(this)
    }

    override fun onDone() {
        overlay.remove(this)
    }
}
