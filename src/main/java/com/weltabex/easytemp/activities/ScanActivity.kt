/*
 * Turns a scanned code into a detail screen. The barcode fragment reports detections through
 * onBarcodeDetected, which pauses scanning, shows a loading overlay and hands the text to
 * checkScanCode. checkScanCode classifies the code with ScanInfo and runs one chain of API calls:
 * thing data for sensor and thing codes, or module data and then the store map for fridge codes.
 * For fridges, each thing gets a beacon state and a description, then either one DetailsActivity
 * opens or a picker dialog appears. Every scan error dialog's OK button and the picker's dismissal
 * hide the overlay and resume scanning, while onPause and onResume stop and restart scanning
 * around other screens.
 */
package com.weltabex.easytemp.activities

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AlertDialog
import com.google.android.gms.vision.barcode.Barcode
import com.weltabex.easytemp.R
import com.weltabex.easytemp.activities.details.DetailsActivity
import com.weltabex.easytemp.barcode.BarcodeFragment
import com.weltabex.easytemp.barcode.BarcodeGraphicTracker
import com.weltabex.easytemp.databinding.ActivityScanBinding
import com.weltabex.easytemp.databinding.DialogScanFridgeBinding
import com.weltabex.easytemp.recycler_view.SensorLayout
import com.weltabex.easytemp.utils.AppUtils
import com.weltabex.easytemp.utils.ScanInfo
import com.weltabex.easytemp.utils.setSafeOnClickListener
import com.zaldaro.syossdk.SyosAPI
import com.zaldaro.syossdk.objects.BeaconState
import com.zaldaro.syossdk.objects.Fridge
import com.zaldaro.syossdk.objects.StoreMap
import com.zaldaro.syossdk.objects.ThingData
import com.zaldaro.syossdk.restapi.ApiMethod
import com.zaldaro.syossdk.restapi.NoConnectionException
import com.zaldaro.syossdk.restapi.PartialAsyncResult

/**
 * Receives detections as a BarcodeGraphicTracker.BarcodeUpdateListener. Connection changes arrive
 * through the overridden onLostInternetConnection handler.
 */
class ScanActivity : ChIntConnectionActivity(), BarcodeGraphicTracker.BarcodeUpdateListener {
    private lateinit var binding: ActivityScanBinding
    /**
     * Paused while a scan is being resolved and resumed whenever the user dismisses a result or
     * error dialog, so that only one code is handled at a time.
     */
    private lateinit var barcodeFragment: BarcodeFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityScanBinding.inflate(layoutInflater)
        setContentView(binding.root)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // Assumes the layout's first attached fragment is the BarcodeFragment. Any other fragment
        // order fails here with a cast or index exception before the rest of setup runs.
        barcodeFragment = supportFragmentManager.fragments[0] as BarcodeFragment
        setupActivity()
        // The callback is tied to this activity's lifecycle, so it only receives back presses
        // while the activity is at least started.
        onBackPressedDispatcher.addCallback(this, backPressedCallback)

        val activity = this
        // Each tab opens another screen. The listener returns true for every item, including ones
        // with no branch, so the tapped item is always shown as selected.
        binding.bottomNavView.setOnItemSelectedListener {
            when (it.itemId) {
                R.id.nav_home -> AppUtils.openActivityClear(
                    activity,
                    MainActivity::class.java
                )
                // The alarms tab builds its intent by hand so it can pass the extra with value 1
                // alongside FLAG_ACTIVITY_CLEAR_TOP, which the AppUtils helpers used by the other
                // tabs do not take.
                R.id.nav_alarms -> {
                    val intent = Intent(activity, EquipmentListActivity::class.java)
                    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                    intent.putExtra(
                        "com.weltabex.syoseasy.EQUIPMENT_ALARM_TYPE",
                        1
                    )
                    activity.startActivity(intent)
                }
                R.id.nav_map -> AppUtils.openActivityClearTop(
                    activity,
                    StoreMapActivity::class.java
                )
                // The reports tab opens ConfigActivity.
                R.id.nav_reports -> AppUtils.openActivityClearTop(
                    activity,
                    ConfigActivity::class.java
                )
            }
            true
        }
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onPause() {
        super.onPause()

        // Stops detection while another screen or dialog covers this one. onResume is the matching
        // restart.
        barcodeFragment.pauseScan()
    }

    override fun onSupportNavigateUp(): Boolean {
        // The callback finishes the activity first, and the superclass result is still returned to
        // the toolbar.
        backPressedCallback.handleOnBackPressed()
        return super.onSupportNavigateUp()
    }

    override fun onResume() {
        super.onResume()

        // Checked on every resume, so returning to this screen without a network shows the
        // blocking dialog again each time.
        if (!isNetworkActive()) {
            onLostInternetConnection()
        } else {
            onAvailableInternetConnection()
        }
        // Keeps the scan tab marked after returning from another tab. The listener set in onCreate
        // has no branch for this id, so selecting it opens nothing.
        binding.bottomNavView.selectedItemId = R.id.nav_qr_code_scan

        // Scanning restarts when the activity returns to the foreground. onPause stops it whenever
        // the screen loses the foreground.
        barcodeFragment.resumeScan()
    }

    override fun onLostInternetConnection() {
        super.onLostInternetConnection()
        // Not cancelable, so the user must press OK. OK only closes the dialog and does not touch
        // the overlay or the scanner.
        AlertDialog.Builder(this)
            .setMessage(R.string.no_internet_connection_error_text)
            .setCancelable(false)
            .setPositiveButton(android.R.string.ok) { _, _ ->
            }
            .show()
    }

    /**
     * Initialized during construction, so it already exists when onCreate registers it, even
     * though it is declared below. It is enabled from the start, and it also handles the toolbar
     * up arrow through onSupportNavigateUp.
     */
    private val backPressedCallback: OnBackPressedCallback =
        object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                finish()
            }
        }

    /**
     * Hides the soft keyboard only when some view currently holds focus. With no focused view
     * there is no window token to pass, so nothing is done.
     */
    private fun setupActivity() {
        val view = this.currentFocus
        if (view != null) {
            val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }

    /**
     * A null barcode or a null displayValue gives a null code, which the UI-thread block ignores.
     */
    override fun onBarcodeDetected(barcode: Barcode?) {
        val code: String? = barcode?.displayValue
        // Work is posted to the UI thread because it changes views and shows dialogs. The code is
        // read before posting, so only the string crosses threads.
        runOnUiThread {
            if (code != null && code.isNotEmpty()) {
                binding.scanLoadingLayout.visibility = View.VISIBLE
                // Pausing before the request stops the scanner from starting another lookup while
                // this one is pending. Empty strings never reach this point, so they leave
                // scanning running.
                barcodeFragment.pauseScan()
                checkScanCode(code)
            }
        }
    }

    /**
     * Branches are tried in order: an invalid scan shows an error, then sensor, fridge and thing
     * codes. Each success ends in DetailsActivity or the picker, and each failure ends in a dialog
     * whose OK hides the overlay and resumes scanning.
     */
    private fun checkScanCode(code: String) {
        val info = ScanInfo(code)
        // Rejected codes make no network call. The dialog's OK undoes the overlay and pause that
        // onBarcodeDetected set up.
        if (!info.isCorrectScan()) {
            val activity = this
            AlertDialog.Builder(this)
                .setMessage(R.string.scan_sensor_error)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok) { _, _ ->
                    activity.binding.scanLoadingLayout.visibility = View.GONE
                    activity.barcodeFragment.resumeScan()
                }

                .show()

        } else if (info.isSensor()) {
            // Sensor codes go straight to thing data, and the fetched ThingData is passed to
            // DetailsActivity along with the thing id.
            SyosAPI.getThingData(info.namespaceId, info.instanceId, info.isSensor())
                .execute(object : PartialAsyncResult<ThingData>() {
                    override fun success(result: ThingData, method: ApiMethod<ThingData>) {
                        // Scanning is not resumed on success. onResume resumes it when the user
                        // returns from DetailsActivity.
                        val thingId = result.thingId
                        binding.scanLoadingLayout.visibility = View.GONE
                        val activity = this@ScanActivity
                        val intent = Intent(this@ScanActivity, DetailsActivity::class.java)
                        intent.putExtra("com.weltabex.easytemp.THING_ID", thingId)
                        intent.putExtra("com.weltabex.easytemp.THING_DATA", result)
                        activity.startActivity(intent)
                    }

                    // A NoConnectionException gets the no-internet text, and any other failure,
                    // including a null exception, gets the generic scan error.
                    override fun error(ex: Exception?, method: ApiMethod<ThingData>): Boolean {
                        AlertDialog.Builder(this@ScanActivity)
                            .setMessage(
                                if (ex is NoConnectionException) {
                                    R.string.no_internet_connection_error_text
                                } else {
                                    R.string.scan_sensor_error
                                }
                            )
                            .setCancelable(false)
                            .setPositiveButton(android.R.string.ok) { _, _ ->
                                binding.scanLoadingLayout.visibility = View.GONE
                                barcodeFragment.resumeScan()
                            }
                            .show()
                        // Whatever the base result class returns for this failure is passed on
                        // unchanged.
                        return super.error(ex, method)
                    }
                })
        } else if (info.isFridge()) {
            // Fridge codes take two requests: module data first, then the store map for that
            // module's store, which supplies the per-thing device state missing from the Fridge
            // object.
            SyosAPI.getModuleData(info.namespaceId, info.instanceId)
                .execute(object : PartialAsyncResult<Fridge>() {
                    override fun success(fridge: Fridge, method: ApiMethod<Fridge>) {
                        // A deleted module stops here with the generic error, and the store map is
                        // never requested.
                        if (fridge.isDeleted) {
                            showScanErrorMessage()
                        } else {
                            val storeId = fridge.storeId
                            // The second request starts from inside the first request's success
                            // callback, so it only runs once the fridge is known and its storeId
                            // is available.
                            SyosAPI.getStoreMap(storeId.toInt())
                                .execute(object : PartialAsyncResult<StoreMap>() {
                                    override fun success(
                                        storeMap: StoreMap,
                                        method: ApiMethod<StoreMap>
                                    ) {
                                        // Only the first store-map module whose moduleId equals
                                        // the fridge's moduleId is used. The break after its inner
                                        // loop ends the search.
                                        for (module in storeMap.modules) {
                                            if (module.moduleId == fridge.moduleId) {
                                                for (thing in module.things) {
                                                    val device = thing.device
                                                    var alarmType = device.alarmType
                                                    val alarms = device.alarms
                                                    // An open-door alarm counts only when the device
                                                    // reports motion and its alarm list is non-empty.
                                                    // Any alarm entry of type open_door sets the flag.
                                                    var hasOpenDoorAlarm = false
                                                    if (device.hasMotion() && alarms != null && alarms.isNotEmpty()) {
                                                        for (`as` in alarms) {
                                                            if (`as`.alarmType == "open_door")
                                                                hasOpenDoorAlarm = true
                                                        }
                                                    }
                                                    // Priority: an open door wins over everything. Next
                                                    // comes alarm_disabled. Then, unless the temperature
                                                    // and both product limits are present, the state is
                                                    // OFFLINE. Example: an online device with alarmType
                                                    // defrost gets DEFROST, but the same device detected
                                                    // two hours ago gets OFFLINE.
                                                    val beaconState =
                                                        when {
                                                            hasOpenDoorAlarm -> {
                                                                BeaconState.OPEN_DOOR
                                                            }
                                                            else -> {
                                                                // online means detected within the last hour
                                                                val isDeviceOnline =
                                                                    device.deviceId != null && device.detectTime != null &&
                                                                            (device.detectTime?.timestamp
                                                                                ?: 0L) + 3600000 > System.currentTimeMillis()

                                                                // alarm_disabled is checked before the temperature
                                                                // and online checks, so a disabled device never
                                                                // shows as OFFLINE.
                                                                if (device.alarmType == "alarm_disabled")
                                                                    BeaconState.ALARM_DISABLED
                                                                else if (device.temperature != null && thing.product?.temperatureMin != null && thing.product?.temperatureMax != null) {
                                                                    // The hour window is 3,600,000 ms. A device detected
                                                                    // at time t counts as online while now is earlier
                                                                    // than t + 3,600,000, and a missing deviceId or
                                                                    // detectTime makes it offline.
                                                                    if (!isDeviceOnline) {
                                                                        BeaconState.OFFLINE
                                                                    } else {
                                                                        // Each alarmType string maps to one state. Both
                                                                        // defrost variants share DEFROST, and any unlisted
                                                                        // type, including null, falls through to NO_ALARMS.
                                                                        if (device.alarmType == "break")
                                                                            BeaconState.RISK
                                                                        else if (device.alarmType == "turned_off")
                                                                            BeaconState.TURNED_OFF
                                                                        else if (device.alarmType == "critical_temperature")
                                                                            BeaconState.CRITICAL_TEMPERATURE
                                                                        else if (arrayOf(
                                                                                "defrost",
                                                                                "misconfigured_defrost"
                                                                            ).contains(
                                                                                device.alarmType
                                                                            )
                                                                        )
                                                                            BeaconState.DEFROST
                                                                        else if (device.alarmType == "temperature_attention")
                                                                            BeaconState.HIGH_TEMPERATURE
                                                                        else
                                                                            BeaconState.NO_ALARMS
                                                                    }
                                                                } else {
                                                                    BeaconState.OFFLINE
                                                                }
                                                            }
                                                        }

                                                    // Copies the computed state onto the fridge's own
                                                    // thing with the same thingId. The fridge list is
                                                    // what the dialog and DetailsActivity read, and
                                                    // fridge things with no store-map match keep their
                                                    // existing values.
                                                    if (fridge.things.isNotEmpty() && thing != null) {
                                                        for (i in 0 until fridge.things.size) {
                                                            if (fridge.things[i].thingId == thing.thingId) {
                                                                // alarmType is the device's raw string, saved
                                                                // alongside the derived state so DetailsActivity
                                                                // receives both.
                                                                fridge.things[i].beaconState =
                                                                    beaconState
                                                                fridge.things[i].alarmType =
                                                                    alarmType
                                                                fridge.things[i].alarmTypeDisabled =
                                                                    thing.disableAlarmStatus
                                                                // The module setting picks which id and which format
                                                                // string the row shows: the device's instanceId with
                                                                // the sensor format, or the thing's instanceId with
                                                                // the module format.
                                                                val instanceId: String? =
                                                                    if (module.settings.showDeviceId())
                                                                        device.instanceId
                                                                    else
                                                                        thing.instanceId
                                                                // Missing values get placeholders: a null id becomes
                                                                // six dashes before AppUtils.addSymbolsInString, a
                                                                // null section becomes empty, and the temperature
                                                                // reads --°C when it is null or the device reports
                                                                // motion, otherwise its value followed by °C.
                                                                fridge.things[i].scanDescription =
                                                                    getString(
                                                                        if (module.settings.showDeviceId())
                                                                            R.string.sensor_description_format
                                                                        else
                                                                            R.string.module_description_format,
                                                                        AppUtils.addSymbolsInString(
                                                                            instanceId ?: "------",
                                                                            "-"
                                                                        ), thing.product?.section
                                                                            ?: "",
                                                                        String.format(
                                                                            "%s°C",
                                                                            if (device.temperature != null && !device.hasMotion())
                                                                                device.temperature
                                                                            else
                                                                                "--"
                                                                        )
                                                                    )
                                                                // Stops at the first fridge thing with this thingId,
                                                                // so a duplicate id later in the list is not
                                                                // updated.
                                                                break
                                                            }
                                                        }
                                                    }
                                                }
                                                // Leaves the module loop once the matching module is
                                                // processed. If no module matches, the fridge things
                                                // are not updated at all.
                                                break
                                            }
                                        }
                                        // Hidden on every store-map success, whether one thing
                                        // opens directly or the picker appears.
                                        binding.scanLoadingLayout.visibility = View.GONE

                                        // With exactly one thing, DetailsActivity opens directly.
                                        // Scanning stays paused until onResume runs on return. Any
                                        // other count, including zero, shows the picker.
                                        if (fridge.things.size == 1) {
                                            val thing = fridge.things[0]
                                            val activity = this@ScanActivity
                                            val intent =
                                                Intent(this@ScanActivity, DetailsActivity::class.java)
                                            intent.putExtra(
                                                "com.weltabex.easytemp.THING_ID",
                                                thing.thingId
                                            )
                                            intent.putExtra(
                                                "com.weltabex.easytemp.ALARM_TYPE",
                                                thing.beaconState
                                            )
                                            intent.putExtra(
                                                "com.weltabex.easytemp.ALARM_TYPE_STRING",
                                                thing.alarmType
                                            )
                                            // A non-null disabled reason becomes a string resource
                                            // id, and unknown values get the generic
                                            // disabled-status text. A null reason adds no extra.
                                            if (thing.alarmTypeDisabled != null) {
                                                val alarmDisabledStatusRes =
                                                    when (thing.alarmTypeDisabled) {
                                                        "in_cleaner" -> {
                                                            R.string.alarms_disabled_in_cleaner
                                                        }
                                                        "disconnected" -> {
                                                            R.string.alarms_disabled_disconnected
                                                        }
                                                        "others" -> {
                                                            R.string.alarms_disabled_others
                                                        }
                                                        "condemned" -> {
                                                            R.string.alarms_disabled_condemned
                                                        }
                                                        "in_reform" -> {
                                                            R.string.alarms_disabled_in_reform
                                                        }
                                                        "awaiting_repair" -> {
                                                            R.string.alarms_disabled_awaiting_repair
                                                        }
                                                        "fallen_beacon" -> {
                                                            R.string.alarms_disabled_fallen_beacon
                                                        }
                                                        "inventory" -> {
                                                            R.string.alarms_disabled_inventory
                                                        }
                                                        else -> {
                                                            R.string.alarms_disabled_status
                                                        }
                                                    }


                                                intent.putExtra(
                                                    "com.weltabex.easytemp.ALARM_DISABLED_TYPE",
                                                    alarmDisabledStatusRes
                                                )
                                            }
                                            // Scanning is not resumed here. The started activity
                                            // covers this one, and onResume restarts scanning on
                                            // return.
                                            activity.startActivity(intent)
                                        } else {
                                            // The picker's dismiss listener resumes scanning.
                                            // Empty fridges still get the dialog, with only its
                                            // close button.
                                            showSensorsDialog(fridge)
                                        }
                                    }

                                    // Runs when the store-map request fails after the fridge
                                    // itself loaded. The overlay is still visible at this point,
                                    // and each dialog path hides it on OK.
                                    override fun error(
                                        ex: Exception?,
                                        method: ApiMethod<StoreMap>
                                    ): Boolean {
                                        // The dialog here shows the exception's own localized text,
                                        // or the generic scan error when there is none.
                                        val localizedMessage = ex?.localizedMessage
                                        if (localizedMessage != null) {
                                            val activity = this@ScanActivity
                                            Log.d("ScanActivity", localizedMessage)
                                            AlertDialog.Builder(activity)
                                                .setMessage(localizedMessage)
                                                .setCancelable(false)
                                                .setPositiveButton(android.R.string.ok) { _, _ ->
                                                    activity.binding.scanLoadingLayout.visibility =
                                                        View.GONE
                                                    activity.barcodeFragment.resumeScan()
                                                }
                                                .show()
                                        } else {
                                            showScanErrorMessage()
                                        }
                                        return super.error(ex, method)
                                    }
                                })
                        }
                    }

                    // This follows the same handling as the store-map error: the raw localized
                    // message, or the generic scan error when there is none.
                    override fun error(ex: Exception?, method: ApiMethod<Fridge>): Boolean {
                        val localizedMessage = ex?.localizedMessage
                        if (localizedMessage != null) {
                            val activity = this@ScanActivity
                            Log.d("ScanActivity", localizedMessage)
                            AlertDialog.Builder(activity)
                                .setMessage(localizedMessage)
                                .setCancelable(false)
                                .setPositiveButton(android.R.string.ok) { _, _ ->
                                    activity.binding.scanLoadingLayout.visibility = View.GONE
                                    activity.barcodeFragment.resumeScan()
                                }
                                .show()
                        } else {
                            showScanErrorMessage()
                        }
                        // Whatever the base result class returns for this failure is passed on
                        // unchanged.
                        return super.error(ex, method)
                    }
                })
        } else if (info.isThing()) {
            // Thing codes use the same thing-data request as sensor codes, with the flag from
            // info.isSensor(), and then open DetailsActivity in the same way.
            SyosAPI.getThingData(info.namespaceId, info.instanceId, info.isSensor())
                .execute(object : PartialAsyncResult<ThingData>() {
                    override fun success(result: ThingData, method: ApiMethod<ThingData>) {
                        System.out.println("NAMESPACE ID " + info.namespaceId + " " + info.instanceId)
                        val thingId = result.thingId
                        binding.scanLoadingLayout.visibility = View.GONE
                        val activity = this@ScanActivity
                        val intent = Intent(this@ScanActivity, DetailsActivity::class.java)
                        intent.putExtra("com.weltabex.easytemp.THING_ID", thingId)
                        intent.putExtra("com.weltabex.easytemp.THING_DATA", result)
                        activity.startActivity(intent)
                    }

                    // Uses the same message choice as the sensor branch: no-internet text for a
                    // NoConnectionException, and the generic scan error otherwise.
                    override fun error(ex: Exception?, method: ApiMethod<ThingData>): Boolean {
                        AlertDialog.Builder(this@ScanActivity)
                            .setMessage(
                                if (ex is NoConnectionException) {
                                    R.string.no_internet_connection_error_text
                                } else {
                                    R.string.scan_sensor_error
                                }
                            )
                            .setCancelable(false)
                            .setPositiveButton(android.R.string.ok) { _, _ ->
                                binding.scanLoadingLayout.visibility = View.GONE
                                barcodeFragment.resumeScan()
                            }
                            .show()
                        return super.error(ex, method)
                    }
                })
        }
    }


    /**
     * Builds one row per fridge thing from the beaconState and scanDescription that checkScanCode
     * copied onto it. The caller must fill those fields first, or rows show default icons and
     * empty text.
     */
    fun showSensorsDialog(fridge: Fridge) {
        // This local binding shadows the activity's field, so inside this method binding means the
        // dialog layout. The activity overlay has already been hidden by the caller.
        val binding = DialogScanFridgeBinding.inflate(layoutInflater)
        val context = this
        val dialog = AlertDialog.Builder(context)
            .setView(binding.root)
            .setCancelable(false)
            .create()

        // Closing goes through dismiss, so the dismiss listener resumes scanning.
        binding.closeImageView.setSafeOnClickListener {
            dialog.dismiss()
        }

        for (thing in fridge.things) {
            val sensorLayout = SensorLayout(context)

            // States without their own icon, including ALARM_DISABLED and OFFLINE, fall to the
            // offline circle.
            val imageRes = when (thing.beaconState) {
                BeaconState.OPEN_DOOR -> R.drawable.alert_circle_open_door
                BeaconState.CRITICAL_TEMPERATURE -> R.drawable.alert_circle_critical_temperature
                BeaconState.HIGH_TEMPERATURE -> R.drawable.alert_circle_high_temperature
                BeaconState.NO_ALARMS -> R.drawable.circle_no_alarm
                BeaconState.DEFROST -> R.drawable.alert_circle_maintenance
                BeaconState.TURNED_OFF -> R.drawable.circle_turned_off
                BeaconState.RISK -> R.drawable.circle_product_loss_risk
                else -> R.drawable.circle_offline
            }

            val sensorStatusView = sensorLayout.findViewById<ImageView>(R.id.sensorStatusImageView)
            sensorStatusView.setImageResource(imageRes)

            val sensorItemTextView = sensorLayout.findViewById<TextView>(R.id.sensorItemTextView)
            sensorItemTextView.text = thing.scanDescription

            // Tapping a row dismisses the dialog, which briefly resumes scanning through the
            // dismiss listener. Opening DetailsActivity then triggers onPause, which pauses
            // scanning again.
            sensorLayout.setSafeOnClickListener {
                dialog.dismiss()
                val intent = Intent(this, DetailsActivity::class.java)
                intent.putExtra("com.weltabex.easytemp.THING_ID", thing.thingId)
                intent.putExtra("com.weltabex.easytemp.ALARM_TYPE", thing.beaconState)
                intent.putExtra("com.weltabex.easytemp.ALARM_TYPE_STRING", thing.alarmType)
                (this).startActivity(intent)
            }
            binding.sensorsLinearLayout.addView(sensorLayout)

        }

        // Set once for the dialog, so every way of closing it (close icon or row tap) restarts
        // scanning.
        dialog.setOnDismissListener {
            barcodeFragment.resumeScan()
        }
        dialog.show()
    }

    /**
     * Shared error dialog with the generic scan message by default. OK hides the loading overlay
     * and resumes scanning, the same reset used by the inline error dialogs.
     */
    private fun showScanErrorMessage(message: Int = R.string.scan_sensor_error) {
        val activity = this
        AlertDialog.Builder(this)
            .setMessage(message)
            .setCancelable(false)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                activity.binding.scanLoadingLayout.visibility = View.GONE
                activity.barcodeFragment.resumeScan()
            }
            .show()
    }
}
