package com.weltabex.easytemp.barcode.mlkit

import android.util.Log
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import com.google.mlkit.vision.barcode.BarcodeScannerOptions
import com.google.mlkit.vision.barcode.BarcodeScanning
import com.google.mlkit.vision.barcode.common.Barcode
import com.google.mlkit.vision.common.InputImage

class QrCodeAnalyzer: ImageAnalysis.Analyzer {
    override fun analyze(image: ImageProxy) {
        image.image?.let {
            val inputImage = InputImage.fromMediaImage(it, image.imageInfo.rotationDegrees)

            // Only QR codes are recognised, and the decoded values are only logged.
            val options = BarcodeScannerOptions.Builder().setBarcodeFormats(Barcode.FORMAT_QR_CODE).build()

            val scanner = BarcodeScanning.getClient(options)

            scanner.process(inputImage)
                .addOnSuccessListener { barcodes ->
                    barcodes.forEach {
                        Log.d("QrCodeAnalyzer", "Value: ${it.rawValue}")
                    }

                }
                .addOnFailureListener {
                }
                .addOnCompleteListener {
                    scanner.close()
                    image.close()
                }

        }
        // Runs only when no media image was present, which releases the frame so the next one
        // can be delivered; otherwise the frame is released once the scan completes.
        if (image.image == null) image.close()

    }


}
