package com.weltabex.easytemp.activities.details

import android.app.AlarmManager
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.OrientationEventListener
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import com.google.android.gms.maps.OnMapReadyCallback
import com.weltabex.easytemp.R
import com.weltabex.easytemp.activities.AlarmInfoActivity
import com.weltabex.easytemp.activities.ChIntConnectionActivity
import com.weltabex.easytemp.activities.ConfigActivity
import com.weltabex.easytemp.activities.EquipmentListActivity
import com.weltabex.easytemp.activities.HistoryLoadingActivity
import com.weltabex.easytemp.activities.MainActivity
import com.weltabex.easytemp.activities.SetSnoozeAlarmsActivity
import com.weltabex.easytemp.activities.StoreMapActivity
import com.weltabex.easytemp.database.ChartDatabase
import com.weltabex.easytemp.databinding.ActivityDetailsBinding
import com.weltabex.easytemp.databinding.DialogSetSnoozeAlarmsConfirmBinding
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
import com.zaldaro.syossdk.objects.BeaconState
import com.zaldaro.syossdk.objects.ThingData
import java.util.Timer
import kotlin.concurrent.schedule

/**
 * Details screen for one thing, chosen by the THING_ID extra. It registers itself with the device,
 * alarm and main data singletons in onCreate, so their delegate callbacks reach this activity.
 */
class DetailsActivity : ChIntConnectionActivity(), DeviceManagerDelegate, AlarmManagerDelegate, MainDataManagerDelegate, OnMapReadyCallback, AlarmDisableManagerDelegate {
    lateinit var binding: ActivityDetailsBinding

    // Alarm properties received from ticket
    private var alarmId: Int = 0
    private var thingId: Int = 0
    private var alarmType: BeaconState? = null
    private var alarmTypeString: String? = null
    private var alarmDisabledType: Int = 0
    private var isDoor: Boolean = false

    private var isInitializing = false
    private lateinit var thingData: ThingData

    private var pushStoreId = 0
    private var thingDataMap: ThingData? = null

    private lateinit var viewModel: DetailsViewModel

    companion object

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
        viewModel = ViewModelProvider(this, viewModelFactory).get(DetailsViewModel::class.java)

        // Get push intent params
        pushStoreId = intent.getIntExtra("com.weltabex.syoseasy.PUSH_STORE_ID", 0)
        thingId = intent.getIntExtra("com.weltabex.easytemp.THING_ID", 0)
        val pushType = intent.getStringExtra("com.weltabex.syoseasy.PUSH_TYPE")
        Log.d("DetailsActivity", "onCreate: pushType = '$pushType'")

        // A ticket mention push carries no alarm to show. alarmId stays 0, so the alarm info
        // button falls back to sending the thing id.
        if (pushType == "ticket_mention") {
            alarmId = 0
        } else {
            alarmId = intent.getIntExtra("com.weltabex.easytemp.ALARM_ID", 0)
        }
        Log.d("DetailsActivity", "onCreate: alarmId = $alarmId, thingId = $thingId")

        // Get alarm properties from ticket
        thingDataMap = intent.getSerializableExtra("com.weltabex.easytemp.THING_DATA") as? ThingData
        // A missing extra gives null here. Together with pushStoreId 0, that later makes onCreate
        // look the alarm type up with getAlarmType().
        alarmType = intent.getSerializableExtra("com.weltabex.easytemp.ALARM_TYPE") as BeaconState?
        alarmTypeString = intent.getStringExtra("com.weltabex.easytemp.ALARM_TYPE_STRING")
        alarmDisabledType = intent.getIntExtra("com.weltabex.easytemp.ALARM_DISABLED_TYPE", 0)
        isDoor = intent.getBooleanExtra("com.weltabex.easytemp.SENSORS_IS_DOOR", false)

        binding.extendButton?.setSafeOnClickListener {
            // Sensor landscape allows either landscape direction; the close button pins the screen
            // back to portrait.
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        }
        binding.closeChartActivity?.setSafeOnClickListener {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        val orientationEventListener = object : OrientationEventListener(this) {
            override fun onOrientationChanged(orientation: Int) {}
        }
        orientationEventListener.enable()

        // The scroll offset is kept in the ViewModel, which outlives the recreation that an
        // orientation change causes.
        binding.scrollView?.viewTreeObserver?.addOnScrollChangedListener {
            viewModel.setScrollY(binding.scrollView?.scrollY)
        }

        // View alarm info button
        binding.alarmViewButton?.setSafeOnClickListener {
            // Set current activity intent for ticket handle manager
            TicketResolveManager.setDetailsIntent(intent)

            // Start AlarmInfo activity
            val viewAlarmIntent = Intent(this, AlarmInfoActivity::class.java).apply {
                // An alarmId of 0 means there is no specific alarm. AlarmInfoActivity then gets
                // ALARM_ID 0 together with THING_ID and has to resolve the alarm from the thing.
                if (alarmId != 0) {
                    putExtra("com.weltabex.easytemp.ALARM_ID", alarmId)
                } else {
                    putExtra("com.weltabex.easytemp.ALARM_ID", 0)
                    putExtra("com.weltabex.easytemp.THING_ID", thingId)
                }
            }
            startActivity(viewAlarmIntent)
        }

        binding.defrostingTitle?.setOnClickListener {
            it.isSelected = !it.isSelected

            val visibility = if (it.isSelected) View.VISIBLE else View.GONE
            binding.dailyCountCardView?.visibility = visibility
            binding.averageDurationCardView?.visibility = visibility
            binding.defrostExpandImage?.setImageResource(if (it.isSelected) R.drawable.ic_expand_less else R.drawable.ic_expand_more)

            if (it.isSelected) {
                // A Timer task runs on the timer's own thread, not the main thread. The scroll
                // therefore has to be posted back with runOnUiThread. A new Timer is created on
                // every expand.
                val timer = Timer("SettingUp", false)
                // Scroll once the expanded cards have been laid out
                timer.schedule(100) {
                    runOnUiThread { binding.scrollView?.fullScroll(View.FOCUS_DOWN) }
                }
            }
        }

        // The datalogger section is shown only to users with the gross history report permission.
        if (AuthManager.getInstance().currentUser.getPermission(Permission.FeatureGrossHistoryReport)) {
            binding.dataloggerLayout?.visibility = View.VISIBLE

            binding.dataloggerTitle?.setSafeOnClickListener {
                // Reading thingData before it is assigned would throw, so the tap only shows a
                // toast until a value exists.
                if (!::thingData.isInitialized) {
                    Toast.makeText(this, "No data for device", Toast.LENGTH_SHORT).show()
                } else {
                    // From Android 12 the history export is started only once exact alarms may be
                    // scheduled. Without that permission, the dialog sends the user to the system
                    // settings screen, and the export is not started on that tap.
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
                        // Same extras as the Android 12 branch above; a change to one branch needs
                        // the same change in the other.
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
        // Written fully qualified because android.app.AlarmManager, imported above, has the same
        // simple name.
        com.zaldaro.syossdk.AlarmManager.getInstance().addCallback(this)
        MainDataManager.getInstance().addCallback(this)

        isInitializing = true

        // Check that was opened from ticket activity
        if (alarmType == null && pushStoreId == 0) {
            // Opened from regular list
            // Get alarm type from 'alarms' list
            getAlarmType()
        }

        setupGraphViews()
        setupActivityData()

        // Setup bottom navigation bar button click listeners
        binding.bottomNavView?.setOnItemSelectedListener {
            when (it.itemId) {
                R.id.nav_home -> AppUtils.openActivityClear(this, MainActivity::class.java)
                R.id.nav_alarms -> {
                    val intent = Intent(this, EquipmentListActivity::class.java)
                    // CLEAR_TOP finishes any activities above an existing EquipmentListActivity
                    // instead of stacking a second one.
                    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                    // We need to open alarms tab on 'EquipmentListActivity'
                    intent.putExtra("com.weltabex.syoseasy.EQUIPMENT_ALARM_TYPE", 1)
                    startActivity(intent)
                }

                R.id.nav_qr_code_scan -> qrCodeButtonClick()
                R.id.nav_map -> AppUtils.openActivityClearTop(this, StoreMapActivity::class.java)
                R.id.nav_reports -> AppUtils.openActivityClearTop(this, ConfigActivity::class.java)
            }
            // Returning true marks the tapped item as selected in the navigation bar.
            true
        }

        // Setup favorite button click listener
        binding.favoriteImageButton?.setSafeOnClickListener {
            binding.favoriteStatusLoading?.visibility = View.VISIBLE
            // The request asks for the opposite of the button's current selected state, and the
            // button itself is not toggled here. The loading indicator is shown while the request
            // is in progress.
            DeviceManager.getInstance().setFavorite(thingId, !it.isSelected)
        }

        // Setup snooze button click listener
        if (AuthManager.getInstance().getCurrentUser().canDisableAlarms()) {
            binding.snoozeAlarmsButton?.visibility = View.VISIBLE
            binding.snoozeAlarmsButton?.setSafeOnClickListener { snoozeButton ->
                val dialogBinding = DialogSetSnoozeAlarmsConfirmBinding.inflate(layoutInflater)
                val dialogBuilder = AlertDialog.Builder(this).setView(dialogBinding.root).create()

                // A selected snooze button means alarms are currently snoozed, so the same dialog
                // offers to enable them again.
                dialogBinding.dssaMessageText.text = getString(if (snoozeButton.isSelected) R.string.dialog_enable_alarms_text else R.string.dialog_set_snooze_alarms_text)

                dialogBinding.dssaCancelButton.setSafeOnClickListener {
                    dialogBuilder.dismiss()
                }

                dialogBinding.dssaConfirmButton.setSafeOnClickListener {
                    dialogBuilder.dismiss()
                    // Re-enabling deselects the button right away, before the manager call.
                    if (snoozeButton.isSelected) {
                        snoozeButton.isSelected = false
                        AlarmDisableManager.getInstance().setAlarmsEnabled(thingId, -1, "","")
                    } else {
                        // The current intent is stored before the snooze screen opens, the same
                        // way the alarm info button stores it for the ticket manager.
                        SnoozeAlarmDataObject.setDetailsIntent(intent)

                        val alarmIntent = Intent(this, SetSnoozeAlarmsActivity::class.java)
                        alarmIntent.putExtra("com.weltabex.easytemp.THING_ID", thingId)
                        startActivity(alarmIntent)
                    }
                }
                // A color of 0 is fully transparent. Only the dialog layout's own background
                // shows, not the default window frame.
                dialogBuilder.window?.setBackgroundDrawable(ColorDrawable(0))
                dialogBuilder.show()
            }
        } else {
            binding.snoozeAlarmsButton?.visibility = View.GONE
        }

        binding.statusHelpButton?.setSafeOnClickListener {
            // All helper cards share one background layout. Each close button hides both the
            // background and its own card, so only one card should be open at a time.
            binding.detailsHelperBackgroundLayout?.visibility = View.VISIBLE
            binding.deviceStatusHelperCard?.visibility = View.VISIBLE
        }
        binding.deviceStatusHelperCloseButton?.setSafeOnClickListener {
            binding.detailsHelperBackgroundLayout?.visibility = View.GONE
            binding.deviceStatusHelperCard?.visibility = View.GONE
        }
        binding.avgTempHelpButton?.setSafeOnClickListener {
            binding.detailsHelperBackgroundLayout?.visibility = View.VISIBLE

            // The loading text takes priority while the chart is still loading. The offline text
            // is used only for an offline alarm with the day filter selected; every other case
            // gets the general text.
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

}
