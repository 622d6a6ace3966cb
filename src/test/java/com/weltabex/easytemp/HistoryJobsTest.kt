package com.weltabex.easytemp

import android.Manifest
import android.bluetooth.BluetoothManager
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import com.sellavia.beacon.BeaconTestEnvironment
import com.weltabex.easytemp.AppDriver.waitUntil
import com.weltabex.easytemp.activities.EXTRA_BEACON_INSTANCE_ID
import com.weltabex.easytemp.activities.EXTRA_BEACON_NAMESPACE_ID
import com.weltabex.easytemp.activities.HistoryLoadingActivity
import com.zaldaro.utils.BeaconStandIn
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Job A28's beacon half: the scanned datalogger's history downloaded from the beacon and uploaded. */
@RunWith(RobolectricTestRunner::class)
class HistoryJobsTest {
    private val screens = Screens()

    @Test
    fun theScannedSensorsHistoryIsDownloadedAndUploaded() {
        val main = screens.signIn()
        // the app's process as it starts, which has not run the beacon SDK yet
        BeaconTestEnvironment.forgetSdk()
        phoneWithBluetooth()
        val now = System.currentTimeMillis()
        val beacon = BeaconStandIn(RuntimeEnvironment.getApplication(), "C4:7F:51:0A:50:01", 0x0E01, 0xA05001, null)
        for (i in 0 until 6) beacon.measure(now - (6 - i) * 600_000L, 3f + i / 2f)
        beacon.logEvent(now - 1_800_000L, 7, 1)

        // as DataloggerScanActivity opens it for the scanned code 00010E01A05001
        main.startActivity(Intent(main, HistoryLoadingActivity::class.java)
            .putExtra(EXTRA_BEACON_NAMESPACE_ID, "0E01").putExtra(EXTRA_BEACON_INSTANCE_ID, "A05001"))
        val history = screens.follow<HistoryLoadingActivity>()
        waitUntil { beacon.advertise(); history.binding.doneLayout.isShown }

        val screen = AppDriver.screenText(history)
        assertTrue(screen.toString(), screen.contains(history.getString(R.string.hla_done_message)))
        assertEquals("0E-01 A0-50-01: 1 itens recebidos com sucesso!", history.binding.historyStatus.text.toString())
        assertEquals("100%", history.binding.historyLoadingPercentage.text.toString())
        waitUntil { uploaded().getJSONArray("history").length() == 6 && uploaded().getJSONArray("logs").length() == 1 }
        assertEquals(5.5, uploaded().getJSONArray("history").getJSONObject(5).getDouble("temperature"), 1e-4)
        // the SDK's own work that the lookup started (the beacon's name) ends before the test does
        waitUntil { Thread.getAllStackTraces().values.none { trace -> trace.any { it.className.startsWith("com.sellavia.") } } }
    }

    private fun uploaded() = JSONObject(AppDriver.standIn("GET", "/stand-in/beacon-records?namespace_id=0E01&instance_id=A05001"))

    /** A phone with Bluetooth LE on, GPS, and the permissions that the beacon SDK checks. */
    private fun phoneWithBluetooth() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
            Manifest.permission.ACCESS_FINE_LOCATION)
        shadowOf(app.getSystemService(BluetoothManager::class.java).adapter).setEnabled(true)
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true)
        val location = app.getSystemService(LocationManager::class.java)
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true)
    }
}
