/*
 * Binds a camera preview, a barcode-analysis use case and an image-capture use case to the given
 * lifecycle owner in one call, so CameraX starts and stops them with that owner. Each analysed
 * frame goes to ScannerAnalyzer, which receives onResult to report outcomes.
 */
package com.weltabex.easytemp.barcode.mlkit

import android.content.Context
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageCapture
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.lifecycle.LifecycleOwner

class ScannerManager(
    owner: LifecycleOwner,
    context: Context,
    viewPreview: PreviewView,
    private val onResult: (ScannerViewState, result: String) -> Unit,
    lensFacing: Int
) : BaseCameraManager(owner, context, viewPreview, lensFacing, {}) {

    override fun bindToLifecycle(
        cameraProvider: ProcessCameraProvider,
        owner: LifecycleOwner,
        cameraSelector: CameraSelector,
        previewView: Preview,
        imageCapture: ImageCapture
    ) {
        // The returned camera is kept in the inherited field so that later calls, such as flash
        // control, act on this binding.
        camera =
            cameraProvider.bindToLifecycle(
                owner,
                cameraSelector,
                previewView,
                getImageAnalysis(),
                imageCapture,
            )
    }

    private fun getImageAnalysis(): ImageAnalysis {
        return ImageAnalysis.Builder().build().apply {
            // CameraX runs the analyzer on the inherited cameraExecutor rather than on the main
            // thread.
            setAnalyzer(cameraExecutor, ScannerAnalyzer(onResult))
        }
    }

}
