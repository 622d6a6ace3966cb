/*
 * Scans a code with the camera and, when it identifies a sensor, opens the history loading screen
 * with that sensor's namespace and instance ids. On create it inflates the layout and wires Back,
 * the bottom navigation bar and the flash toggle. It then asks for the camera permission, and the
 * permission result starts the camera through ScannerViewModel, whose callbacks arrive in
 * onResult. The isCheckingQRCode flag gates those callbacks so only one result is handled at a
 * time, and onResume clears it and reselects the scan tab.
 */
package com.weltabex.easytemp.activities

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.widget.TextView
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.weltabex.easytemp.R
import com.weltabex.easytemp.barcode.mlkit.ScannerViewModel
import com.weltabex.easytemp.barcode.mlkit.ScannerViewState
import com.weltabex.easytemp.databinding.ActivityDataloggerScanBinding
import com.weltabex.easytemp.utils.AppUtils
import com.weltabex.easytemp.utils.ScanInfo
import com.weltabex.easytemp.utils.setSafeOnClickListener

class DataloggerScanActivity: ChIntConnectionActivity() {
    private lateinit var binding: ActivityDataloggerScanBinding

    /**
     * Set while one scan result is being handled, so later scanner callbacks are ignored. It is
     * cleared after an error or an empty result, when the non-sensor dialog is dismissed, and when
     * this screen resumes.
     */
    private var isCheckingQRCode = false

    private val qrCodeViewModel: ScannerViewModel by viewModels()

    /**
     * Cancels the result and closes the screen; onSupportNavigateUp reuses this so the toolbar Up
     * arrow behaves like Back.
     */
    private val backPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            setResult(Activity.RESULT_CANCELED)
            finish()
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityDataloggerScanBinding.inflate(layoutInflater)
        setContentView(binding.root)

        onBackPressedDispatcher.addCallback(this, backPressedCallback)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = getString(R.string.datalogger_scan_activity_title)

        // Every branch returns true so the tapped item shows as selected; the scan item does
        // nothing because this screen is already open.
        binding.bottomNavView.setOnItemSelectedListener { item ->
            when (item.itemId) {
                R.id.nav_home -> {
                    AppUtils.openActivityClear(this, MainActivity::class.java)
                }
                R.id.nav_alarms -> {
                    // Opens the equipment list with alarm type 1, clearing any screens above an
                    // existing instance.
                    val i = Intent(this, EquipmentListActivity::class.java)
                    i.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                    i.putExtra(EXTRA_EQUIPMENT_ALARM_TYPE, 1)
                    startActivity(i)
                }
                R.id.nav_qr_code_scan -> {
                    // do not open the same activity we are currently on
                }
                R.id.nav_map -> {
                    AppUtils.openActivityClearTop(this, StoreMapActivity::class.java)
                }
                R.id.nav_reports -> {
                    AppUtils.openActivityClearTop(this, ConfigActivity::class.java)
                }
            }
            return@setOnItemSelectedListener true
        }

        val flashStatusButton = binding.flashStatusButton
        flashStatusButton.setSafeOnClickListener {
            // setFlashCameraStatus toggles the flash and returns its new state, which sets both
            // the button's icon and its label.
            val flashActive = qrCodeViewModel.setFlashCameraStatus()
            (it as TextView).setCompoundDrawablesWithIntrinsicBounds(
                if (flashActive) R.drawable.flash_on_24 else R.drawable.flash_off_24, 0, 0, 0
            )
            it.setText(if (flashActive) R.string.flash_active else R.string.flash_inactive)
        }

        // The camera is not started here; it starts once onRequestPermissionsResult confirms the
        // grant.
        checkCameraPermission()
    }

    override fun onResume() {
        super.onResume()
        isCheckingQRCode = false
        // Keeps the scan tab highlighted after coming back from a screen another tab opened.
        binding.bottomNavView.selectedItemId = R.id.nav_qr_code_scan
    }

    override fun onSupportNavigateUp(): Boolean {
        // Finishes the activity before the default Up handling runs.
        backPressedCallback.handleOnBackPressed()
        return super.onSupportNavigateUp()
    }

    /**
     * Shows a notice that cannot be cancelled; OK only dismisses it.
     */
    override fun onLostInternetConnection() {
        super.onLostInternetConnection()
        AlertDialog.Builder(this)
            .setMessage(R.string.no_internet_connection_error_text)
            .setCancelable(false)
            .setPositiveButton(android.R.string.ok) { _, _ -> }
            .show()
    }

    private fun checkCameraPermission() {
        // Request code 0; the answer arrives in onRequestPermissionsResult. If the request throws
        // IllegalArgumentException, the current grant is checked directly instead.
        try {
            val permission = arrayOf(Manifest.permission.CAMERA)
            ActivityCompat.requestPermissions(this, permission, 0)
        } catch (ex: IllegalArgumentException) {
            checkIfCameraPermissionIsGranted()
        }
    }

    private fun checkIfCameraPermissionIsGranted() {
        val requiredPermission = Manifest.permission.CAMERA
        val verifyPermission = ContextCompat.checkSelfPermission(this, requiredPermission)
        if (verifyPermission == PackageManager.PERMISSION_GRANTED) {
            // Starts the preview in previewView and routes every scanner callback to onResult.
            qrCodeViewModel.startCamera(this, this, binding.previewView) { state, result ->
                onResult(state, result)
            }
        } else {
            // OK is the only way to close this dialog, and it asks for the permission again, so
            // the scanner stays blocked until access is granted.
            MaterialAlertDialogBuilder(this)
                .setTitle(getString(R.string.permission_required))
                .setMessage(getString(R.string.no_camera_permission_message))
                .setPositiveButton(getString(android.R.string.ok)) { _, _ -> checkCameraPermission() }
                .setCancelable(false)
                .create()
                .also {
                    it.setCanceledOnTouchOutside(false)
                }.show()
        }
    }

    private fun onResult(state: ScannerViewState, result: String?) {
        // Drops callbacks that arrive while an earlier result is still being handled.
        if (isCheckingQRCode) {
            return
        }
        isCheckingQRCode = true
        when (state) {
            ScannerViewState.Error -> {
                // Shows the error text and clears the flag so the next scan is processed.
                Toast.makeText(this, "error =$result", Toast.LENGTH_SHORT).show()
                isCheckingQRCode = false
            }

            ScannerViewState.Success -> {
                // A success with no text clears the flag and waits for the next scan.
                if (result == null) {
                    isCheckingQRCode = false
                    return
                }
                val scanInfo = ScanInfo(result)

                // For a code that is not a sensor, the flag stays set until OK is pressed, so no
                // scan is handled while the dialog is open.
                if (!scanInfo.isSensor()) {
                    AlertDialog.Builder(this)
                        .setMessage(R.string.scan_sensor_error)
                        .setCancelable(false)
                        .setPositiveButton(android.R.string.ok) { _, _ -> isCheckingQRCode = false }
                        .show()
                    return
                }
                // Stays set while the next screen opens; onResume clears it, so a scan made after
                // returning here is handled.

                val intent = Intent(this, HistoryLoadingActivity::class.java)
                // The extra keys are defined alongside the history loading screen's other
                // constants.
                intent.putExtra(EXTRA_BEACON_NAMESPACE_ID, scanInfo.namespaceId)
                intent.putExtra(EXTRA_BEACON_INSTANCE_ID, scanInfo.instanceId)
                startActivity(intent)
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Re-reads the grant state whatever the request code or results were.
        checkIfCameraPermissionIsGranted()
    }
}
