/*
 * Holds the scanner's camera manager and a flash flag. startCamera must run before
 * setFlashCameraStatus, because reading the lateinit manager before assignment throws
 * UninitializedPropertyAccessException.
 */
package com.weltabex.easytemp.barcode.mlkit

import android.content.Context
import androidx.camera.core.CameraSelector
import androidx.camera.view.PreviewView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import javax.inject.Inject

class ScannerViewModel @Inject constructor() : ViewModel() {

    /**
     * Survives repeated startCamera calls, so a newly built manager does not reset it.
     */
    private var flashStatus: Boolean = false
    private lateinit var qrCodeManager: ScannerManager

    internal fun startCamera(
        viewLifecycleOwner: LifecycleOwner,
        context: Context,
        previewView: androidx.camera.view.PreviewView,
        onResult: (ScannerViewState, result: String) -> Unit
    ) {
        qrCodeManager = ScannerManager(
            viewLifecycleOwner,
            context,
            previewView,
            onResult,
            CameraSelector.LENS_FACING_BACK
        )
    }

    /**
     * Flips the flag and returns the new value, for example false becomes true on the first call.
     */
    fun setFlashCameraStatus(): Boolean {
        flashStatus = !flashStatus
        qrCodeManager.enableFlashForQrCode(flashStatus)
        return flashStatus
    }
}
