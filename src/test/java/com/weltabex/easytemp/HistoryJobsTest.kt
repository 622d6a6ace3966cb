package com.weltabex.easytemp

import android.Manifest
import android.bluetooth.BluetoothManager
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import android.view.View
import com.sellavia.beacon.BeaconTestEnvironment
import com.weltabex.easytemp.AppDriver.waitUntil
import com.weltabex.easytemp.activities.EXTRA_BEACON_INSTANCE_ID
import com.weltabex.easytemp.activities.EXTRA_BEACON_NAMESPACE_ID
import com.weltabex.easytemp.activities.HistoryLoadingActivity
import com.weltabex.easytemp.activities.details.DetailsActivity
import com.zaldaro.syossdk.objects.BeaconState
import com.zaldaro.utils.BeaconStandIn
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlarmManager

/** A datalogger's history downloaded from the beacon and uploaded, from the scan and from Details. */
@RunWith(RobolectricTestRunner::class)
class HistoryJobsTest {
    private val screens = Screens()

    @Test
    fun theScannedSensorsHistoryIsDownloadedAndUploaded() {
        val main = screens.signIn()
        val beacon = beaconWithHistory()

        // as DataloggerScanActivity opens it for the scanned code 00010E01A05001
        main.startActivity(Intent(main, HistoryLoadingActivity::class.java)
            .putExtra(EXTRA_BEACON_NAMESPACE_ID, "0E01").putExtra(EXTRA_BEACON_INSTANCE_ID, "A05001"))
        val history = screens.follow<HistoryLoadingActivity>()
        downloaded(history, beacon)
        assertEquals("0E-01 A0-50-01: 1 itens recebidos com sucesso!", history.binding.historyStatus.text.toString())
        assertEquals("100%", history.binding.historyLoadingPercentage.text.toString())
        // The sixth reading, i = 5, was measured as 3 + 5/2 = 5.5 degrees, so index 5 of the
        // uploaded history shows that the values arrive unchanged.
        assertEquals(5.5, uploaded().getJSONArray("history").getJSONObject(5).getDouble("temperature"), 1e-4)
    }

    @Test
    fun theDataloggerOfTheSensorsDetailsDownloadsItsHistoryAndGoesBack() {
        val main = screens.signIn()
        val beacon = beaconWithHistory()
        ShadowAlarmManager.setCanScheduleExactAlarms(true)

        // as a row of the equipment list opens the sensor of beacon 0E01/A05001
        main.startActivity(Intent(main, DetailsActivity::class.java).putExtra("com.weltabex.easytemp.THING_ID", 1001)
            .putExtra("com.weltabex.easytemp.ALARM_TYPE", BeaconState.CRITICAL_TEMPERATURE)
            .putExtra("com.weltabex.easytemp.ALARM_TYPE_STRING", "critical_temperature"))
        val details = screens.follow<DetailsActivity>()
        // The datalogger entry is clicked only after Details has finished loading.
        waitUntil { details.binding.detailLoadingLayout?.visibility == View.GONE }
        details.binding.dataloggerTitle!!.performClick()
        val history = screens.follow<HistoryLoadingActivity>()
        // On this path the screen first shows the sensor and waits for the proceed button; the
        // scan path downloads without that click.
        assertTrue(history.binding.sensorLayout.isShown)
        history.binding.hlaProceedButton.performClick()
        downloaded(history, beacon)

        history.binding.hlaDoneButton.performClick()
        assertTrue(history.isFinishing)
        // Done closes the screen without starting any other activity, so the user returns to the
        // existing Details screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
        screens.back()
        assertTrue(details.binding.dataloggerTitle!!.isShown)
    }

    /** The beacon 0E01/A05001 in reach, with six readings and a log event, on a phone that has not run the beacon SDK yet. */
    private fun beaconWithHistory(): BeaconStandIn {
        // The beacon SDK's state would otherwise carry over from an earlier test in the same
        // process.
        BeaconTestEnvironment.forgetSdk()
        phoneWithBluetooth()
        val now = System.currentTimeMillis()
        // The ids 0x0E01 and 0xA05001 are the same hex values the scan path passes as the strings
        // "0E01" and "A05001".
        val beacon = BeaconStandIn(RuntimeEnvironment.getApplication(), "C4:7F:51:0A:50:01", 0x0E01, 0xA05001, null)
        // Readings are ten minutes apart, from 60 to 10 minutes ago, rising from 3.0 to 5.5
        // degrees in steps of 0.5.
        for (i in 0 until 6) beacon.measure(now - (6 - i) * 600_000L, 3f + i / 2f)
        beacon.logEvent(now - 1_800_000L, 7, 1)
        return beacon
    }

    /** The screen downloads the beacon's history, shows it done, and the stand-in gets it all. */
    private fun downloaded(history: HistoryLoadingActivity, beacon: BeaconStandIn) {
        // The beacon advertises again on every pass of the wait, so the screen's scan keeps
        // finding it until the download is done.
        waitUntil { beacon.advertise(); history.binding.doneLayout.isShown }
        val screen = AppDriver.screenText(history)
        // The screen's full text is the failure message, so a failed check shows what the screen
        // showed instead.
        assertTrue(screen.toString(), screen.contains(history.getString(R.string.hla_done_message)))
        waitUntil { uploaded().getJSONArray("history").length() == 6 && uploaded().getJSONArray("logs").length() == 1 }
    }

    private fun uploaded() = JSONObject(AppDriver.standIn("GET", "/stand-in/beacon-records?namespace_id=0E01&instance_id=A05001"))

    /** A phone with Bluetooth LE on, GPS, and the permissions that the beacon SDK checks. */
    private fun phoneWithBluetooth() {
        val app = RuntimeEnvironment.getApplication()
        // These are the Bluetooth and location permissions the SDK checks.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
            Manifest.permission.ACCESS_FINE_LOCATION)
        shadowOf(app.getSystemService(BluetoothManager::class.java).adapter).setEnabled(true)
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true)
        val location = app.getSystemService(LocationManager::class.java)
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true)
    }
}
