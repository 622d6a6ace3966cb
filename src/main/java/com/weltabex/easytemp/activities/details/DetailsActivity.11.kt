package com.weltabex.easytemp.activities.details

import android.content.Context
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.formatter.ValueFormatter
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.weltabex.easytemp.R
import com.weltabex.easytemp.activities.ChIntConnectionActivity
import com.weltabex.easytemp.databinding.ActivityDetailsBinding
import com.weltabex.easytemp.utils.SnoozeAlarmDataObject
import com.zaldaro.syossdk.AlarmDisableManagerDelegate
import com.zaldaro.syossdk.AlarmManagerDelegate
import com.zaldaro.syossdk.DeviceManagerDelegate
import com.zaldaro.syossdk.MainDataManager
import com.zaldaro.syossdk.MainDataManagerDelegate
import com.zaldaro.syossdk.objects.AlarmDisableReason
import com.zaldaro.syossdk.objects.BeaconState
import com.zaldaro.syossdk.objects.MentionUser
import com.zaldaro.syossdk.objects.Occurrence
import com.zaldaro.syossdk.objects.OpenDoorAlarm
import com.zaldaro.syossdk.objects.StoreData
import com.zaldaro.syossdk.objects.StoreEquipmentData
import com.zaldaro.syossdk.objects.StoreMap
import com.zaldaro.syossdk.objects.TemperatureHistory
import com.zaldaro.syossdk.objects.ThingData
import com.zaldaro.syossdk.objects.ThingTemperatureHistory
import com.zaldaro.syossdk.objects.TicketReason
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.launch

class DetailsActivity : ChIntConnectionActivity(),
    DeviceManagerDelegate,
    AlarmManagerDelegate,
    MainDataManagerDelegate,
    OnMapReadyCallback,
    AlarmDisableManagerDelegate {

    companion object

    lateinit var binding: ActivityDetailsBinding

    lateinit var mMap: GoogleMap
    private var isMapInitialized = false

    private var alarmType: BeaconState? = null
    private var alarmTypeString: String? = null

    private var thingData: ThingData? = null

    private class DateValueFormatter(val temperatureData: List<TemperatureHistory>): ValueFormatter() {
        override fun getAxisLabel(value: Float, axis: AxisBase?): String {
            // The chart passes the x index as a float. Any index at or past the end of the history
            // gets no label. Below that, the index is truncated, so 2.7 reads entry 2.
            if (value >= temperatureData.size) {
                return ""
            }
            val time = temperatureData[value.toInt()].time.timestamp
            val date = Date(time)

            // This gives a two-line label, day/month above hour:minute, in the device's default
            // locale and time zone.
            return SimpleDateFormat("dd/MM\nHH:mm", Locale.getDefault()).format(date)
        }
    }

    private class TemperatureAxisValueFormatter(val diff: Double): ValueFormatter() {
        override fun getAxisLabel(value: Float, axis: AxisBase?): String {
            // Both values are truncated before subtracting, so 25.9 with a diff of 2.7 labels "23"
            // (25 - 2).
            return (value.toInt() - diff.toInt()).toString()
        }
    }

    override fun onMainDataError(error: Exception?) {
        // The progress indicator is hidden even when no message is shown.
        binding.doorsProgress?.visibility = View.GONE

        // The dialog is shown only when the error has a message. Otherwise the error passes
        // silently.
        if(error?.localizedMessage != null){
            AlertDialog.Builder(this)
                .setMessage(error.localizedMessage)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok) { _, _ -> }
                .show()
        }
    }

    override fun onGetFavoriteStatus(status: Boolean?) {
        // A null status is shown as not favorite.
        binding.favoriteImageButton?.isSelected = status ?: false
        binding.favoriteStatusLoading?.visibility = View.GONE
    }

    override fun onSetFavoriteStatus() {
        // commit() writes the flag synchronously, before the UI changes below.
        with (getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE).edit()) {
            putBoolean("update_favorite", true)
            commit()
        }

        binding.favoriteImageButton?.let {
            // The button flips its current state rather than reading a new status, so it stays in
            // step only if each set call toggles the favorite.
            it.isSelected = !it.isSelected
        }
        binding.favoriteStatusLoading?.visibility = View.GONE

        val animation: Animation = AnimationUtils.loadAnimation(this, R.anim.bounce)
        binding.favoriteImageButton?.startAnimation(animation)
    }

    override fun onGetStoreData(store: StoreData) {
        if(store.typeSettings?.isDynamicPosition == true) {
            // The map is requested only once, even if store data arrives again. Later calls only
            // switch the map layout's visibility.
            if (!isMapInitialized) {
                isMapInitialized = true
                val mapFragment = supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment?
                mapFragment?.getMapAsync(this)
            }

            binding.mapLayout?.visibility = View.VISIBLE
        } else {
            binding.mapLayout?.visibility = View.GONE
        }
    }

    private fun setMediaTemperature(temperatureList: List<Float>) {
        val average = temperatureList.average()

        // The average of an empty list is NaN, so no readings lands here. For an offline sensor
        // with the day filter, the info text is shown and the previous temperature text is left
        // unchanged.
        if(average.isNaN()) {
            if (alarmType == BeaconState.OFFLINE &&
                (binding.graphFilterDay.isSelected)
            ) {
                binding.mediaTempInfoText?.text = getString(R.string.average_info_sensor_offline)
                binding.mediaTempInfoText?.visibility = View.VISIBLE
            } else {
                binding.mediaTempCelsiusText?.visibility = View.GONE
                binding.mediaTemperature?.text = "N/A"
                binding.mediaTempInfoText?.visibility = View.GONE
            }
        } else {
            binding.mediaTempCelsiusText?.visibility = View.VISIBLE
            // Locale.ENGLISH keeps the decimal point as '.', so 21.456 shows as "21.46".
            binding.mediaTemperature?.text = String.format(Locale.ENGLISH, "%.2f", average)
            binding.mediaTempInfoText?.visibility = View.GONE
        }
    }

    override fun onGetMediaTemp(mediaTemp: Map<String, Double>) {
        if(thingData == null){
            binding.mediaTempCelsiusText?.visibility = View.GONE
            binding.mediaTemperature?.text = "N/A"
            return
        }

        // Averages are keyed by the thing id as a string. A null id looks up the key "null".
        val thingTemperatureAverage: Double? = mediaTemp["${thingData?.thingId}"]

        binding.mediaTempCelsiusText?.visibility = if(thingTemperatureAverage != null) View.VISIBLE else View.GONE
        binding.mediaTemperature?.text = thingTemperatureAverage?.toString() ?: "N/A"
    }

    override fun onGetAlarmDisableReasons(reasons: Array<AlarmDisableReason>?) {
    }

    fun onSetAlarmsEnabled(result: Boolean) {
        if(result){
            binding.detailLoadingLayout?.visibility = View.VISIBLE
            // Both alarm fields are cleared before reloading, so setupActivityData starts without
            // the previous alarm state.
            alarmType = null
            alarmTypeString = null
            setupActivityData()
            SnoozeAlarmDataObject.isDisableStatusChanged = true
        } else {
            AlertDialog.Builder(this)
                .setMessage("Unknown error!")
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok) { _, _ -> }
                .show()
        }
    }

    override fun onAlarmSetStatusResult(result: Boolean?) {
    }

    override fun onAlarmTypeLoad(type: String?, alarmType: String?) {
    }

    override fun onAlarmGet(alarm: String?) {
    }

    override fun onAlarmDisableManagerError(error: Exception?) {
        if(error?.localizedMessage != null){
            AlertDialog.Builder(this)
                .setMessage(error.localizedMessage)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok) { _, _ -> }
                .show()
        }
    }

    override fun onMapReady(googleMap: GoogleMap) {
        mMap = googleMap

        mMap.uiSettings.isZoomControlsEnabled = true

        lifecycleScope.launch {
            // The collector runs only while the activity is at least STARTED. It is cancelled on
            // stop and started again on each return to STARTED.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                onMapReadyCollector(mMap)
            }
        }
    }

    override fun onGetTicketReasons(reasonsObject: String?) {
    }

    override fun onGetTicketReasons(ticketReasons: Array<TicketReason>?) {
    }

    override fun onGetMentionUsers(mentionUsers: Array<MentionUser>?) {
    }

    override fun onGetNewNotificationsCount(newCount: Int) {
    }

    override fun onGetStoreMap(storeMap: StoreMap?) {
    }

    override fun onStoreMapLoad(storeMapObject: String?) {
    }

    override fun onStoreMapLoadError(error: Exception?) {
    }

    override fun onOccurrencesDetailedLoad(result: Array<Occurrence>?) {
    }

    override fun onOpenDoorAlarmLoad(result: Array<OpenDoorAlarm>?) {
    }

    override fun onTemperatureHistoryLoad(temperatureHistories: Array<TemperatureHistory>?) {
    }

    override fun onTemperatureHistoryLoad(tth: Array<ThingTemperatureHistory>?) {
    }

    override fun onThingGet(thingObject: String?) {
    }

    override fun onAlarmsListLoad(alarmsList: MainDataManager.AlarmData?) {
    }

    override fun onGetEquipmentsHealthData(data: Array<StoreEquipmentData>?, alarmType: String?) {
    }

    override fun onGetAlarmsCount(alarmsCount: Map<String, Int>?) {
    }

    override fun onGetAlarmsCountAndHealthData(data: Array<StoreEquipmentData>, alarmType: String) {
    }

}
