/*
 * Drives the app's QR scanning through its screens under Robolectric. Each screen test signs in
 * through Screens and grants the camera permission. showCamera then renders a code as a QR picture
 * with ZXing and names the file in the easytemp.camera.picture system property. Next an entry
 * opens a scanner, and the test checks which screen or dialog the decoded code leads to. Order
 * matters: the picture must be set before the entry is tapped, and scan() fires the preview
 * surface's callbacks by hand after the scanner opens. The last test checks ScanInfo's code rules
 * directly, with no screen.
 */
package com.weltabex.easytemp

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.weltabex.easytemp.AppDriver.waitUntil
import com.weltabex.easytemp.activities.DataloggerScanActivity
import com.weltabex.easytemp.activities.EXTRA_BEACON_INSTANCE_ID
import com.weltabex.easytemp.activities.EXTRA_BEACON_NAMESPACE_ID
import com.weltabex.easytemp.activities.HistoryLoadingActivity
import com.weltabex.easytemp.activities.MainActivity
import com.weltabex.easytemp.activities.ScanActivity
import com.weltabex.easytemp.activities.details.DetailsActivity
import com.weltabex.easytemp.utils.ScanInfo
import com.zaldaro.syossdk.objects.BeaconState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

/** The QR scan of a sensor, fridge or thing, and the datalogger scan. */
@RunWith(RobolectricTestRunner::class)
class ScanJobsTest {
    /**
     * Holds the navigation state that signIn, started, follow and back share; JUnit makes a fresh
     * test instance, and so a fresh Screens, for each test.
     */
    private val screens = Screens()

    @Test
    fun scannedCodeOpensItsSensorFridgeOrThingOrIsRefused() {
        val main = screens.signIn()
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        // Kept as a lambda so that scan() can run it only after the camera picture is in place.
        val scanTab = { main.findViewById<BottomNavigationView>(R.id.bottomNavView).selectedItemId = R.id.nav_qr_code_scan }

        // a sensor's code names its device
        scan("00010E01A05001", scanTab)
        // A sensor code goes straight to the details of thing 1001, with no dialog in between.
        assertDetails(1001, screens.started())
        screens.back()

        // a fridge's code lists its things with their states; the menu's scan entry
        scan("01001A01000101") { shadowOf(main).clickMenuItem(R.id.qrCodeMenuButton) }
        // A fridge code opens a dialog instead of a screen, with one row per thing in
        // sensorsLinearLayout.
        val things = shownDialog().findViewById<ViewGroup>(R.id.sensorsLinearLayout)
        // The first row is compared only up to its last " | ", so whatever follows is ignored; the
        // second row is compared whole and ends in "--°C".
        assertEquals(listOf("Module 00-10-01 | Laticínios", "Module 00-10-02 | Laticínios | --°C"),
            listOf(text(things.getChildAt(0), R.id.sensorItemTextView).substringBeforeLast(" | "), text(things.getChildAt(1), R.id.sensorItemTextView)))
        // Icons are identified by the drawable resource each ImageView was created from: critical
        // temperature for the first thing, open door for the second.
        assertEquals(listOf(R.drawable.alert_circle_critical_temperature, R.drawable.alert_circle_open_door),
            (0 until things.childCount).map {
                shadowOf(things.getChildAt(it).findViewById<ImageView>(R.id.sensorStatusImageView).drawable).createdFromResId })
        things.getChildAt(1).performClick()
        val door = screens.started()
        assertDetails(1002, door)
        assertEquals(BeaconState.OPEN_DOOR, door.getSerializableExtra("com.weltabex.easytemp.ALARM_TYPE"))
        screens.back()

        scan("01011B01001003", scanTab)
        assertDetails(1003, screens.started())
        screens.back()

        scan("https://example.org/", scanTab)
        // Any text that is not one of the app's codes, a URL here, ends in an alert with
        // scan_sensor_error as its message.
        assertEquals(main.getString(R.string.scan_sensor_error), text(shownDialog().window!!.decorView, android.R.id.message))
    }

    @Test
    fun dataloggerScanOpensTheHistoryDownloadOfTheScannedSensor() {
        val main = screens.signIn()
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        showCamera("00010E01A05001")
        main.findViewById<View>(R.id.datalogger_layout).performClick()
        val scan = screens.follow<DataloggerScanActivity>()
        // the system answers the camera permission request: granted
        scan.onRequestPermissionsResult(0, arrayOf(Manifest.permission.CAMERA), intArrayOf(PackageManager.PERMISSION_GRANTED))
        val history = screens.started()
        assertEquals(HistoryLoadingActivity::class.java.name, history.component!!.className)
        // From "00010E01A05001", characters 5 to 8 ("0E01") become the namespace and the last six
        // ("A05001") the instance, the same split ScanInfo shows below.
        assertEquals("0E01", history.getStringExtra(EXTRA_BEACON_NAMESPACE_ID))
        assertEquals("A05001", history.getStringExtra(EXTRA_BEACON_INSTANCE_ID))
    }

    @Test
    fun onlyFourteenUpperCaseHexDigitsOfTheAppsFourKindsAreItsCodes() {
        val datalogger = ScanInfo("00050E01A05001")
        assertEquals(listOf(true, true, "0E01", "A05001"),
            listOf(datalogger.isCorrectScan(), datalogger.isSensor(), datalogger.namespaceId, datalogger.instanceId))
        // Each code is refused: different first four digits, lower-case hex, thirteen digits and
        // fifteen digits.
        for (code in listOf("00020E01A05001", "00010e01a05001", "00010E01A0500", "00010E01A050011")) {
            assertFalse(code, ScanInfo(code).isCorrectScan())
        }
    }

    /** Opens the scanner from the entry, with a QR picture of the code before the camera. */
    private fun scan(code: String, entry: () -> Unit): ScanActivity {
        showCamera(code)
        entry()
        val scan = screens.follow<ScanActivity>()
        // Robolectric never creates the preview's surface: the device does
        val holder = shadowOf(surface(scan.window.decorView)!!).fakeSurfaceHolder
        holder.callbacks.forEach { it.surfaceCreated(holder) }
        return scan
    }

    private fun showCamera(code: String) {
        // Set bits of the 240 by 240 matrix become black pixels (0), clear bits white (0xFFFFFF).
        val matrix = QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, 240, 240)
        val picture = BufferedImage(240, 240, BufferedImage.TYPE_INT_RGB)
        for (x in 0 until 240) for (y in 0 until 240) picture.setRGB(x, y, if (matrix[x, y]) 0 else 0xFFFFFF)
        // Every call writes a new temporary file, and the property always names the latest one;
        // the JVM deletes the files when it exits.
        val file = File.createTempFile("code", ".png").apply { deleteOnExit() }
        ImageIO.write(picture, "png", file)
        System.setProperty("easytemp.camera.picture", file.path)
    }

    private fun shownDialog(): android.app.Dialog {
        // Dialogs may appear only after background work, and getLatestDialog alone could still
        // return nothing or an older, dismissed dialog.
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        return ShadowDialog.getLatestDialog()
    }

    private fun assertDetails(thingId: Int, intent: Intent) {
        assertEquals(DetailsActivity::class.java.name, intent.component!!.className)
        // A missing THING_ID reads as 0, which never equals the ids checked here.
        assertEquals(thingId, intent.getIntExtra("com.weltabex.easytemp.THING_ID", 0))
    }

    private fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

    /**
     * Depth-first search: the view itself if it is a SurfaceView, otherwise the first match among
     * its children in order, or null if there is none.
     */
    private fun surface(view: View): SurfaceView? = view as? SurfaceView
        ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { surface(group.getChildAt(it)) } }
}
