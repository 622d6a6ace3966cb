/*
 * Base activity for screens that show a QR scan button in their options menu. A tap is debounced,
 * then either opens ScanActivity right away when the camera permission is granted or asks for that
 * permission. The permission result, matched by its request code, either opens the scanner or
 * shows an explanatory dialog.
 */
package com.weltabex.easytemp.activities

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.SystemClock
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import com.weltabex.easytemp.R

abstract class QRCodeScanMenuActivity : ChIntConnectionActivity() {

    companion object {
        /**
         * The request code that onRequestPermissionsResult checks, so that results for other
         * requests are ignored.
         */
        private const val PERMISSION_REQUEST_CAMERA = 9001
    }

    /**
     * The elapsedRealtime value of the last tap that was accepted. Starting at 0 lets the first
     * tap through.
     */
    private var lastTimeClicked: Long = 0
    /**
     * Debounce window in milliseconds.
     */
    private var defaultInterval = 1000

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {

        menuInflater.inflate(R.menu.filter_menu, menu)

        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.qrCodeMenuButton -> {
                // Ignore repeated taps within the debounce interval
                if ((SystemClock.elapsedRealtime() - lastTimeClicked) < defaultInterval) {
                    // For example, with the last accepted tap at 5000 and a new one at 5600, the
                    // gap is 600, which is below 1000, so the tap is passed to super and nothing
                    // opens.
                    return super.onOptionsItemSelected(item)
                }
                lastTimeClicked = SystemClock.elapsedRealtime()
                // The when subject is the constant, so the first branch runs only when
                // checkSelfPermission returns PERMISSION_GRANTED.
                when (PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.checkSelfPermission(
                        this,
                        Manifest.permission.CAMERA
                    ) -> {
                        startActivity(Intent(this, ScanActivity::class.java))
                    }
                    else -> {
                        ActivityCompat.requestPermissions(
                            this, arrayOf(Manifest.permission.CAMERA),
                            PERMISSION_REQUEST_CAMERA
                        )
                    }
                }
                // The event is consumed whether the scanner opened or a permission request was
                // made.
                true
            }
            else -> {
                super.onOptionsItemSelected(item)
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == PERMISSION_REQUEST_CAMERA) {
            // grantResults can be empty when the request is interrupted, so an empty array counts
            // as a denial.
            if (grantResults.isNotEmpty()
                && grantResults.all { it == PackageManager.PERMISSION_GRANTED }
            ) {
                startActivity(Intent(this, ScanActivity::class.java))
            } else {
                AlertDialog.Builder(this)
                    .setTitle(R.string.app_name)
                    .setMessage(R.string.no_camera_permission_message)
                    .setPositiveButton(R.string.yes_text) { _, _ -> {} }
                    .show()
            }
        }
    }
}
