/*
 * Shows one sensor (thing): temperatures, humidity, status colour and text, linked doors, a chart
 * of temperature and door openings for a chosen period, the store's alarms and, for
 * dynamic-position stores, a map of the equipment path. It resolves the thing from intent extras,
 * then advances through SDK delegate callbacks: setupActivityData requests the thing,
 * onThingDataLoad or setupDeviceView fill the views and request store data, onMapDataLoad adds
 * alarm type, doors and alarms, and loadTemperatureGraph leads to onThingTemperatureHistoryLoad
 * and addDataToChart. These callbacks rewrite shared fields (thingId, alarmId, alarmType, lateinit
 * thingData), so several check thingData first.
 */
package com.weltabex.easytemp.activities.details

import android.Manifest
import android.app.Activity
import android.app.AlarmManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.TextView
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.util.Pair
import androidx.core.view.isVisible
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.LimitLine
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.data.CombinedData
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.ValueFormatter
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.material.datepicker.CalendarConstraints
import com.google.android.material.datepicker.DateValidatorPointBackward
import com.google.android.material.datepicker.MaterialDatePicker
import com.weltabex.easytemp.R
import com.weltabex.easytemp.activities.AlarmInfoActivity
import com.weltabex.easytemp.activities.ChIntConnectionActivity
import com.weltabex.easytemp.activities.ConfigActivity
import com.weltabex.easytemp.activities.EquipmentListActivity
import com.weltabex.easytemp.activities.HistoryLoadingActivity
import com.weltabex.easytemp.activities.MainActivity
import com.weltabex.easytemp.activities.MapViewModel
import com.weltabex.easytemp.activities.ScanActivity
import com.weltabex.easytemp.activities.SetSnoozeAlarmsActivity
import com.weltabex.easytemp.activities.StoreMapActivity
import com.weltabex.easytemp.database.ChartDatabase
import com.weltabex.easytemp.databinding.ActivityDetailsBinding
import com.weltabex.easytemp.databinding.DialogSetSnoozeAlarmsConfirmBinding
import com.weltabex.easytemp.databinding.DialogTicketFixedLayoutBinding
import com.weltabex.easytemp.objects.StoreMapBeaconState
import com.weltabex.easytemp.recycler_view.AlarmsDetailRecyclerAdapter
import com.weltabex.easytemp.recycler_view.DetailsDoorsRecyclerAdapter
import com.weltabex.easytemp.recycler_view.OccurrencesRecyclerAdapter
import com.weltabex.easytemp.recycler_view.OpenDoorRecyclerAdapter
import com.weltabex.easytemp.utils.AppUtils
import com.weltabex.easytemp.utils.SnoozeAlarmDataObject
import com.weltabex.easytemp.utils.TicketResolveManager
import com.weltabex.easytemp.utils.setSafeOnClickListener
import com.zaldaro.syossdk.AlarmDisableManager
import com.zaldaro.syossdk.AlarmDisableManagerDelegate
import com.zaldaro.syossdk.AlarmManagerDelegate
import com.zaldaro.syossdk.AuthManager
import com.zaldaro.syossdk.DeviceManager
import com.zaldaro.syossdk.DeviceManagerDelegate
import com.zaldaro.syossdk.MainDataManager
import com.zaldaro.syossdk.MainDataManagerDelegate
import com.zaldaro.syossdk.Permission
import com.zaldaro.syossdk.objects.Alarm
import com.zaldaro.syossdk.objects.AlarmDisableReason
import com.zaldaro.syossdk.objects.BeaconState
import com.zaldaro.syossdk.objects.DefrostWeeklyStats
import com.zaldaro.syossdk.objects.MentionUser
import com.zaldaro.syossdk.objects.Occurrence
import com.zaldaro.syossdk.objects.OpenDoorAlarm
import com.zaldaro.syossdk.objects.StoreData
import com.zaldaro.syossdk.objects.StoreEquipmentData
import com.zaldaro.syossdk.objects.StoreMap
import com.zaldaro.syossdk.objects.StoreMap.SMThing
import com.zaldaro.syossdk.objects.TemperatureHistory
import com.zaldaro.syossdk.objects.ThingData
import com.zaldaro.syossdk.objects.ThingTemperatureHistory
import com.zaldaro.syossdk.objects.TicketReason
import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.Timer
import kotlin.concurrent.schedule
import kotlin.math.min
import kotlin.math.roundToInt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * The push extras use the com.weltabex.syoseasy prefix, unlike the sensors extra below.
 */
const val EXTRA_PUSH_STORE_ID = "com.weltabex.syoseasy.PUSH_STORE_ID"
/**
 * Push types this activity reacts to are "ticket_mention", which keeps alarmId at 0 and loads only
 * the sensor, and "open_door_alarm", which stops onMapDataLoad from opening the alarm screen.
 */
const val EXTRA_PUSH_TYPE = "com.weltabex.syoseasy.PUSH_TYPE"

/**
 * When true, setupDeviceView hides the defrost block, as it also does for the open-door state and
 * for motion devices.
 */
const val EXTRA_SENSORS_IS_DOOR = "com.weltabex.easytemp.SENSORS_IS_DOOR"

private const val TAG = "DetailsActivity"

/**
 * Acts as delegate for four SDK managers and the map; the registrations are added in onStart and
 * removed in onStop, and onCreate adds three of them early as well.
 */
class DetailsActivity : ChIntConnectionActivity(), DeviceManagerDelegate, AlarmManagerDelegate, MainDataManagerDelegate, OnMapReadyCallback, AlarmDisableManagerDelegate {
    companion object {
        private const val PERMISSION_REQUEST_CAMERA = 9001

        private const val CAMERA_PERMISSION_REQUEST_CODE = 9001
    }

    /**
     * Assigned only in onMapReady, which is also where coordinate collection starts, so
     * CoordinatesCollector never reads it before it is set.
     */
    lateinit var mMap: GoogleMap
    /**
     * Activity-scoped; its callbacks follow onStart/onStop and its coordinates flow feeds the map
     * once onMapReady runs.
     */
    val mapViewModel: MapViewModel by viewModels()
    /**
     * Ensures getMapAsync is requested at most once even when store data arrives several times.
     */
    private var isMapInitialized = false
    private var isMapDataLoading = false

    lateinit var binding: ActivityDetailsBinding
    /**
     * Created in onCreate through ViewModelProvider, so it outlives activity recreation (such as
     * the forced orientation changes) and keeps the chart cache, filter index, date range and
     * scroll offset.
     */
    private lateinit var viewModel: DetailsViewModel
    private lateinit var occurrencesAdapter: OccurrencesRecyclerAdapter
    // Doors recycler view adapter
    private var doorsAdapter: DetailsDoorsRecyclerAdapter? = null
    /**
     * Created in onMapDataLoad; until then onStoreAlarmsGet returns without touching the list.
     */
    private lateinit var alarmsDetailAdapter: AlarmsDetailRecyclerAdapter
    private lateinit var openDoorAlarmsAdapter: OpenDoorRecyclerAdapter
    private lateinit var dateRangePicker: MaterialDatePicker<androidx.core.util.Pair<Long, Long>>
    private lateinit var graphFilterButtonsArrayList: ArrayList<TextView>
    /**
     * Backing list handed to alarmsDetailAdapter; onStoreAlarmsGet clears and refills it in place
     * so the adapter keeps the same reference.
     */
    private val alarmsDetail = ArrayList<Alarm>()
    /**
     * Backing list handed to doorsAdapter; onMapDataLoad clears and refills it on every store map
     * load.
     */
    private val doors = ArrayList<StoreMap.SMThing>()
    /**
     * Enabled in onCreate and disabled in onDestroy, so it runs for the activity's whole lifetime.
     */
    private lateinit var orientationEventListener: DetailsOrientationListener
    /**
     * ThingData passed in the intent; getAlarmType reads only its store id.
     */
    private var thingDataMap: ThingData? = null

    private var isInitializing: Boolean = false

    private var storeInfo: StoreMap? = null
    /**
     * 0 means no alarm, and getAlarm returns at once while it is 0. It is written from the intent,
     * from the store map device and indirectly through parseAlarmType.
     */
    private var alarmId = 0
    /**
     * 0 means the thing is not known yet; setupActivityData then falls back to pushStoreId or the
     * intent's ThingData or namespace/instance ids.
     */
    private var thingId = 0
    /**
     * -1 marks a push that only names an alarm: the alarm is fetched and onGetAlarm supplies the
     * thing. Any other non-zero value lets onMapDataLoad open AlarmInfoActivity once, after which
     * it is reset to 0.
     */
    private var pushStoreId = 0
    private var isBlockedScrollView = true
    private var graphThingsIds = ArrayList<Int>()
    // Current ThingData instance
    private lateinit var thingData: ThingData
    /**
     * Null means the state is not known yet; onMapDataLoad then derives it with parseAlarmType,
     * and onThingDataLoad uses null to take the path that does not call setupDeviceView.
     */
    private var alarmType: BeaconState? = null
    /**
     * Raw server alarm type such as "break" or "open_door"; when set it chooses the status text
     * and bottom hint ahead of the text in alarmType's state map.
     */
    private var alarmTypeString: String? = null
    /**
     * Read once from EXTRA_SENSORS_IS_DOOR in onCreate.
     */
    private var isDoor: Boolean = false
    // Current ThingData device ID
    private var deviceId: Int = 0
    /**
     * A string resource id from the intent; when non-zero it replaces the default text of the
     * alarms-disabled status.
     */
    private var alarmDisabledType: Int = 0
    /**
     * Copied from the store map's isAppSolveAlarmFlow; it picks the alarm adapter mode, how
     * onGetAlarm lays out the hint and whether onMapDataLoad opens the alarm screen.
     */
    private var appSolveAlarmFlow = false

    /**
     * While the layout has a close-chart button, back clicks it (forcing portrait) instead of
     * finishing, so in that layout back never finishes the activity; layouts without the button
     * finish directly. Up navigation goes through here too.
     */
    private val backPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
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
                // With the alarm state cleared, onThingDataLoad skips setupDeviceView and
                // onMapDataLoad derives the type again from fresh store data.
                alarmType = null
                alarmTypeString = null

                setupActivityData()
            }
        }

    /**
     * Intents without an alarm id are ignored entirely and the previous intent stays current.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        if (intent.hasExtra("com.weltabex.easytemp.ALARM_ID")) {
            // The reload and the alarm handling read the push type and extras of this intent.
            setIntent(intent)
            // A mention push does not refer to an alarm
            if (intent.getStringExtra("com.weltabex.syoseasy.PUSH_TYPE") == "ticket_mention") {
                alarmId = 0
            } else {
                alarmId = intent.getIntExtra("com.weltabex.easytemp.ALARM_ID", 0)
            }
            thingId = intent.getIntExtra("com.weltabex.easytemp.THING_ID", 0)
            pushStoreId = intent.getIntExtra("com.weltabex.syoseasy.PUSH_STORE_ID", 0)
            // The loading overlay covers the old values until the reloaded thing is shown.
            binding.detailLoadingLayout?.visibility = View.VISIBLE
            setupActivityData()
        }
    }

    /**
     * Order matters here: the view model exists before the scroll listener and graph setup use it,
     * intent fields are read before setupActivityData, and setupGraphViews runs before data
     * loading reaches the filter buttons.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityDetailsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        onBackPressedDispatcher.addCallback(this, backPressedCallback)

        // Initialize ViewModel
        val application = requireNotNull(this).application
        val dataSource = ChartDatabase.getInstance(application).chartDatabaseDao
        val viewModelFactory = DetailsViewModelFactory(dataSource)
        // The factory passes the chart DAO into the view model; loadTemperatureGraph reads cached
        // chart data through it and saveDataInDatabase writes it.
        viewModel = ViewModelProvider(this, viewModelFactory).get(DetailsViewModel::class.java)

        // Get push intent params
        pushStoreId = intent.getIntExtra("com.weltabex.syoseasy.PUSH_STORE_ID", 0)
        // Missing extras give 0, which the rest of the activity treats as "unknown thing" or "no
        // push".
        thingId = intent.getIntExtra("com.weltabex.easytemp.THING_ID", 0)
        val pushType = intent.getStringExtra("com.weltabex.syoseasy.PUSH_TYPE")
        Log.d("DetailsActivity", "onCreate: pushType = '$pushType'")

        // As in onNewIntent, alarmId stays 0 for mentions, so getAlarm does nothing and the alarm
        // info button takes the thing-id branch.
        if (pushType == "ticket_mention") {
            alarmId = 0
        } else {
            alarmId = intent.getIntExtra("com.weltabex.easytemp.ALARM_ID", 0)
        }
        Log.d("DetailsActivity", "onCreate: alarmId = $alarmId, thingId = $thingId")

        // Get alarm properties from ticket
        thingDataMap = intent.getSerializableExtra("com.weltabex.easytemp.THING_DATA") as? ThingData
        alarmType = intent.getSerializableExtra("com.weltabex.easytemp.ALARM_TYPE") as BeaconState?
        alarmTypeString = intent.getStringExtra("com.weltabex.easytemp.ALARM_TYPE_STRING")
        // 0 keeps the standard alarms-disabled status text in setupDeviceView.
        alarmDisabledType = intent.getIntExtra("com.weltabex.easytemp.ALARM_DISABLED_TYPE", 0)
        isDoor = intent.getBooleanExtra("com.weltabex.easytemp.SENSORS_IS_DOOR", false)

        binding.extendButton?.setSafeOnClickListener {
            // Locks to landscape (either side, by sensor); closeChartActivity locks portrait, and
            // DetailsOrientationListener lifts that lock once the device is turned.
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        }
        binding.closeChartActivity?.setSafeOnClickListener {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        orientationEventListener = DetailsOrientationListener(this)
        // Listens to the orientation sensor until onDestroy disables it.
        orientationEventListener.enable()

        // Stores every scroll offset in the view model so onResume and setupDeviceView can restore
        // it after recreation or a reload.
        binding.scrollView?.viewTreeObserver?.addOnScrollChangedListener {
            viewModel.scrollY = binding.scrollView?.scrollY
        }

        // View alarm info button
        binding.alarmViewButton?.setSafeOnClickListener {
            // Set current activity intent for ticket handle manager
            TicketResolveManager.detailsIntent = intent

            // Start AlarmInfo activity
            val viewAlarmIntent = Intent(this, AlarmInfoActivity::class.java).apply {
                // With no alarm id, AlarmInfoActivity receives ALARM_ID 0 plus this thing's id;
                // TicketResolveManager.detailsIntent, set above, is what later makes onResume show
                // the resolved dialog.
                if (alarmId != 0) {
                    putExtra("com.weltabex.easytemp.ALARM_ID", alarmId)
                } else {
                    putExtra("com.weltabex.easytemp.ALARM_ID", 0)
                    putExtra("com.weltabex.easytemp.THING_ID", thingId)
                }
            }
            startActivity(viewAlarmIntent)
        }

        // The title's selected state is the expand flag: it toggles both defrost cards and the
        // arrow icon together.
        binding.defrostingTitle?.setOnClickListener {
            it.isSelected = !it.isSelected

            val visibility = if (it.isSelected) View.VISIBLE else View.GONE
            binding.dailyCountCardView?.visibility = visibility
            binding.averageDurationCardView?.visibility = visibility
            binding.defrostExpandImage?.setImageResource(if (it.isSelected) R.drawable.ic_expand_less else R.drawable.ic_expand_more)

            if (it.isSelected) {
                // Each expansion starts a non-daemon Timer that fires once after 100 ms; the
                // scroll itself must run on the UI thread, hence runOnUiThread.
                val timer = Timer("SettingUp", false)
                // Scroll once the expanded cards have been laid out
                timer.schedule(100) {
                    runOnUiThread { binding.scrollView?.fullScroll(View.FOCUS_DOWN) }
                }
            }
        }

        // Users without the gross history report permission never see the datalogger export
        // section.
        if (AuthManager.getInstance().currentUser.getPermission(Permission.FeatureGrossHistoryReport)) {
            binding.dataloggerLayout?.visibility = View.VISIBLE

            binding.dataloggerTitle?.setSafeOnClickListener {
                // thingData is only set once thing data has loaded; a tap before that just shows a
                // toast.
                if (!::thingData.isInitialized) {
                    Toast.makeText(this, "No data for device", Toast.LENGTH_SHORT).show()
                } else {
                    // From Android 12 (API 31) the export first requires the exact-alarm
                    // permission; without it a dialog offers the system screen to grant it, and
                    // the export is not started.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        val alarmManager = ContextCompat.getSystemService(this, AlarmManager::class.java)!!
                        if (alarmManager.canScheduleExactAlarms()) {
                            val exportIntent = Intent(this, HistoryLoadingActivity::class.java)
                            exportIntent.putExtra("com.weltabex.syoseasy.BEACON_NAMESPACE_ID", thingData.deviceNamespaceId)
                            exportIntent.putExtra("com.weltabex.syoseasy.BEACON_INSTANCE_ID", thingData.deviceInstanceId)
                            exportIntent.putExtra("com.weltabex.syoseasy.IS_FROM_DEVICE_PAGE", true)
                            startActivity(exportIntent)
                        } else {
                            AlertDialog.Builder(this)
                                .setTitle(R.string.app_name)
                                .setMessage(R.string.schedule_exact_alarm_permission_required)
                                .setPositiveButton(R.string.permit) { _, _ ->
                                    startActivity(Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM))
                                }
                                .setNegativeButton(R.string.cancel_text) { _, _ -> }
                                .show()
                        }
                    } else {
                        val exportIntent = Intent(this, HistoryLoadingActivity::class.java)
                        exportIntent.putExtra("com.weltabex.syoseasy.BEACON_NAMESPACE_ID", thingData.deviceNamespaceId)
                        exportIntent.putExtra("com.weltabex.syoseasy.BEACON_INSTANCE_ID", thingData.deviceInstanceId)
                        exportIntent.putExtra("com.weltabex.syoseasy.IS_FROM_DEVICE_PAGE", true)
                        startActivity(exportIntent)
                    }
                }
            }
        } else {
            binding.dataloggerLayout?.visibility = View.GONE
        }

        // Same expand-and-scroll pattern as the defrost title, for the store alarms list.
        binding.showAlarmsButton?.setOnClickListener {
            it.isSelected = !it.isSelected

            val visibility = if (it.isSelected) View.VISIBLE else View.GONE
            binding.alarmsListContainer?.visibility = visibility
            binding.alarmsListExpandImage?.setImageResource(if (it.isSelected) R.drawable.ic_expand_less else R.drawable.ic_expand_more)

            if (it.isSelected) {
                val timer = Timer("SettingUp", false)
                // Scroll once the expanded list has been laid out
                timer.schedule(100) {
                    runOnUiThread { binding.scrollView?.fullScroll(View.FOCUS_DOWN) }
                }
            }
        }

        // Add manager callbacks
        DeviceManager.getInstance().addCallback(this)
        // Also added in onStart and removed in onStop; AlarmDisableManager is registered only in
        // onStart.
        com.zaldaro.syossdk.AlarmManager.getInstance().addCallback(this)
        MainDataManager.getInstance().addCallback(this)

        isInitializing = true

        // Check that was opened from ticket activity
        if (alarmType == null && pushStoreId == 0) {
            // Opened from regular list
            // Get alarm type from 'alarms' list
            getAlarmType()
        }

        // setupGraphViews fills graphFilterButtonsArrayList and creates dateRangePicker, both read
        // once data loading starts, and setupActivityData can reach that loading synchronously.
        setupGraphViews()
        setupActivityData()

        // Setup bottom navigation bar button click listeners
        binding.bottomNavView?.setOnItemSelectedListener {
            when (it.itemId) {
                R.id.nav_home -> AppUtils.openActivityClear(this, MainActivity::class.java)
                // FLAG_ACTIVITY_CLEAR_TOP reuses an EquipmentListActivity already in the back
                // stack and removes the screens above it.
                R.id.nav_alarms -> {
                    val intent = Intent(this, EquipmentListActivity::class.java)
                    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                    // We need to open alarms tab on 'EquipmentListActivity'
                    intent.putExtra("com.weltabex.syoseasy.EQUIPMENT_ALARM_TYPE", 1)
                    startActivity(intent)
                }

                R.id.nav_qr_code_scan -> qrCodeButtonClick()
                R.id.nav_map -> AppUtils.openActivityClearTop(this, StoreMapActivity::class.java)
                R.id.nav_reports -> AppUtils.openActivityClearTop(this, ConfigActivity::class.java)
            }
            // Returning true accepts the selection; onResume makes the menu group non-checkable,
            // so no item stays highlighted on this screen.
            true
        }

        // Setup favorite button click listener
        binding.favoriteImageButton?.setSafeOnClickListener {
            // The spinner stays until onSetFavoriteStatus or onGetFavoriteStatus hides it.
            binding.favoriteStatusLoading?.visibility = View.VISIBLE
            // Sends the inverse of the button's selected state; the button itself flips only when
            // onSetFavoriteStatus confirms.
            DeviceManager.getInstance().setFavorite(thingId, !it.isSelected)
        }

        // Setup snooze button click listener
        if (AuthManager.getInstance().getCurrentUser().canDisableAlarms()) {
            // Users who cannot disable alarms never see the snooze button.
            binding.snoozeAlarmsButton?.visibility = View.VISIBLE
            binding.snoozeAlarmsButton?.setSafeOnClickListener { snoozeButton ->
                val dialogBinding = DialogSetSnoozeAlarmsConfirmBinding.inflate(layoutInflater)
                val dialogBuilder = AlertDialog.Builder(this).setView(dialogBinding.root).create()

                // A selected snooze button means alarms are currently disabled (set in
                // setupDeviceView), so the dialog asks to re-enable; otherwise it asks to snooze.
                dialogBinding.dssaMessageText.text = getString(if (snoozeButton.isSelected) R.string.dialog_enable_alarms_text else R.string.dialog_set_snooze_alarms_text)

                dialogBinding.dssaCancelButton.setSafeOnClickListener {
                    dialogBuilder.dismiss()
                }

                dialogBinding.dssaConfirmButton.setSafeOnClickListener {
                    dialogBuilder.dismiss()
                    // Re-enabling is requested directly and its result arrives in
                    // onSetAlarmsEnabled; snoozing opens SetSnoozeAlarmsActivity, which receives
                    // this activity's intent through SnoozeAlarmDataObject.
                    if (snoozeButton.isSelected) {
                        snoozeButton.isSelected = false
                        AlarmDisableManager.getInstance().setAlarmsEnabled(thingId, -1, "","")
                    } else {
                        SnoozeAlarmDataObject.detailsIntent = intent

                        val alarmIntent = Intent(this, SetSnoozeAlarmsActivity::class.java)
                        alarmIntent.putExtra("com.weltabex.easytemp.THING_ID", thingId)
                        startActivity(alarmIntent)
                    }
                }
                // Colour 0 is fully transparent, so the window paints nothing behind the dialog
                // layout.
                dialogBuilder.window?.setBackgroundDrawable(ColorDrawable(0))
                dialogBuilder.show()
            }
        } else {
            binding.snoozeAlarmsButton?.visibility = View.GONE
        }

        // Every help button shows the shared dim background plus its own card, and every close
        // button hides both.
        binding.statusHelpButton?.setSafeOnClickListener {
            binding.detailsHelperBackgroundLayout?.visibility = View.VISIBLE
            binding.deviceStatusHelperCard?.visibility = View.VISIBLE
        }
        binding.deviceStatusHelperCloseButton?.setSafeOnClickListener {
            binding.detailsHelperBackgroundLayout?.visibility = View.GONE
            binding.deviceStatusHelperCard?.visibility = View.GONE
        }
        binding.avgTempHelpButton?.setSafeOnClickListener {
            binding.detailsHelperBackgroundLayout?.visibility = View.VISIBLE

            // While chartProgress is visible the average is still loading; an OFFLINE sensor on
            // the day filter gets the offline text; every other case gets the general explanation.
            if (binding.chartProgress.visibility == View.VISIBLE) {
                binding.avgTempHelpDialogTitle?.text = getString(R.string.average_loading_dialog_title)
                binding.avgTempHelpDialogText?.text = getString(R.string.average_loading_dialog_text)
            } else if (alarmType == BeaconState.OFFLINE && binding.graphFilterDay.isSelected) {
                binding.avgTempHelpDialogTitle?.text = getString(R.string.average_loading_dialog_title)
                binding.avgTempHelpDialogText?.text = getString(R.string.average_offline_dialog_text)
            } else {
                binding.avgTempHelpDialogTitle?.text = getString(R.string.average_dialog_title)
                binding.avgTempHelpDialogText?.text = getString(R.string.average_dialog_text)
            }

            binding.avgTempHelperCard?.visibility = View.VISIBLE
        }
        binding.avgTempHelperCloseButton?.setSafeOnClickListener {
            binding.detailsHelperBackgroundLayout?.visibility = View.GONE
            binding.avgTempHelperCard?.visibility = View.GONE
        }

        binding.avg4hTempMainHelpButton?.setSafeOnClickListener {
            binding.detailsHelperBackgroundLayout?.visibility = View.VISIBLE
            binding.avg4hTempMainHelperCard?.visibility = View.VISIBLE
        }
        binding.avg4hTempMainHelperCloseButton?.setSafeOnClickListener {
            binding.detailsHelperBackgroundLayout?.visibility = View.GONE
            binding.avg4hTempMainHelperCard?.visibility = View.GONE
        }
        binding.avg4hTempHelpButton?.setSafeOnClickListener {
            binding.detailsHelperBackgroundLayout?.visibility = View.VISIBLE
            binding.avg4hTempHelperCard?.visibility = View.VISIBLE
        }
        binding.avg4hTempHelperCloseButton?.setSafeOnClickListener {
            binding.detailsHelperBackgroundLayout?.visibility = View.GONE
            binding.avg4hTempHelperCard?.visibility = View.GONE
        }
    }

    /**
     * Requests camera permission when missing; ScanActivity opens only when the permission is
     * already granted at the time of the tap.
     */
    private fun qrCodeButtonClick() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA), CAMERA_PERMISSION_REQUEST_CODE)
        } else {
            val intent = Intent(this, ScanActivity::class.java)
            startActivity(intent)
        }
    }

    /**
     * Adds the manager callbacks, the map view model callbacks and AlarmDisableManager on every
     * start; onStop removes the same set.
     */
    override fun onStart() {
        super.onStart()
        DeviceManager.getInstance().addCallback(this)
        com.zaldaro.syossdk.AlarmManager.getInstance().addCallback(this)
        MainDataManager.getInstance().addCallback(this)
        mapViewModel.addCallbacks()
        AlarmDisableManager.getInstance().addCallback(this)
    }

    override fun onStop() {
        super.onStop()
        DeviceManager.getInstance().removeCallback(this)
        com.zaldaro.syossdk.AlarmManager.getInstance().removeCallback(this)
        MainDataManager.getInstance().removeCallback(this)
        mapViewModel.removeCallbacks()
        AlarmDisableManager.getInstance().removeCallback(this)
    }

    /**
     * Stops the orientation sensor listening started in onCreate.
     */
    override fun onDestroy() {
        orientationEventListener.disable()
        super.onDestroy()
    }

    /**
     * Shown from onResume while a ticket reason and details intent are stored in
     * TicketResolveManager; getAlarm, not this dialog, clears that state.
     */
    private fun showTicketResolvedDialog() {
        val dialogBinding = DialogTicketFixedLayoutBinding.inflate(layoutInflater)

        val dialog = AlertDialog.Builder(this)
            .setView(dialogBinding.root)
            .create()

        dialogBinding.closeFixedDialog.setSafeOnClickListener {
            dialog.dismiss()
        }

        dialog.show()
    }

    override fun onResume() {
        super.onResume()
        // Group 0 made non-checkable (exclusive), so the bottom bar shows no current item here.
        binding.bottomNavView?.menu?.setGroupCheckable(0, false, true)

        // Restores the saved offset, for example after recreation; setupDeviceView restores it
        // again once the data has filled the views.
        viewModel.scrollY?.let {
            binding.scrollView?.scrollTo(0, it)
        }

        if (TicketResolveManager.selectedReason != null &&
            TicketResolveManager.detailsIntent != null) {
            showTicketResolvedDialog()
        }
    }

    /**
     * Same restore as in onResume, called at the end of setupDeviceView after the views have been
     * filled.
     */
    private fun scrollToPosition() {
        viewModel.scrollY?.let {
            binding.scrollView?.scrollTo(0, it)
        }
    }

    /**
     * Up behaves like back (close the chart or finish) before the support library's own handling
     * runs.
     */
    override fun onSupportNavigateUp(): Boolean {
        backPressedCallback.handleOnBackPressed()
        return super.onSupportNavigateUp()
    }

    /**
     * Chooses how to load the thing. A ticket mention or a known thingId requests ThingData and
     * favourite status by id; pushStoreId -1 fetches the alarm first and onGetAlarm calls back
     * here with its thing id; otherwise an intent ThingData is shown at once, or one is requested
     * by namespace and instance ids.
     */
    private fun setupActivityData() {
        setupBottomHint(alarmTypeString)

        // Если это ticket_mention, всегда грузим данные сенсора
        val pushType = intent.getStringExtra("com.weltabex.syoseasy.PUSH_TYPE")
        val isTicketMention = pushType == "ticket_mention"

        // Both branches request the same data; the mention branch returns before the recycler
        // layout managers below are set.
        if (isTicketMention && thingId != 0) {
            Log.d("DetailsActivity", "setupActivityData: Loading sensor data for ticket_mention, thingId = $thingId")
            DeviceManager.getInstance().getThingData(thingId)
            binding.favoriteStatusLoading?.visibility = View.VISIBLE
            DeviceManager.getInstance().getFavoriteStatus(thingId)
            return
        }

        if (thingId != 0) {
            DeviceManager.getInstance().getThingData(thingId)
            binding.favoriteStatusLoading?.visibility = View.VISIBLE
            DeviceManager.getInstance().getFavoriteStatus(thingId)
        } else if (pushStoreId == -1) {
            // getAlarm returns at once when alarmId is 0 or the push is a ticket mention, and
            // fetches the alarm only when alarmType is RISK.
            getAlarm()
            return
        } else {
            val dataThing = intent.getSerializableExtra("com.weltabex.easytemp.THING_DATA") as? ThingData
            if (dataThing == null) {
                val namespace = intent.getStringExtra("com.weltabex.easytemp.THING_NAMESPACE_ID")
                val instance = intent.getStringExtra("com.weltabex.easytemp.THING_INSTANCE_ID")
                // The result arrives in onThingDataLoad.
                DeviceManager.getInstance().getThingData(namespace, instance)

            } else {
                // The favorite, snooze and alarm buttons send the id of the thing shown.
                thingId = dataThing.thingId
                // Rendered synchronously from the intent's data; setupDeviceView requests the main
                // data itself.
                setupDeviceView(dataThing)
            }
        }
        binding.alarmsList?.layoutManager = LinearLayoutManager(this)
        binding.doorsRecyclerView?.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
    }

    /**
     * Fallback after a load error: shows the no-data text and removes the loading overlay so the
     * screen stays usable without data.
     */
    private fun emptyDeviceView(){
        binding.currentTemperature?.setText(R.string.no_data_string)
        binding.detailLoadingLayout?.visibility = View.GONE
        isBlockedScrollView = false
        isInitializing = false
    }

    /**
     * Keeps the saved store in shared preferences in line with the shown thing's store. The key is
     * built from the user id and the user's name, or the login when the name is empty. Only an
     * existing non-zero entry that differs is overwritten: saved 12 with storeId 15 becomes 15,
     * while a missing entry (read as 0) stays unset.
     */
    private fun updateStore(storeId: Int) {
        val currentUser = AuthManager.getInstance().currentUser
        val userId = currentUser?.id ?: 0L

        val userEmail =
            if (currentUser!!.name!!.isEmpty()) currentUser.login
            else currentUser.name
        val storeKey = getString(R.string.preference_store_key, userId, userEmail)
        val sharedPref = this.getSharedPreferences(
            getString(R.string.preference_file_key), Context.MODE_PRIVATE)

        val pushStoreId = sharedPref.getInt(storeKey, 0)
        if (pushStoreId != 0 && pushStoreId != storeId) {
            with (sharedPref.edit()) {
                putInt(storeKey, storeId)
                // commit() writes synchronously on the calling thread, here the UI thread.
                commit()
            }
        }
    }

    /**
     * Setup the detail view
     */
    private fun setupDeviceView(data: ThingData, loadMainData: Boolean = true) {
        // Every call, including the re-render from parseAlarmType, requests the weekly defrost
        // stats, which arrive in onDefrostWeeklyStatsLoad.
        DeviceManager.getInstance().getDefrostWeeklyStats(data.thingId)

        // thingData is assigned here or in onThingDataLoad; callbacks guarded by
        // ::thingData.isInitialized do nothing before that.
        thingData = data

        // Show alarms
        if (alarmType == BeaconState.RISK) {
            // For a RISK alarm the alarm details are requested through getAlarm and the alarm view
            // button is shown.
            setupAlarmFixLayout()
            binding.alarmViewButton?.isVisible = true
        }

        // Must follow the thingData assignment above, since the store id is read from it.
        updateStore(thingData.storeId)

        // Load extra info
        DeviceManager.getInstance().getStoreTypeAndData(thingData.storeId)

        // deviceId at or below 0 later replaces the status text with the no-beacon message.
        deviceId = thingData.deviceId

        // addDataToChart prefers these view model limits over thingData's when drawing the chart's
        // limit lines.
        viewModel.deviceId = deviceId.toString()
        viewModel.temperatureMin = thingData.productTemperatureMin
        viewModel.temperatureMax = thingData.productTemperatureMax

        // Door rows are set up only for door-capable things that are not motion devices
        // themselves; onMapDataLoad fills the list afterwards.
        if (thingData.settings.canHasDoors == 1) {

            if (!thingData.isDeviceHasMotion) {

                doorsAdapter = DetailsDoorsRecyclerAdapter(doors, thingData.settings.isShowDeviceId)
                binding.doorsRecyclerView?.adapter = doorsAdapter
                binding.doorsLayout?.isVisible = true

                // With linked things a spinner waits for onMapDataLoad; without any, the no-doors
                // text shows right away.
                if (!thingData.otherThings.isNullOrEmpty()) {
                    binding.doorsProgress?.isVisible = true
                } else {
                    binding.noDoorsTextView?.isVisible = true
                }

            }
        }

        // Shows the module type name (with a colon) when the settings ask for it, otherwise the
        // generic fridge title.
        binding.fridgeTitle?.text = if (thingData.settings.isDisplayTypeName) {
            "${thingData.moduleType}:"
        } else {
            getString(R.string.info_fridge_title)
        }

        // parseAlarmType re-renders with loadMainData false, so the re-render does not request
        // main data again.
        if (loadMainData) {
            // Load main data from server
            val clientId = AuthManager.getInstance().currentUser.clientId
            MainDataManager.getInstance().getMainData(clientId, thingData.storeId)
        }

        binding.productValue?.text = thingData.productName
        binding.sectionValue?.text = thingData.productSection

        // Motion devices keep the temperature text that onMapDataLoad writes from their linked
        // sensor; other things start from the no-data text.
        if (!thingData.isDeviceHasMotion) {
            binding.currentTemperature?.setText(R.string.no_data_string)
        }

        binding.detailLoadingLayout?.isVisible = false

        isBlockedScrollView = false

        // Set detect time; the device counts as online if detected within the last hour
        val ok = if (thingData.detectTime != 0L) {

            val detectDate = Date(thingData.detectTime)
            // diff is in whole seconds: a detection 45 s ago shows "45" in the seconds template,
            // one 2 hours ago shows the full date and time.
            val diff = (Date().time - detectDate.time) / 1000

            binding.detectValue?.text = if (diff < 60) {
                getString(R.string.info_detect_time_format_string, "$diff")
            } else {
                SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault()).format(detectDate)
            }

            // ok (online) is true only below 3600 seconds; it later picks ok versus offline
            // colouring and the offline help text.
            diff < 3600

        } else {
            // A detect time of 0 counts as never detected: "---" and not online.
            binding.detectValue?.text = "---"
            false
        }

        // Setup color
        val stateData: Map<String, Int> = when {
            // The first matching alarmType wins. With no known alarm, a thing whose temperature is
            // not "--" is coloured ok when detected within the hour and offline otherwise; a "--"
            // temperature means unlinked.
            alarmType == BeaconState.RISK -> {
                StoreMapBeaconState.risk
            }

            alarmType == BeaconState.CRITICAL_TEMPERATURE -> {
                StoreMapBeaconState.critTemperature
            }

            alarmType == BeaconState.DEFROST -> {
                StoreMapBeaconState.defrost
            }

            alarmType == BeaconState.HIGH_TEMPERATURE -> {
                StoreMapBeaconState.highTemperature
            }

            alarmType == BeaconState.TURNED_OFF -> {
                StoreMapBeaconState.turnedOff
            }

            alarmType == BeaconState.OPEN_DOOR -> {
                StoreMapBeaconState.openDoor
            }

            alarmType == BeaconState.OFFLINE -> {
                StoreMapBeaconState.offline
            }

            alarmType == BeaconState.ALARM_DISABLED -> {
                StoreMapBeaconState.alarmDisabled
            }

            thingData.temperature != "--"  -> {
                if (!ok) {
                    StoreMapBeaconState.offline
                } else {
                    StoreMapBeaconState.ok
                }
            }

            else -> {
                StoreMapBeaconState.unlinked
            }
        }

        // Every state map used here must hold a "color" entry; without one error() throws
        // IllegalStateException.
        val colorId = ContextCompat.getColor(this, stateData["color"] ?: error(""))

        binding.mediaTemperature?.setTextColor(colorId)
        binding.mediaTempCelsiusText?.setTextColor(colorId)

        /// Setup IoT device
        if (!thingData.isDeviceHasMotion) {

            // With averaging off, the headline is temperature under the current-temperature title.
            // With it on, temperature always carries the 4-hour-average title and temperatureLast
            // the current-temperature title; the priority flag picks which pair is the big
            // headline and which goes on the small card.
            val showAverageLastValue = AuthManager.getInstance().currentUser.isAverageLastValuePermission
            val isAverageLastValueHighPriority = AuthManager.getInstance().currentUser.isAverageLastValueHighPriority

            binding.currentTemperatureTitle?.text = if (showAverageLastValue && isAverageLastValueHighPriority) {
                getString(R.string.average_last_4h_full)
            } else {
                getString(R.string.current_temperature_text)
            }

            binding.currentTemperature?.text = if (showAverageLastValue && !isAverageLastValueHighPriority) {
                thingData.temperatureLast
            } else {
                thingData.temperature
            }

            binding.currentTemperature?.setTextColor(colorId)
            binding.celsiusText?.setTextColor(colorId)

            // The alarm-disabled state gets its own icon; any other state gets the warning icon
            // tinted with the status colour.
            if (stateData == StoreMapBeaconState.alarmDisabled) {
                binding.currentTemperatureIcon?.setImageResource(R.drawable.ic_alarm_disabled)
            } else {
                binding.currentTemperatureIcon?.setImageResource(R.drawable.ic_report_problem)
                binding.currentTemperatureIcon?.drawable?.let {
                    DrawableCompat.setTint(
                        it,
                        colorId
                    )
                }
            }

            // This selected state is what the snooze button's click handler reads to choose
            // between re-enabling and snoozing.
            binding.snoozeAlarmsButton?.isSelected = stateData == StoreMapBeaconState.alarmDisabled

            // Only one of the two 4-hour help buttons is shown, the one next to wherever the
            // average value sits.
            if (showAverageLastValue) {

                binding.stcTitleText?.text = getString(
                    if (isAverageLastValueHighPriority) {
                        R.string.current_temperature_text
                    } else {
                        R.string.average_last_4h
                    }
                )

                binding.stcTemperature?.text = if (isAverageLastValueHighPriority) {
                    thingData.temperatureLast
                } else {
                    thingData.temperature
                }

                binding.smallTemperatureCard?.isVisible = true
                binding.stcTemperature?.setTextColor(colorId)
                binding.stcCelsiusText?.setTextColor(colorId)

                if (isAverageLastValueHighPriority) {
                    binding.avg4hTempMainHelpButton?.isVisible = true
                } else {
                    binding.avg4hTempHelpButton?.isVisible = true
                }

            }

            // Setup humidity
            if (thingData.humidity != null && thingData.humidity!!.toDouble() > 0) {
                // Humidity rows appear only for a positive humidity; a null, zero or negative
                // value hides every humidity view.
                binding.shcHumidity?.text = "${thingData.humidityLast}"
                binding.shcHumidity?.setTextColor(colorId)
                binding.shcPercentageText?.setTextColor(colorId)

                binding.mediaHumidity?.text = "${thingData.humidity}"
                binding.mediaHumidity?.setTextColor(colorId)
                binding.mediaHumidityPercentageText?.setTextColor(colorId)
                binding.humidityTitleLayout?.isVisible = true
                binding.smallHumidityCard?.isVisible = true
                binding.mediaHumidityCard?.isVisible = true
                // A product without humidity limits shows the range as 0% to 100%.
                binding.humidityRangeValue1?.text = "${thingData.productHumidityMin?.toInt() ?: 0}%"
                binding.humidityRangeValue2?.text = "${thingData.productHumidityMax?.toInt() ?: 100}%"
                binding.humidityRangeLayout?.isVisible = true
                binding.humidityReferenceText?.isVisible = true
            } else {
                binding.humidityTitleLayout?.isVisible = false
                binding.smallHumidityCard?.isVisible = false
                binding.mediaHumidityCard?.isVisible = false
                binding.humidityRangeLayout?.isVisible = false
                binding.humidityReferenceText?.isVisible = false
            }

        }

        /// Show/hide defrost blocks
        if (stateData == StoreMapBeaconState.openDoor ||
            isDoor || data.isDeviceHasMotion
        ) {
            // Hidden here regardless of the defrost duration check further down.
            binding.defrostLayout?.let { it.isVisible = false }
        }

        // Setup range
        binding.temperatureRangeValue1?.text = "${thingData.productTemperatureMin.toInt()}°C"
        // toInt() truncates toward zero, so limits of -18.7 and 4.9 show as -18°C and 4°C.
        binding.temperatureRangeValue2?.text = "${thingData.productTemperatureMax.toInt()}°C"

        // Setup status color
        binding.temperatureStatusCardView?.setCardBackgroundColor(colorId)

        // Setup status

        val textStatusRes: Int? = if (alarmTypeString != null) {
            // Unknown strings fall back to stateData["text"]. For alarm_disabled a non-zero
            // alarmDisabledType from the intent is used directly as the string resource.
            when(alarmTypeString) {
                "alarm_disabled" -> {
                    if (alarmDisabledType == 0) {
                        R.string.alarms_disabled_status
                    } else {
                        alarmDisabledType
                    }
                }
                "critical_temperature" -> { R.string.critical_temperature }
                "break" -> { R.string.product_loss_risk }
                "misconfigured_defrost" -> { R.string.misconfigured_defrost }
                "turned_off" -> { R.string.turned_off }
                "open_door" -> { R.string.open_door }
                "temp_high" -> { R.string.high_temperature_alert }
                else -> { stateData["text"] }
            }
        } else {
            stateData["text"]
        }

        // A null text (a state map without "text") hides the whole status card instead.
        if (textStatusRes != null) {
            binding.temperatureStatus?.text = getString(
                if (deviceId > 0) {
                    textStatusRes
                } else {
                    R.string.info_content_status_no_beacon
                }
            )

            // The help button is shown only for states whose map has a non-zero "status", and
            // never for disabled alarms.
            if (alarmTypeString != "alarm_disabled" && stateData["status"] != 0) {
                binding.statusHelpIcon?.drawable?.let {
                    DrawableCompat.setTint(
                        it,
                        colorId
                    )
                }

                binding.statusHelpButton?.isVisible = true

                // RISK uses its own opening phrase; the rest of the title is the status text in
                // lower case and in the status colour.
                binding.deviceStatusHelpDialogTitleStart?.text = getString(
                    if (alarmType == BeaconState.RISK) {
                        R.string.device_status_help_title_start_break
                    } else {
                        R.string.device_status_help_title_start
                    }
                )

                binding.deviceStatusHelpDialogTitle?.text = getString(textStatusRes).lowercase()
                binding.deviceStatusHelpDialogTitle?.setTextColor(colorId)
                binding.deviceStatusHelpDialogText?.text = getString(
                    if (!ok) {
                        R.string.device_status_help_offline
                    } else {
                        when (alarmType) {
                            BeaconState.CRITICAL_TEMPERATURE -> {
                                R.string.device_status_help_critical_temperature
                            }

                            BeaconState.DEFROST -> {
                                R.string.device_status_help_misconfigured_defrost
                            }

                            BeaconState.HIGH_TEMPERATURE -> {
                                R.string.device_status_help_high_temperature_alert
                            }

                            BeaconState.OFFLINE -> {
                                R.string.device_status_help_offline
                            }

                            BeaconState.RISK -> {
                                R.string.device_status_help_product_loss_risk
                            }

                            BeaconState.OPEN_DOOR -> {
                                R.string.device_status_help_open_door
                            }

                            BeaconState.TURNED_OFF -> {
                                R.string.device_status_help_turned_off
                            }

                            else -> {
                                R.string.no_data_string
                            }
                        }
                    }
                )
            }

        } else {
            binding.temperatureStatusCardView?.isVisible = false
        }

        // Show on map
        binding.showOnMap?.setSafeOnClickListener {

            // Opened from the map screen: finishing returns to it instead of stacking another map
            // activity.
            if (intent.getBooleanExtra("com.weltabex.easytemp.PREVIOUS_MAP_ACTIVITY", false)) {
                finish()
                return@setSafeOnClickListener
            }

            // A thing id of 0 makes the button do nothing.
            if (thingData.thingId != 0) {

                val intent = Intent(this@DetailsActivity, StoreMapActivity::class.java)
                intent.putExtra("com.weltabex.easytemp.ALARM_STORE_ID", thingData.storeId)
                intent.putExtra("com.weltabex.easytemp.THING_ID", thingData.thingId)
                startActivity(intent)
            }
        }

        // Same behaviour as showOnMap, for the humidity section.
        binding.humidityShowOnMap?.setSafeOnClickListener {

            if (intent.getBooleanExtra("com.weltabex.easytemp.PREVIOUS_MAP_ACTIVITY", false)) {
                finish()
                return@setSafeOnClickListener
            }

            if (thingData.thingId != 0) {

                val intent = Intent(this@DetailsActivity, StoreMapActivity::class.java)
                intent.putExtra("com.weltabex.easytemp.ALARM_STORE_ID", thingData.storeId)
                intent.putExtra("com.weltabex.easytemp.THING_ID", thingData.thingId)
                startActivity(intent)
            }
        }

        // Setup other values
        if (thingData.defrostAverageDuration == 0 || thingData.defrostStandardFrequency == 0) {
            binding.defrostLayout?.isVisible = false
        } else {
            // Splits the stored duration by 60: 135 gives 2 and 15 for the template. Whichever of
            // this and onDefrostWeeklyStatsLoad runs last sets the averageDuration text.
            val avgDuration = thingData.defrostAverageDuration/60
            val avgDurationMinutes = thingData.defrostAverageDuration - (avgDuration * 60)
            binding.averageDuration?.text = getString(R.string.duration_template, avgDuration, avgDurationMinutes)
        }

        isInitializing = false

        // Starts the chart only after the views and thingData are in place, since the history
        // request reads thingData.
        loadTemperatureGraph()

        scrollToPosition()
    }

    /**
     * Shows the view model's cached chart data when there is some, otherwise requests fresh
     * history. In the cached branch the vehicle path is requested here; in the other,
     * loadTemperatureHistory requests it.
     */
    private fun loadTemperatureGraph() {
        GlobalScope.launch(Dispatchers.Main) {
            val savedData = viewModel.getChartData()
            if (savedData == null) {
                loadTemperatureHistory(true)
            } else {
                addDataToChart(savedData)
                val startDate = viewModel.startTime
                var endDate = viewModel.endTime
                // A range whose start equals its end ends at viewModel.endDate instead.
                if (endDate == startDate) {
                    endDate = viewModel.endDate
                }
                if (AuthManager.getInstance().checkIsVehicleClientType()) {
                    mapViewModel.getEquipmentPath(thingData.thingId, startDate, endDate)
                    binding.mapLoadingLayout?.setVisibility(View.VISIBLE)
                }
            }
        }

    }

    /**
     * A thing id of 0 hides the alarms list instead of requesting open-door alarms.
     */
    private fun setOpenDoorAlarms() {
        if (thingId == 0) {
            binding.alarmsList?.setVisibility(View.GONE)
            return
        }
        val deviceManager = DeviceManager.getInstance()
        deviceManager.getOpenDoorAlarms(thingId)
    }


    /**
     * A thing id of 0 hides the alarms list instead of requesting additional thing data.
     */
    private fun setAdditionalThingData() {
        if (thingId == 0) {
            binding.alarmsList?.setVisibility(View.GONE)
            return
        }
        val deviceManager = DeviceManager.getInstance()
        deviceManager.additionalThingData(thingId)
    }

    /**
     * Without a store id in the intent's ThingData nothing can be loaded, so a non-cancelable
     * dialog leaves through the back handler; otherwise the store map is requested.
     */
    private fun getAlarmType() {
        val storeId = thingDataMap?.storeId;
        if (storeId == null || storeId == 0) {
            val _context = this
            AlertDialog.Builder(this)
                .setMessage("Cannot find store")
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, DialogInterface.OnClickListener { _, _ ->
                    _context.backPressedCallback.handleOnBackPressed()
                }).show()
        } else {
            val mainDataManager = MainDataManager.getInstance()
            mainDataManager.getStoreMap(storeId)
        }
    }

    private fun setupGraphViews() {

        val graphFilterDay: TextView = binding.graphFilterDay
        val graphFilterWeek: TextView = binding.graphFilterWeek
        val graphFilter2Weeks: TextView = binding.graphFilter2Weeks
        val graphFilterMonth: TextView = binding.graphFilterMonth
        val graphFilterCustom: TextView = binding.graphFilterCustom
        // The list order matches the filter index stored in the view model: 0 day, 1 week, 2 two
        // weeks, 3 month, 4 custom.
        graphFilterButtonsArrayList = arrayListOf(
            graphFilterDay,
            graphFilterWeek,
            graphFilter2Weeks,
            graphFilterMonth,
            graphFilterCustom
        )
        // Restores the filter selected before recreation by indexing the list with the saved
        // value.
        val selectedFilterType = viewModel.selectedFilterType
        val selectedFilterButton = graphFilterButtonsArrayList[selectedFilterType]
        selectedFilterButton.isSelected = true
        selectedFilterButton.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary))
        selectedFilterButton.setTypeface(null, Typeface.BOLD)

        createDateRangePicker()

        for (v in graphFilterButtonsArrayList) {
            v.setOnClickListener { v ->

                if (!v.isSelected || v == binding.graphFilterCustom)
                {
                    // Tapping the already selected preset does nothing; custom always reopens the
                    // picker and is marked selected only after a range is confirmed.
                    if (v != binding.graphFilterCustom) {
                        setGraphButtonChecked(v)
                    }
                    val timestamp = System.currentTimeMillis()
                    // All presets end now: day starts 86,400,000 ms earlier, week 604,800,000 ms,
                    // two weeks twice that and month a fixed 30 days.
                    val week = 7 * 24 * 60 * 60 * 1000L
                    if (v == binding.graphFilterDay) {
                        showGraphPeriod(
                            Pair(timestamp - 24 * 60 * 60 * 1000L, timestamp),
                            0
                        )
                    } else if (v == binding.graphFilterWeek) {
                        showGraphPeriod(Pair(timestamp - week, timestamp), 1)
                    } else if (v == binding.graphFilter2Weeks) {
                        showGraphPeriod(Pair(timestamp - 2 * week, timestamp), 2)
                    } else if (v == binding.graphFilterMonth) {
                        showGraphPeriod(
                            Pair(
                                timestamp - 30 * 24 * 60 * 60 * 1000L,
                                timestamp
                            ), 3
                        )
                    } else if (v == binding.graphFilterCustom) {
                        dateRangePicker.show(supportFragmentManager, "tag")
                    }
                }



            }
        }
    }

    /**
     * The cache lifetime handed to refreshChartData follows the selected filter: 5 for day, 10 for
     * week, 15 for two weeks, 20 for month and 10 for custom. The interval argument is used only
     * when no button is selected.
     */
    private fun saveDataInDatabase(
        newData: List<TemperatureHistory>,
        interval: Int
    ) {
        var dataExpiredInterval = interval
        for (v in graphFilterButtonsArrayList) {
            if (v.isSelected) {
                if (v == binding.graphFilterDay) {
                    dataExpiredInterval = 5
                } else if (v == binding.graphFilterWeek) {
                    dataExpiredInterval = 10
                } else if (v == binding.graphFilter2Weeks) {
                    dataExpiredInterval = 15
                } else if (v == binding.graphFilterMonth) {
                    dataExpiredInterval = 20
                } else {
                    dataExpiredInterval = 10
                }
                break
            }
        }
        GlobalScope.launch(Dispatchers.Main) {
            viewModel.refreshChartData(
                newData = newData,
                interval = dataExpiredInterval
            )
        }

    }

    /**
     * Undoes the upward shift applied to the plotted points: with diff 21 an axis value of 15 is
     * labelled -6. Both values are truncated to Int before subtracting.
     */
    private class TemperatureAxisValueFormatter(val diff: Double): ValueFormatter() {
        override fun getAxisLabel(value: Float, axis: AxisBase?): String {
            return (value.toInt() - diff.toInt()).toString()
        }
    }

    /**
     * Builds a combined chart of temperature lines, door opening bars and min/max limit lines.
     * When bars exist and the lowest value is below 1, every line point is shifted up by 1 − min
     * so the lines sit above zero beside the bars; the axis labels and limit lines use the same
     * shift.
     */
    private fun addDataToChart(temperatureData: List<TemperatureHistory>) {
        // An empty history only clears the spinners and shows "N/A" (or the offline text) as the
        // average.
        if (temperatureData.isEmpty()) {
            binding.detailLoadingLayout?.visibility = View.GONE
            binding.chartProgress.visibility = View.GONE
            setMediaTemperature(emptyList())
            return
        }

        val lineDataList = mutableListOf<ILineDataSet>()
        val firstLineDataSet = mutableListOf<Entry>()
        val firstLineListArray = mutableListOf<MutableList<Entry>>()
        val secondLineDataSet = mutableListOf<BarEntry>()

        // Starting from the product limits means the real extremes can only widen the range, so
        // both limit lines always fall inside it.
        var minTemperature = viewModel.temperatureMin ?: thingData.productTemperatureMin
        var maxTemperature = viewModel.temperatureMax ?: thingData.productTemperatureMax
        var maxAdd = 0
        var minTemperatureReal = minTemperature
        var maxTemperatureReal = maxTemperature
        var hasData = false

        // Read Temperature List
        val allTemps = mutableListOf<Float>()
        // The list index becomes the x value, which DateValueFormatter maps back to the reading's
        // time.
        temperatureData.forEachIndexed { index, temperature ->
            val isValidTemp = temperature.temperature != null && !temperature.temperature.isNaN()

            if (isValidTemp) {
                val temp = temperature.temperature!!.toFloat()
                allTemps.add(temp)

                if (temp < minTemperatureReal)
                    minTemperatureReal = temp
                if (temp > maxTemperatureReal)
                    maxTemperatureReal = temp

                firstLineDataSet.add(
                    Entry(
                        index.toFloat(),
                        temp
                    )
                )
                hasData = true
            } else {
                // A missing reading closes the current segment, so gaps in the data become breaks
                // between separate line sets.
                if (firstLineDataSet.isNotEmpty()) {
                    val subList = mutableListOf<Entry>()
                    subList.addAll(firstLineDataSet)
                    firstLineListArray.add(subList)
                    firstLineDataSet.clear()
                }

                // A missing reading among the first 24 entries also adds a one-point set without
                // circles at that index, placed at the running minimum.
                if (index < 24) {
                    lineDataList.add(
                        LineDataSet(arrayListOf(
                            Entry(
                                index.toFloat(),
                                minTemperatureReal
                            )
                        ), null)
                        .apply {
                            setDrawCircles(false)
                        }
                    )
                }
            }

            // Bar data list (Open count)
            if (temperature.openingCount != null && temperature.openingCount != 0) {
                // Null or zero counts add no bar; maxAdd tracks the largest count for scaling.
                secondLineDataSet.add(
                    BarEntry(
                        index.toFloat(),
                        temperature.openingCount.toFloat()
                    )
                )

                if (temperature.openingCount > maxAdd) {
                    maxAdd = temperature.openingCount
                }
            }
        }

        // To show proper temp label
        setMediaTemperature(allTemps)

        // Taking a clue from minimum temperature to keep the graph start value from 0
        minTemperatureReal = min(minTemperature, minTemperatureReal)

        // Evaluates to 1 − min: a minimum of -20 gives 21, a minimum of 3 gives -2, which the
        // checks below turn into 0.
        var minTemperatureRealDiff =
            (minTemperatureReal - 1) * -1.toDouble()
        // Closes the last segment, which the loop only closes when a gap follows it.
        if (firstLineDataSet.isNotEmpty()) {
            val subList = mutableListOf<Entry>()
            subList.addAll(firstLineDataSet)
            firstLineListArray.add(subList)
            firstLineDataSet.clear()
        }

        // Preparing Bar list
        if (secondLineDataSet.isNotEmpty()) {
            // The shift applies only when door bars exist; without bars minTemperatureRealDiff is
            // reset to 0 and the lines keep their real values.
            if (minTemperatureRealDiff > 0) {
                firstLineListArray.forEach { list ->
                    list.forEach {
                        it.y += minTemperatureRealDiff.toFloat()
                    }
                }
            }
            else {
                minTemperatureRealDiff = 0.toDouble()
            }

            /*
            If the min temperature is less than 0,
            the range for the y-axis is greater than the max temperature,
            hence its magnitude is added to the bar scale
            */
            var barScale = maxTemperatureReal + 1
            // Scales bars so the largest count reaches the top of the shifted range. Example: min
            // -20, max 5, largest count 4 gives (5 + 1 + 20) / 4 = 6.5, so 4 openings draw at 26,
            // the shifted maximum.
            if (minTemperatureReal < 0) {
                val diff = barScale + (-1 * minTemperatureReal)
                barScale = diff
            }
            barScale /= maxAdd

            secondLineDataSet.forEachIndexed { index, barEntry ->
                barEntry.y *= barScale
            }
        }
        else {
            minTemperatureRealDiff = 0.toDouble()
        }

        // Each segment becomes its own cubic line set with the same colour and width.
        firstLineListArray.forEach {
            val firstLineSet = LineDataSet(it, null).apply {
                mode = LineDataSet.Mode.CUBIC_BEZIER
                color = ContextCompat.getColor(this@DetailsActivity, R.color.chartLineColor)
                lineWidth = 1.3f
                setCircleColor(ContextCompat.getColor(this@DetailsActivity, R.color.chartLineColor))
            }
            lineDataList.add(firstLineSet)
        }

        // Nothing is drawn when no valid reading exists, even if door bars were collected.
        if (lineDataList.isNotEmpty() && hasData) {
            // The lowest plotted value after the shift; every set's fill formatter returns 20
            // below it, and the invisible min line sits on it.
            val minTemperatureRealDiffBottom = minTemperatureReal + minTemperatureRealDiff.toFloat()
            minTemperatureRealDiffBottom.let {
                // Make it go a bit under the min limit to fill the bottom
                val modifiedTemperature = it - 20

                // Give the bottom fill
                for (i in lineDataList.indices) {
                    (lineDataList[i] as LineDataSet).setFillFormatter { dataSet, dataProvider ->
                        return@setFillFormatter modifiedTemperature
                    }
                }

                // Min and Max Lines
                val minLine = LineDataSet(
                    arrayListOf<Entry>(
                        Entry(
                            0f, minTemperatureRealDiffBottom
                        )
                    ),
                    null
                ).apply {
                    // One-point sets without circles at x 0; they add the shifted min and max to
                    // the data so the auto-scaled axis covers both.
                    setDrawCircles(false)
                }
                val maxLine = LineDataSet(
                    arrayListOf<Entry>(
                        Entry(
                            0f, maxTemperatureReal + minTemperatureRealDiff.toFloat()
                        )
                    ),
                    null
                ).apply {
                    setDrawCircles(false)
                }

                lineDataList.add(minLine)
                lineDataList.add(maxLine)
            }

            // Point values are not printed on the chart.
            val lineData = LineData(lineDataList).apply {
                setDrawValues(false)
            }

            val combinedData = CombinedData().apply {
                setData(lineData)
            }

            val barSet = BarDataSet(secondLineDataSet, null).apply {
                setDrawValues(false)
                color = ContextCompat.getColor(this@DetailsActivity, R.color.barChartColor)
            }

            val barData = BarData(barSet)

            // The bar data joins the line data in one CombinedData, so both share the x indices.
            combinedData.setData(barData)
            binding.chart.data = combinedData
            binding.chart.description = null
            // Maximum horizontal zoom is entries / 6: 144 readings allow 24×, so at full zoom
            // about 6 points fill the width. Vertical zoom is capped at 1, i.e. disabled.
            binding.chart.viewPortHandler.setMaximumScaleX(temperatureData.size / 6f)
            binding.chart.viewPortHandler.setMaximumScaleY(1f)


            // Graph Config
            binding.chart.legend.form = Legend.LegendForm.NONE
            binding.chart.axisLeft.isEnabled = false
            binding.chart.axisRight.gridColor =
                ContextCompat.getColor(this, R.color.chartGridLineColor)
            // Labels on the right axis subtract the shift again, so they read as real
            // temperatures.
            binding.chart.axisRight.valueFormatter =
                TemperatureAxisValueFormatter(minTemperatureRealDiff)
            binding.chart.xAxis.labelRotationAngle = -45f
            binding.chart.xAxis.setAvoidFirstLastClipping(true)
            binding.chart.xAxis.position = XAxis.XAxisPosition.BOTTOM
            binding.chart.xAxis.setDrawGridLines(false)
            binding.chart.xAxis.valueFormatter = DateValueFormatter(temperatureData)

            // Max Line
            val maxLine = LimitLine(
                minTemperatureRealDiff.toFloat() + maxTemperature,
                "max"
            ).apply {
                lineWidth = 1.5f
                lineColor = Color.rgb(71, 71, 71)
                textSize = 12f
            }

            // Making sure to remove old limiter if present and add a new max limiter
            binding.chart.axisRight.removeAllLimitLines()
            // Limit lines sit at the product limits plus the same shift as the points, e.g. a max
            // of 5 with shift 21 sits at 26.
            binding.chart.axisRight.addLimitLine(maxLine)

            // Min Line
            val minLine = LimitLine(
                minTemperatureRealDiff.toFloat() + minTemperature,
                "min"
            ).apply {
                lineWidth = 1f
                lineColor = Color.rgb(250, 157, 160)
                labelPosition = LimitLine.LimitLabelPosition.RIGHT_TOP
                textSize = 12f
            }
            binding.chart.axisRight.addLimitLine(minLine)

            // The chart is told its data changed and redrawn, as the same chart instance is reused
            // across periods.
            binding.chart.notifyDataSetChanged()
            binding.chart.invalidate()

            binding.detailLoadingLayout?.visibility = View.GONE
            binding.chartProgress.visibility = View.GONE
        }
        else {
            binding.detailLoadingLayout?.visibility = View.GONE
            binding.chartProgress.visibility = View.GONE
        }
    }

    /**
     * Stores the range and filter index in the view model, then reloads the chart for that range.
     */
    private fun showGraphPeriod(period: Pair<Long, Long>, selectedFilter: Int){
        viewModel.updateRange(period, selectedFilter)
        loadTemperatureGraph()
    }

    /**
     * Exactly one button ends up selected, bold and in the primary colour; the others go normal
     * weight and grey.
     */
    private fun setGraphButtonChecked(selectedButton: View) {
        for(btn in graphFilterButtonsArrayList){
            val isSelected = selectedButton == btn
            btn.isSelected = isSelected
            btn.setTextColor(if(isSelected) ContextCompat.getColor(this, R.color.colorPrimary) else ContextCompat.getColor(this, R.color.graph_filter_unselect))
            val typeface = if(isSelected) Typeface.BOLD else Typeface.NORMAL
            btn.setTypeface(null, typeface)
        }
    }

    /**
     * Built once in setupGraphViews with the view model's last range preselected; the constraints
     * allow only dates up to now.
     */
    private fun createDateRangePicker() {
        val constraintsBuilder =
            CalendarConstraints.Builder()
                .setValidator(DateValidatorPointBackward.now())
                .setEnd(Calendar.getInstance().timeInMillis)

        val builder =
            MaterialDatePicker.Builder.dateRangePicker()
                .setTitleText("Selecione Datas")
                .setCalendarConstraints(constraintsBuilder.build())

        val previousSelection = viewModel.range
        dateRangePicker = builder.setSelection(previousSelection).build()
        // A span longer than 2629800000 ms (about 30.4 days) is rejected with a toast and the
        // chart is left unchanged.
        val event: (Pair<Long, Long>) -> Unit = { selection ->
            if (selection.second - selection.first > 2629800000){
                Toast.makeText(this, "The selected period is too long", Toast.LENGTH_SHORT).show()
            }
            else{
                // Index 4 is the custom filter.
                viewModel.updateRange(selection, 4)
                setGraphButtonChecked(binding.graphFilterCustom)
                loadTemperatureGraph()
            }
        }
        dateRangePicker.addOnPositiveButtonClickListener(event)
    }

    /**
     * alarm_disabled shares the product-loss hint with break. With no matching string, a DEFROST
     * alarmType still gets the maintenance hint and anything else hides the hint.
     */
    private fun setupBottomHint(type: String?) {
        val resource = when (type) {
            "turned_off" -> R.string.turned_off_hint
            "open_door" -> R.string.door_open_hint
            "alarm_disabled" -> R.string.product_loss_hint
            "critical_temperature" -> R.string.maintenance_hint
            "break" -> R.string.product_loss_hint
            "temp_high" -> R.string.temp_high_hint
            "misconfigured_defrost" -> R.string.misconfig_defrost_hint
            else -> {
                if (alarmType == BeaconState.DEFROST) {
                    R.string.maintenance_hint
                } else {
                    null
                }
            }
        }

        if (resource == null) {
            binding.bottomHint?.visibility = View.GONE
            return
        }

        binding.bottomTextInfo?.text = getString(resource)
        binding.bottomHint?.visibility = View.VISIBLE
    }



    /**
     * Only forwards to getAlarm.
     */
    private fun setupAlarmFixLayout() {
        getAlarm()
    }

    /**
     * Requests the alarm only for a non-zero alarmId, a push other than a ticket mention and a
     * RISK alarmType. A ticket reason chosen meanwhile instead consumes that state and shows the
     * fixed card.
     */
    private fun getAlarm() {
        val detailsBinding = binding
        if (alarmId == 0)
            return
        val pushType = intent.getStringExtra("com.weltabex.syoseasy.PUSH_TYPE")

        Log.d("DetailsActivity", "getAlarm: pushType = '$pushType', alarmId = $alarmId")

        // Do not load alarm details for ticket mentions
        if (pushType == "ticket_mention") {
            Log.d("DetailsActivity", "Skipping alarm fetch for ticket_mention")
            return
        }

        // For this case, no need to load alarm again
        if (TicketResolveManager.selectedReason != null) {
            // Clearing both fields is what stops onResume from showing the resolved dialog again.
            Log.d("DetailsActivity", "reason not null")
            TicketResolveManager.detailsIntent = null
            TicketResolveManager.selectedReason = null

            detailsBinding.bottomHint?.visibility = View.VISIBLE
            detailsBinding.bottomTextInfo?.visibility = View.GONE
            detailsBinding.alarmViewButton?.visibility = View.GONE
            detailsBinding.alarmFixedCardView?.visibility = View.VISIBLE

            return
        }

        // Getting alarm specific details
        if (alarmType == BeaconState.RISK) {
            val alarmMgr = com.zaldaro.syossdk.AlarmManager.getInstance()
            alarmMgr.getAlarm(alarmId)
        }

    }

    /**
     * Requests history for the current range in 10-minute steps on the day filter and 60-minute
     * steps otherwise. Door-capable things ask for several ids: the temperature source (for a
     * motion device, its first linked thing without a motion sensor) plus the motion thing, whose
     * opening counts onThingTemperatureHistoryLoad merges in.
     */
    private fun loadTemperatureHistory(isPeriod: Boolean) {
        binding.chart.clear()
        binding.chartProgress.visibility = View.VISIBLE
        binding.mediaTempInfoText?.text = getString(R.string.calculate_average)
        binding.mediaTempInfoText?.visibility = View.VISIBLE
        val beginDate = if (isPeriod) viewModel.startTime else viewModel.startDate
        var endDate = if (isPeriod) {
            viewModel.endTime
        } else {
            viewModel.endDate
        }
        // Equal start and end fall back to viewModel.endDate, as in loadTemperatureGraph.
        if (endDate == beginDate) endDate = viewModel.endDate
        val minutes = if (binding.graphFilterDay.isSelected) 10 else 60
        // For a motion device, the first linked thing without a motion sensor is used instead
        var historyThingId = thingData.thingId
        if (thingData.isDeviceHasMotion) {
            thingData.otherThings?.firstOrNull { !it.hasMotionSensor() }?.let { historyThingId = it.thingId }
        }
        var things: List<Int> = arrayListOf(thingData.thingId)
        if (thingData.settings.canHasDoors == 1) {
            graphThingsIds.add(historyThingId)
            if (thingData.isDeviceHasMotion)
                graphThingsIds.add(thingData.thingId)
            else {
                thingData.otherThings?.takeIf { it.isNotEmpty() }?.let {
                    val thingWithSensor = it.firstOrNull { thing -> thing.hasMotionSensor() }
                    thingWithSensor?.let { graphThingsIds.add(thingWithSensor.thingId) }
                }
            }
            things = graphThingsIds
        }
        DeviceManager.getInstance().getTemperatureHistory(things.toIntArray(), beginDate, endDate, minutes)
        if (AuthManager.getInstance().checkIsVehicleClientType()) {
            // The path is requested for the first id in the list.
            mapViewModel.getEquipmentPath(things.first(), beginDate, endDate)
            binding.mapLoadingLayout?.visibility = View.VISIBLE
        }
    }

    override fun onThingDataLoad(data: ThingData?) {
        Log.d(TAG, "onThingDataLoad: thingData = $data")
        if (data == null) {
            Log.e(TAG, "onThingDataLoad: thingData is NULL - sensor not found!")
        } else {
            Log.d(TAG, "onThingDataLoad: thingId = ${data.thingId}, alarmType = $alarmType")
            // With an alarm, setupDeviceView assigns thingData and requests the main data itself.
            if (alarmType != null) {
                Log.d(TAG, "onThingDataLoad: Setting up device view with alarm")
                setupDeviceView(data)
            } else {
                Log.d(TAG, "onThingDataLoad: Setting up device view without alarm")
                // Without an alarm type the views are not filled yet; once the store map arrives,
                // onMapDataLoad derives the type through parseAlarmType, which calls
                // setupDeviceView.
                thingData = data
                MainDataManager.getInstance().getMainData(AuthManager.getInstance().currentUser.clientId, thingData.storeId)
            }
        }
    }

    /**
     * The daily count is 24 / period rounded: a period of 6 gives 4 and 5 gives 5 (4.8). A period
     * of 0 shows 0 instead of dividing.
     */
    override fun onDefrostWeeklyStatsLoad(defrostWeeklyStats: DefrostWeeklyStats?) {
        binding.dailyCount?.text = if (defrostWeeklyStats != null) getString(
            R.string.daily_count_value_template,
            if (defrostWeeklyStats.period == 0) defrostWeeklyStats.period else (24f / defrostWeeklyStats.period).roundToInt()
        )
        else "-"
        binding.averageDuration?.text = defrostWeeklyStats?.duration?.formated ?: "--:--"
    }

    /**
     * Works out which returned series holds temperatures and which holds door openings, then
     * copies the opening counts onto the temperature series. It walks the linked things until a
     * door source is found: a linked motion thing becomes the door source; for a motion device, a
     * linked non-motion thing becomes the temperature source and the device itself the door
     * source.
     */
    override fun onThingTemperatureHistoryLoad(temperatureHistory: Array<ThingTemperatureHistory>?) {
        // A response that arrives before thingData is set is ignored.
        if (!::thingData.isInitialized) return
        var historyThingId = thingData.thingId
        val things = arrayListOf(historyThingId)
        // Thing whose history supplies the door opening counts
        var doorThingId: Int? = null
        val otherThings = thingData.otherThings
        if (!otherThings.isNullOrEmpty()) {
            for (thing in otherThings) {
                if (doorThingId != null) break
                if (thing.hasMotionSensor()) {
                    things.add(thing.thingId)
                    doorThingId = thing.thingId
                    continue
                }
                if (thingData.isDeviceHasMotion) {
                    doorThingId = historyThingId
                    historyThingId = thing.thingId
                }
            }
        }
        val minutes = if (binding.graphFilterDay.isSelected) 10 else 60
        // Series are matched by the thing id as a string; without a temperature series only the
        // spinner is hidden.
        val temperatureHistoryResult = temperatureHistory?.find { it.thingId == historyThingId.toString() }
        if (temperatureHistoryResult == null) {
            binding.chartProgress.visibility = View.GONE
            return
        }
        val tempList = temperatureHistoryResult.temperatureHistory.toList()
        val doorsHistoryResult = temperatureHistory?.find { it.thingId == doorThingId.toString() }
        if (doorThingId != null && doorsHistoryResult != null) {
            // Door counts are copied by index, in the same order; entries past the end of a shorter
            // door history keep their own count.
            for (i in tempList.indices) {
                doorsHistoryResult.temperatureHistory.getOrNull(i)?.let { tempList[i].openingCount = it.openingCount }
            }
        }
        addDataToChart(tempList)
        // The merged list is drawn and then cached with the current filter's lifetime.
        saveDataInDatabase(tempList, minutes)
    }

    override fun onDataLoadError(error: Exception, cause: String) {
        binding.chartProgress.visibility = View.GONE
        setMediaTemperature(emptyList())
        // A failed history request keeps the main loading overlay; any other failure removes it.
        if (cause != "getTemperatureHistory")
            binding.detailLoadingLayout?.visibility = View.GONE
        Toast.makeText(this, error.localizedMessage, Toast.LENGTH_SHORT).show()
    }

    override fun onDataLoadError(error: Exception?) {
        Log.e(TAG, "onDataLoadError: ${error?.message}", error)
        Toast.makeText(this, error?.localizedMessage, Toast.LENGTH_SHORT).show()
        binding.detailLoadingLayout?.visibility = View.GONE
        binding.chartProgress.visibility = View.GONE
        setMediaTemperature(emptyList())
        // Only a non-null message not containing "alarm is not found" resets the device view to no
        // data; a null error or message skips this.
        if (error?.message?.contains("alarm is not found", true) == false) {
            emptyDeviceView()
        }
    }

    /**
     * Alarms other than the current alarmId are ignored.
     */
    override fun onGetAlarm(data: Alarm?) {
        if (data != null && data.alarmId == alarmId) {
            // A push that only named an alarm adopts the alarm's thing and restarts
            // setupActivityData; pushStoreId is still -1, but thingId is now non-zero, so the
            // restart takes the thing-id path.
            if (pushStoreId == -1 && thingId == 0) {
                thingId = data.thingId
                setupActivityData()
            } else if (!appSolveAlarmFlow)
                binding.bottomHint?.visibility = View.GONE
            else {
                Log.d(TAG, "$data")
                binding.bottomHint?.visibility = View.VISIBLE
                // sensor info condition
                binding.bottomTextInfo?.visibility = View.GONE
                binding.alarmFixedCardView?.visibility = View.GONE
                if (alarmId != 0 || alarmType == BeaconState.RISK)
                    binding.alarmViewButton?.visibility = View.VISIBLE
            }
        }
    }

    override fun onStoreAlarmsGet(alarms: Array<Alarm>?) {
        if (!this::binding.isInitialized || !this::alarmsDetailAdapter.isInitialized) return
        alarmsDetail.clear()
        if (alarms == null) return
        // Newest first, by descending alarm id.
        alarmsDetail.addAll(alarms.sortedByDescending { it.alarmId })
        alarmsDetailAdapter.notifyDataSetChanged()
        if (alarms.isEmpty()) {
            binding.alarmsList?.visibility = View.GONE
            binding.noAlarmText?.visibility = View.VISIBLE
        } else {
            binding.alarmsList?.visibility = View.VISIBLE
            binding.noAlarmText?.visibility = View.GONE
        }
        binding.alarmsListLoadingProgress?.visibility = View.GONE
    }

    /**
     * Only settles the doors placeholder; the door list itself is filled in onMapDataLoad.
     */
    override fun onMainDataLoad(alarmsData: Array<MainDataManager.AlarmData>?) {
        binding.doorsProgress?.visibility = View.GONE
        if (!this::thingData.isInitialized) return
        if (!thingData.isDeviceHasMotion) {
            if (doors.isEmpty()) binding.noDoorsTextView?.visibility =
                View.VISIBLE else binding.noDoorsTextView?.visibility =
                View.GONE
        }
    }


    /**
     * Derives the alarm state from a store map thing when none came with the intent. Motion
     * devices count only open_door alarms; otherwise an offline sensor or one lacking temperature
     * or product limits is OFFLINE, and the device's alarm string picks RISK, TURNED_OFF,
     * CRITICAL_TEMPERATURE, DEFROST, HIGH_TEMPERATURE or NO_ALARMS. It then writes the fields and
     * re-renders without requesting main data.
     */
    private fun parseAlarmType(thing: SMThing) {
        val device = thing.device
        var alarmType = if (device.hasMotion() && device.alarms?.isNotEmpty() == true) {
            var alarmType: BeaconState? = null
            device.alarms?.forEach {
                if (it.alarmType == "open_door") {
                    alarmType = BeaconState.OPEN_DOOR //Only open_door alarms count for motion devices
                }
            }
            alarmType
        } else null

        if (alarmType == null) {
            // Online means the last detection is less than an hour old
            val isSensorOnline = device.deviceId !== null && device.detectTime !== null && (device.detectTime?.timestamp?.plus(1000 * 60 * 60) ?: 0L) > System.currentTimeMillis()
            val isTemperatureCorrect =
                device.temperature != null && thing.product?.temperatureMin !== null && thing.product?.temperatureMax !== null

            alarmType =
                if (!isSensorOnline || !isTemperatureCorrect) BeaconState.OFFLINE //Sensor is offline or has no temperature data
                else {
                    if (device.alarmType == "break") BeaconState.RISK //Something has happened with sensor
                    else if (device.alarmType == "turned_off") BeaconState.TURNED_OFF //Sensor has been turned off
                    else if (device.alarmType == "critical_temperature") BeaconState.CRITICAL_TEMPERATURE //Temperature is critical
                    else if (arrayOf("defrost", "misconfigured_defrost").contains(device.alarmType)) BeaconState.DEFROST //Defrost, possibly misconfigured
                    else if (device.alarmType == "temperature_attention") BeaconState.HIGH_TEMPERATURE //Temperature needs attention
                    else BeaconState.NO_ALARMS
                }
        }
        // this. is needed because the local alarmType shadows the field.
        this.alarmType = alarmType
        this.alarmTypeString = device.alarmType
        // A device without an alarm id sets alarmId to 0.
        this.alarmId = device.alarmId?.toInt() ?: 0
        setupDeviceView(thingData, false)
    }

    // Fills the sensor and door views from the loaded store map and opens the alarm screen when needed.
    override fun onMapDataLoad(storeMap: StoreMap?) {
        // A store map that arrives before thingData is set is ignored.
        if (!::thingData.isInitialized) return
        val data = thingData
        val map = storeMap ?: return

        // A null flag counts as false.
        appSolveAlarmFlow = map.isAppSolveAlarmFlow == true

        binding.alarmsListLoadingProgress?.visibility = View.VISIBLE
        DeviceManager.getInstance().getStoreAlarms(data.storeId, data.thingId)
        // A new adapter is created on every map load; the store alarms requested above fill
        // alarmsDetail in onStoreAlarmsGet.
        alarmsDetailAdapter = AlarmsDetailRecyclerAdapter(alarmsDetail, appSolveAlarmFlow)
        binding.alarmsList?.adapter = alarmsDetailAdapter

        // level3 is the first linked thing without a motion sensor, the temperature source for a
        // motion device; level1or2Ids are the linked motion things, listed as doors.
        val level3 = data.otherThings?.filterNot { it.hasMotionSensor() }?.getOrNull(0)?.thingId
        val level1or2Ids = data.otherThings?.filter { it.hasMotionSensor() }?.map { it.thingId }
        // A later map load collects the doors again.
        doors.clear()

        for (module in map.modules) {
            for (thing in module.things) {
                if (thing.thingId == thingData.thingId) {
                    binding.instanceValue?.text = module.nicknameOrInstance
                    // With showDeviceId the title uses the formatted namespace/instance id,
                    // otherwise the nickname or instance.
                    supportActionBar?.title = getString(if (module.settings.showDeviceId())
                        R.string.detail_sensor_title_format
                    else
                        R.string.detail_module_title_format, if (module.settings.showDeviceId())
                        thing.formattedDeviceNamespaceInstanceId
                    else
                        thing.nicknameOrInstance)

                    // parseAlarmType runs only when no alarm type is known yet; it also re-renders
                    // the device view.
                    if (alarmType == null) {
                        parseAlarmType(thing!!)
                    }

                    // alarmId always follows the store map's device, replacing any intent value,
                    // before getAlarm decides whether to fetch it.
                    alarmId = thing.device.alarmId ?: 0
                    getAlarm()
                }

                // For things that are not motion devices, any linked motion thing in the map
                // becomes a door and the level3 branch is skipped.
                if (thingData?.isDeviceHasMotion != true) {
                    if (level1or2Ids?.contains(thing.thingId) == true) {
                        doors.add(thing)
                    }
                    continue
                }
                // For a motion device, temperature and humidity come from its level3 thing,
                // coloured by that thing's own state.
                if (thing.thingId == level3) {
                    val device = thing.device
                    // A device counts as online when it was detected within the last hour
                    val deviceOnline = device.deviceId != null && device.detectTime != null && (device.detectTime?.timestamp
                            ?: 0) + 3600000 > System.currentTimeMillis()

                    // Missing temperature or product limits count as offline; alarm_disabled
                    // shares the product-loss colour with break.
                    val statusColor = when {
                        device.temperature != null && thing.product?.temperatureMin != null && thing.product?.temperatureMax != null -> when {
                            !deviceOnline -> R.color.offline
                            device.alarmType == "break" || device.alarmType == "alarm_disabled" -> R.color.product_loss_risk
                            device.alarmType == "turned_off" -> R.color.turned_off
                            device.alarmType == "critical_temperature" -> R.color.critical_temperature
                            device.alarmType in arrayOf("defrost", "misconfigured_defrost") -> R.color.maintenance_alert
                            device.alarmType == "temperature_attention" -> R.color.high_temperature_alert
                            else -> R.color.no_alarm
                        }
                        else -> R.color.offline
                    }
                    val mainColor = ContextCompat.getColor(this, statusColor)

                    val readFeatureAvgLastValue = AuthManager.getInstance().currentUser.getPermission(Permission.FeatureAverageLastValue)
                    val readFeatureAvgLastValueHighPriority = AuthManager.getInstance().currentUser.getPermission(Permission.FeatureAverageLastValueHighPriority)

                    // Without the average feature the headline is the device temperature. With
                    // high priority the headline becomes temperatureLast under the "Average last
                    // 4h" title and the small card shows temperature; without it the small card
                    // shows temperatureLast.
                    var tempValue = device.temperature.toString()
                    if (readFeatureAvgLastValue) {
                        if (readFeatureAvgLastValueHighPriority) {
                            tempValue = device.temperatureLast?.toString() ?: "--"
                            binding.currentTemperatureTitle?.text = "Average last 4h"
                            binding.stcTitleText?.text = getString(R.string.current_temperature_text)
                            binding.stcTemperature?.text = device.temperature.toString()
                        } else {
                            binding.stcTemperature?.text = device.temperatureLast?.toString() ?: "--"
                        }
                    }

                    binding.currentTemperature?.text = tempValue
                    binding.currentTemperature?.setTextColor(mainColor)
                    binding.celsiusText?.setTextColor(mainColor)

                    if (device.alarmType == "alarm_disabled") {
                        binding.currentTemperatureIcon?.setImageResource(R.drawable.ic_alarm_disabled)
                    } else {
                        binding.currentTemperatureIcon?.drawable?.let {
                            DrawableCompat.setTint(it, mainColor)
                        }
                    }

                    // Humidity views follow the device's humidity flag rather than the value.
                    if (device.isHasHumidity) {
                        binding.shcHumidity?.text = device.humidityLast.toString()
                        binding.shcHumidity?.setTextColor(mainColor)
                        binding.shcPercentageText?.setTextColor(mainColor)

                        binding.mediaHumidity?.text = device.humidity.toString()
                        binding.mediaHumidity?.setTextColor(mainColor)
                        binding.mediaHumidityPercentageText?.setTextColor(mainColor)

                        binding.humidityTitleLayout?.visibility = View.VISIBLE
                        binding.smallHumidityCard?.visibility = View.VISIBLE
                        binding.mediaHumidityCard?.visibility = View.VISIBLE
                    } else {
                        binding.humidityTitleLayout?.visibility = View.GONE
                        binding.smallHumidityCard?.visibility = View.GONE
                        binding.mediaHumidityCard?.visibility = View.GONE
                    }
                }
            }
        }
        // Settles the doors placeholder and refreshes the adapter over the refilled list.
        binding.doorsProgress?.visibility = View.GONE
        if (thingData?.isDeviceHasMotion != true) {
            if (doors.isEmpty()) binding.noDoorsTextView?.visibility = View.VISIBLE
            else binding.noDoorsTextView?.visibility = View.GONE
            doorsAdapter?.notifyDataSetChanged()
        }

        // Opens AlarmInfoActivity once per push: the store must use the app's solve flow, and the
        // push must not be an open-door alarm or a ticket mention. Removing the push store id and
        // setting pushStoreId to 0 keeps later map loads from opening it again, and the intent now
        // carries the resolved alarm type and thing id.
        if (appSolveAlarmFlow && pushStoreId != 0 && intent.getStringExtra("com.weltabex.syoseasy.PUSH_TYPE") != "open_door_alarm" && intent.getStringExtra("com.weltabex.syoseasy.PUSH_TYPE") != "ticket_mention") {
            // The intent's alarm id wins; the field is only the default when the extra is absent.
            val alarmId = intent.getIntExtra("com.weltabex.easytemp.ALARM_ID", this.alarmId)
            intent.removeExtra("com.weltabex.syoseasy.PUSH_STORE_ID")
            intent.putExtra("com.weltabex.easytemp.ALARM_TYPE", alarmType as Serializable?)
            intent.putExtra("com.weltabex.easytemp.THING_ID", thingId)
            pushStoreId = 0
            Log.d("DetailsActivity", "onMapDataLoad: Launching AlarmInfoActivity with alarmId = $alarmId")
            val intent = Intent(this, AlarmInfoActivity::class.java)
            intent.putExtra("com.weltabex.easytemp.ALARM_ID", alarmId)
            startActivity(intent)
        } else if (intent.getStringExtra("com.weltabex.syoseasy.PUSH_TYPE") == "ticket_mention") {
            Log.d("DetailsActivity", "onMapDataLoad: Skipping AlarmInfoActivity launch for ticket_mention")
        }
    }

    /**
     * Labels an x index with the reading's date and time on two lines. Indices at or past the end
     * of the list get an empty label, and fractional values are truncated to the entry below.
     */
    private class DateValueFormatter(val temperatureData: List<TemperatureHistory>): ValueFormatter() {
        override fun getAxisLabel(value: Float, axis: AxisBase?): String {
            if (value >= temperatureData.size) {
                return ""
            }
            val time = temperatureData[value.toInt()].time.timestamp
            val date = Date(time)

            return SimpleDateFormat("dd/MM\nHH:mm", Locale.getDefault()).format(date)
        }
    }

    /**
     * Only errors with a message show a dialog; the doors spinner is hidden either way.
     */
    override fun onMainDataError(error: Exception?) {
        binding.doorsProgress?.visibility = View.GONE

        if(error?.localizedMessage != null){
            AlertDialog.Builder(this)
                .setMessage(error.localizedMessage)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok) { _, _ -> }
                .show()
        }
    }

    /**
     * A null status counts as not favourite.
     */
    override fun onGetFavoriteStatus(status: Boolean?) {
        binding.favoriteImageButton?.isSelected = status ?: false
        binding.favoriteStatusLoading?.visibility = View.GONE
    }

    /**
     * Records update_favorite in the app's shared preferences and flips the button locally instead
     * of querying the status again, then plays the bounce animation.
     */
    override fun onSetFavoriteStatus() {
        with (getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE).edit()) {
            putBoolean("update_favorite", true)
            commit()
        }

        binding.favoriteImageButton?.let {
            it.isSelected = !it.isSelected
        }
        binding.favoriteStatusLoading?.visibility = View.GONE

        val animation: Animation = AnimationUtils.loadAnimation(this, R.anim.bounce)
        binding.favoriteImageButton?.startAnimation(animation)
    }

    /**
     * The map section is shown only for stores with dynamic positions; the map is requested once,
     * and onMapReady then starts coordinate collection.
     */
    override fun onGetStoreData(store: StoreData) {
        if(store.typeSettings?.isDynamicPosition == true) {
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
        // average() of an empty list is NaN, which selects the no-data branches: an OFFLINE sensor
        // on the day filter gets the offline info, anything else "N/A". Otherwise [4.0, 5.5] shows
        // "4.75", with Locale.ENGLISH forcing the dot.
        val average = temperatureList.average()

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
            binding.mediaTemperature?.text = String.format(Locale.ENGLISH, "%.2f", average)
            binding.mediaTempInfoText?.visibility = View.GONE
        }
    }

    override fun onGetMediaTemp(mediaTemp: Map<String, Double>) {
        if(!::thingData.isInitialized){
            binding.mediaTempCelsiusText?.visibility = View.GONE
            binding.mediaTemperature?.text = "N/A"
            return
        }

        // The averages are keyed by the thing id as a string, e.g. "42"; a missing key shows
        // "N/A". This and setMediaTemperature both write the average text, and the later call
        // wins.
        val thingTemperatureAverage: Double? = mediaTemp["${thingData?.thingId}"]

        binding.mediaTempCelsiusText?.visibility = if(thingTemperatureAverage != null) View.VISIBLE else View.GONE
        binding.mediaTemperature?.text = thingTemperatureAverage?.toString() ?: "N/A"
    }

    override fun onGetAlarmDisableReasons(reasons: Array<AlarmDisableReason>?) {
    }

    /**
     * On success the alarm state is cleared so the reload derives it afresh, and
     * SnoozeAlarmDataObject.isDisableStatusChanged is set.
     */
    override fun onSetAlarmsEnabled(result: Boolean) {
        if(result){
            binding.detailLoadingLayout?.visibility = View.VISIBLE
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

        // repeatOnLifecycle runs the collection while the activity is at least STARTED, cancels it
        // on stop and restarts it on the next start.
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                CoordinatesCollectionJob(this@DetailsActivity).collectCoordinates()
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

    override fun onGetAlarmsCountAndHealthData(data: Array<StoreEquipmentData>, alarmType: String?) {
    }
}
