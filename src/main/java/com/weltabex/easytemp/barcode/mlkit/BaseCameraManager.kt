/*
 * Sets up a CameraX preview and image capture for a lifecycle owner and keeps them bound only
 * while that owner is resumed. Construction registers the manager as a lifecycle observer and asks
 * for the camera provider without waiting for it. When the provider is ready, on the main thread,
 * the lens is chosen, showHideFlashIcon is told which lens is in use, and the use cases are
 * rebuilt. Subclasses do the actual binding in bindToLifecycle and can use camera and
 * cameraExecutor. Pause unbinds everything and sets stopped, and a later resume rebinds with the
 * current lens and flash mode.
 */
package com.weltabex.easytemp.barcode.mlkit

import android.content.ContentValues
import android.content.Context
import android.util.Log
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

abstract class BaseCameraManager(
    private val owner: LifecycleOwner,
    private val context: Context,
    private val viewPreview: PreviewView,
    private var lensFacing: Int,
    private val showHideFlashIcon: (Int) -> Unit
): DefaultLifecycleObserver {

    private lateinit var cameraProvider: ProcessCameraProvider
    /**
     * Set only when onPause really unbinds, so onResume rebinds only after such a pause.
     */
    private var stopped = false
    protected var camera: Camera? = null
    private var imgCapture: ImageCapture? = null
    private var flashMode: Int = ImageCapture.FLASH_MODE_OFF
    /**
     * A single worker thread for subclass use. It is shut down in onDestroy.
     */
    protected val cameraExecutor: ExecutorService by lazy {Executors.newSingleThreadExecutor()}

    init {
        owner.lifecycle.addObserver(this)
        startCamera()
    }


    private fun startCamera(isSwitchButtonClicked: Boolean = false) {
        val cameraProviderFuture = ProcessCameraProvider.getInstance(context)
        // The listener runs on the main executor, so cameraProvider is assigned there. onPause
        // checks isInitialized because it can run before this happens.
        cameraProviderFuture.addListener({
            cameraProvider = cameraProviderFuture.get()

            controlWhichCameraToDisplay(isSwitchButtonClicked)
            bindCameraUseCases()
        }, ContextCompat.getMainExecutor(context))
    }

    private fun controlWhichCameraToDisplay(isSwitchButtonClicked: Boolean): Int {
        if (isSwitchButtonClicked){
            // A switch toggles front to back; any other value becomes front.
            lensFacing = if (lensFacing == CameraSelector.LENS_FACING_FRONT){
                CameraSelector.LENS_FACING_BACK
            }else {
                CameraSelector.LENS_FACING_FRONT
            }
        }

        showHideFlashIcon(lensFacing)
        return lensFacing
    }


    private fun bindCameraUseCases() {
        val cameraSelector = getCameraSelector()
        val preview: Preview = getPreviewUseCase()
        imgCapture = getImageCapture()

        // Clears whatever was bound before so the new selector and use cases replace it rather
        // than add to it.
        cameraProvider.unbindAll()
        try {
            if (imgCapture != null) {
                bindToLifecycle(cameraProvider, owner, cameraSelector, preview, imgCapture!!)
            }
            preview.setSurfaceProvider(viewPreview.surfaceProvider)
        } catch (ex: Exception) {
            Log.e(ContentValues.TAG, "Use case binding failed $ex")
        }

    }

    protected abstract fun bindToLifecycle(
        cameraProvider: ProcessCameraProvider, owner: LifecycleOwner,
        cameraSelector: CameraSelector,
        previewView: Preview,
        imageCapture: ImageCapture,
    )


    override fun onPause(owner: LifecycleOwner) {
        if (::cameraProvider.isInitialized) {
            cameraProvider.unbindAll()
            stopped = true
            super.onPause(owner)
        }
    }

    override fun onResume(owner: LifecycleOwner) {
        if(stopped) {
            bindCameraUseCases()
            stopped = false
        }
        super.onResume(owner)
    }

    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        cameraExecutor.shutdown()
    }
    private fun getCameraSelector(): CameraSelector {
        return CameraSelector.Builder()
            .requireLensFacing(lensFacing).build()
    }

    private fun getPreviewUseCase(): Preview {
        return Preview.Builder().build()
    }

    private fun getImageCapture(): ImageCapture {
        // Uses the stored flashMode, so a rebind after pause or a lens switch keeps the last
        // choice.
        return ImageCapture.Builder().setFlashMode(flashMode).build()
    }

    fun enableFlashForQrCode(onFlashMode: Boolean) {
        // Turns the torch on the bound camera. Does nothing while camera is null.
        camera?.cameraControl?.enableTorch(onFlashMode)
    }

    fun enableFlashForCamera(flashStatus: Boolean) {
       flashMode =  if(flashStatus) ImageCapture.FLASH_MODE_ON else ImageCapture.FLASH_MODE_OFF
        // Updates the live capture use case if there is one. Either way the mode is kept for later
        // rebinds.
        imgCapture?.flashMode = flashMode
    }
}
