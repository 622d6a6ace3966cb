package com.weltabex.easytemp.barcode.mlkit

import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import com.google.mlkit.vision.barcode.BarcodeScannerOptions
import com.google.mlkit.vision.barcode.BarcodeScanning
import com.google.mlkit.vision.barcode.common.Barcode
import com.google.mlkit.vision.common.InputImage

/**
 * Reads QR codes in camera frames. Each code read goes to onResult as Success with its raw value, on
 * the main thread; a failed scan gives Error with the failure's text. Frames without a code give
 * nothing.
 */
class ScannerAnalyzer(
    private val onResult: (ScannerViewState, result: String) -> Unit
) : ImageAnalysis.Analyzer {
    private val scanner = BarcodeScanning.getClient(
        BarcodeScannerOptions.Builder().setBarcodeFormats(Barcode.FORMAT_QR_CODE).build()
    )

    override fun analyze(image: ImageProxy) {
        val mediaImage = image.image
        if (mediaImage == null) {
            image.close()
            return
        }
        // The frame is closed once the scan ends, so the next one is delivered only then.
        scanner.process(InputImage.fromMediaImage(mediaImage, image.imageInfo.rotationDegrees))
            .addOnSuccessListener { barcodes ->
                barcodes.forEach { barcode -> barcode.rawValue?.let { onResult(ScannerViewState.Success, it) } }
            }
            .addOnFailureListener { onResult(ScannerViewState.Error, it.toString()) }
            .addOnCompleteListener { image.close() }
    }
}
