package com.weltabex.easytemp.activities.details

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.material.datepicker.MaterialDatePicker
import com.weltabex.easytemp.activities.ChIntConnectionActivity
import com.weltabex.easytemp.activities.MapViewModel
import com.weltabex.easytemp.databinding.ActivityDetailsBinding
import com.weltabex.easytemp.recycler_view.AlarmsDetailRecyclerAdapter
import com.weltabex.easytemp.recycler_view.DetailsDoorsRecyclerAdapter
import com.weltabex.easytemp.recycler_view.OccurrencesRecyclerAdapter
import com.weltabex.easytemp.recycler_view.OpenDoorRecyclerAdapter
import com.zaldaro.syossdk.AlarmDisableManagerDelegate
import com.zaldaro.syossdk.AlarmManagerDelegate
import com.zaldaro.syossdk.DeviceManagerDelegate
import com.zaldaro.syossdk.MainDataManagerDelegate
import com.zaldaro.syossdk.objects.Alarm
import com.zaldaro.syossdk.objects.BeaconState
import com.zaldaro.syossdk.objects.StoreMap
import com.zaldaro.syossdk.objects.ThingData

class DetailsActivity : ChIntConnectionActivity(), DeviceManagerDelegate, AlarmManagerDelegate,
    MainDataManagerDelegate, OnMapReadyCallback, AlarmDisableManagerDelegate {

    companion object {
        private const val PERMISSION_REQUEST_CAMERA = 9001
    }

    lateinit var mMap: GoogleMap
    private val mapViewModel: MapViewModel by viewModels()
    private var isMapInitialized = false
    private var isMapDataLoading = false

    private lateinit var binding: ActivityDetailsBinding
    private lateinit var viewModel: DetailsViewModel
    private lateinit var occurrencesAdapter: OccurrencesRecyclerAdapter
    private lateinit var doorsAdapter: DetailsDoorsRecyclerAdapter
    private lateinit var alarmsDetailAdapter: AlarmsDetailRecyclerAdapter
    private lateinit var openDoorAlarmsAdapter: OpenDoorRecyclerAdapter
    private lateinit var dateRangePicker: MaterialDatePicker<androidx.core.util.Pair<Long, Long>>
    private lateinit var graphFilterButtonsArrayList: ArrayList<TextView>
    private val alarmsDetail = ArrayList<Alarm>()
    private val doors = ArrayList<StoreMap.SMThing>()
    private var thingDataMap: ThingData? = null

    private var isInitializing: Boolean = false

    private var storeInfo: StoreMap? = null
    private var alarmId = 0
    private var thingId = 0
    private var pushStoreId = 0
    private var isBlockedScrollView = true
    private var graphThingsIds = ArrayList<Int>()
    private var thingData: ThingData? = null
    private var alarmType: BeaconState? = null
    private var alarmTypeString: String? = null
    private var isDoor: Boolean = false
    private var deviceId: Int = 0
    private var alarmDisabledType: Int = 0
    private var appSolveAlarmFlow = false

    private val backPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            // The callback is always enabled, so it replaces the default back action. If the
            // layout has the close button, back goes through that button's click handler, so both
            // exits behave the same.
            if (binding.closeChartActivity != null) {
                binding.closeChartActivity?.performClick()
            } else {
                finish()
            }
        }
    }

    // Reloads the screen data after a launched activity reports success
    private val startForResult: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                // Both alarm type fields are cleared before the reload, so it starts without the
                // type that was set earlier.
                alarmType = null
                alarmTypeString = null

                setupActivityData()
            }
        }

    /**
     * Reacts only to intents that carry an alarm id extra; any other new intent leaves the current
     * screen state and data untouched. The extra keys use two different prefixes and must match
     * the sender's keys exactly.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        if (intent.hasExtra("com.weltabex.easytemp.ALARM_ID")) {
            // A mention push does not refer to an alarm
            if (intent.getStringExtra("com.weltabex.syoseasy.PUSH_TYPE") == "ticket_mention") {
                alarmId = 0
            } else {
                alarmId = intent.getIntExtra("com.weltabex.easytemp.ALARM_ID", 0)
            }
            // A missing thing or store id extra falls back to 0, as the alarm id does.
            thingId = intent.getIntExtra("com.weltabex.easytemp.THING_ID", 0)
            pushStoreId = intent.getIntExtra("com.weltabex.syoseasy.PUSH_STORE_ID", 0)
            // The loading overlay is shown before the reload starts. The binding field is
            // nullable, so the safe call skips it when this layout has no such view.
            binding.detailLoadingLayout?.visibility = View.VISIBLE
            setupActivityData()
        }
    }
}
