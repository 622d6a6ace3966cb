/*
 * Builds a QR-only pipeline when the view is made: the camera source feeds frames to the detector,
 * whose multiprocessor makes one BarcodeGraphicTracker per tracked code, given the overlay and the
 * activity's listener. Starting, stopping and releasing the camera go through the preview view,
 * and onDestroyView drops both references, so resumeScan does nothing until the view is made
 * again.
 */
package com.weltabex.easytemp.barcode

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.google.android.gms.vision.CameraSource
import com.google.android.gms.vision.MultiProcessor
import com.google.android.gms.vision.barcode.Barcode
import com.google.android.gms.vision.barcode.BarcodeDetector
import com.weltabex.easytemp.databinding.FragmentBarcodeBinding

/**
 * Camera preview with a QR-code detector. The hosting activity must implement
 * BarcodeGraphicTracker.BarcodeUpdateListener; each code that comes into view goes to it, from the
 * detector's thread. The camera runs between resumeScan and pauseScan.
 */
class BarcodeFragment : Fragment() {
    private var binding: FragmentBarcodeBinding? = null
    private var cameraSource: CameraSource? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val binding = FragmentBarcodeBinding.inflate(inflater, container, false)
        this.binding = binding
        // The cast throws ClassCastException when the host activity lacks the listener interface,
        // so a wrong host fails as soon as the view is created.
        val listener = requireActivity() as BarcodeGraphicTracker.BarcodeUpdateListener
        val detector = BarcodeDetector.Builder(requireContext())
            .setBarcodeFormats(Barcode.QR_CODE)
            .build()
        detector.setProcessor(MultiProcessor.Builder<Barcode> {
            BarcodeGraphicTracker(binding.graphicOverlay, listener)
        }.build())
        cameraSource = CameraSource.Builder(requireContext(), detector)
            .setAutoFocusEnabled(true)
            .build()
        return binding.root
    }

    fun resumeScan() {
        // Before onCreateView or after onDestroyView the source is null, and the call returns
        // without starting anything.
        val source = cameraSource ?: return
        binding?.preview?.start(source)
    }

    fun pauseScan() {
        binding?.preview?.stop()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding?.preview?.release()
        binding = null
        cameraSource = null
    }
}
