package com.weltabex.easytemp

import android.Manifest
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.weltabex.easytemp.AppDriver.next
import com.weltabex.easytemp.AppDriver.waitUntil
import com.weltabex.easytemp.activities.MainActivity
import com.weltabex.easytemp.activities.ScanActivity
import com.weltabex.easytemp.activities.authorization.LoginActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSystemClock
import java.awt.image.BufferedImage
import java.io.File
import java.time.Duration
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class ScanJobsTest {

    private fun signIn(): MainActivity {
        AppDriver.useStandIn()
        val login = AppDriver.open(LoginActivity::class.java)
        AppDriver.type(login, R.id.loginEditText, "ana")
        AppDriver.type(login, R.id.passwordEditText, "ana@12345")
        login.findViewById<View>(R.id.loginButton).performClick()
        val main = next(login) as MainActivity
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2))
        return main
    }

    /** Puts a QR picture of the code before the camera. */
    private fun showCamera(code: String) {
        val matrix = QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, 240, 240)
        val image = BufferedImage(240, 240, BufferedImage.TYPE_INT_RGB)
        for (x in 0 until 240) for (y in 0 until 240) image.setRGB(x, y, if (matrix[x, y]) 0 else 0xFFFFFF)
        val file = File.createTempFile("code", ".png").apply { deleteOnExit() }
        ImageIO.write(image, "png", file)
        System.setProperty("easytemp.camera.picture", file.path)
    }

    private fun surface(v: View): SurfaceView? {
        if (v is SurfaceView) return v
        if (v is ViewGroup) for (i in 0 until v.childCount) surface(v.getChildAt(i))?.let { return it }
        return null
    }

    private fun texts(v: View): String = when (v) {
        is android.widget.TextView -> v.text.toString()
        is ViewGroup -> (0 until v.childCount).joinToString(" ") { texts(v.getChildAt(it)) }
        else -> ""
    }

    @Test
    fun explore() {
        val main = signIn()
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        showCamera("00010E01A05001")
        main.findViewById<BottomNavigationView>(R.id.bottomNavView).selectedItemId = R.id.nav_qr_code_scan
        val scan = next(main) as ScanActivity
        val h = shadowOf(surface(scan.window.decorView)!!).fakeSurfaceHolder
        h.callbacks.forEach { it.surfaceCreated(h) }
        var i: android.content.Intent? = null
        waitUntil { i = shadowOf(scan).nextStartedActivity; i != null }
        println("DETAILS " + i!!.component + i!!.extras!!.keySet().map { it + "=" + i!!.extras!!.get(it) })
        for (code in listOf("01001A01000101", "01011B01001002", "00021B01001002", "hello")) {
            showCamera(code)
            main.findViewById<BottomNavigationView>(R.id.bottomNavView).selectedItemId = R.id.nav_home
            main.findViewById<BottomNavigationView>(R.id.bottomNavView).selectedItemId = R.id.nav_qr_code_scan
            val scan = next(main) as ScanActivity
            val h = shadowOf(surface(scan.window.decorView)!!).fakeSurfaceHolder
            h.callbacks.forEach { it.surfaceCreated(h) }
            waitUntil(5000) { ShadowDialog.getLatestDialog()?.isShowing == true || shadowOf(scan).peekNextStartedActivity() != null }
            println("CODE $code")
            shadowOf(scan).nextStartedActivity?.let { println("  STARTED " + it.component + it.extras!!.keySet().map { k -> k + "=" + it.extras!!.get(k) }) }
            ShadowDialog.getLatestDialog()?.let { d -> if (d.isShowing) { println("  DIALOG " + texts(d.window!!.decorView)); d.dismiss() } }
            ShadowDialog.reset()
        }
    }
}
