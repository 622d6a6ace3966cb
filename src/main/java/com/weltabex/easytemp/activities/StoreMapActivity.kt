/*
 * Shows one store's equipment on a Google map, either as an indoor plan with tappable sensor
 * markers and a details panel, or as equipment paths over a chosen period. onCreate reads the
 * intent extras and requests the map. onMapReady keeps the map and calls initData, which loads the
 * stores, picks the current one and calls getStoreMap. getStoreMap checks again every second until
 * StoreManager reports that store as current, then setupGoogleMapAndGetData picks plan or path
 * mode and asks StoreMapManager for data, which arrives through the delegate methods registered
 * from onStart to onStop. Plan data is kept in currentStoreMapData for the marker panel and the
 * nickname editors, path requests go through MapViewModel, and isInitializing and isMapLoading
 * keep loads from overlapping.
 */
package com.weltabex.easytemp.activities

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.res.Resources
import android.graphics.Color
import android.graphics.Point
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.util.Pair
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapsInitializer
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.OnMapsSdkInitializedCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.material.datepicker.CalendarConstraints
import com.google.android.material.datepicker.DateValidatorPointBackward
import com.google.android.material.datepicker.MaterialDatePicker
import com.google.android.material.navigation.NavigationView
import com.google.firebase.messaging.FirebaseMessaging
import com.weltabex.easytemp.R
import com.weltabex.easytemp.activities.authorization.LoginActivity
import com.weltabex.easytemp.activities.details.DetailsActivity
import com.weltabex.easytemp.databinding.ActivityStoreMapMainBinding
import com.weltabex.easytemp.databinding.SensorMapInfoContentBinding
import com.weltabex.easytemp.objects.Store
import com.weltabex.easytemp.utils.AppUtils
import com.weltabex.easytemp.utils.SnoozeAlarmDataObject
import com.weltabex.easytemp.utils.StoreDataManager
import com.weltabex.easytemp.utils.setMultipleClickListener
import com.weltabex.easytemp.utils.setSafeOnClickListener
import com.zaldaro.syossdk.AppUser
import com.zaldaro.syossdk.AuthManager
import com.zaldaro.syossdk.AuthManagerDelegate
import com.zaldaro.syossdk.StoreManager
import com.zaldaro.syossdk.StoreMapManager
import com.zaldaro.syossdk.StoreMapManagerDelegate
import com.zaldaro.syossdk.SyosAPI
import com.zaldaro.syossdk.objects.BeaconState
import com.zaldaro.syossdk.objects.StoreData
import com.zaldaro.syossdk.objects.StoreMap
import com.zaldaro.syossdk.objects.StoreMapData
import com.zaldaro.syossdk.objects.UserNotificationSettings
import com.zaldaro.syossdk.restapi.ApiMethod
import com.zaldaro.syossdk.restapi.PartialAsyncResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.Timer
import java.util.TimerTask

/**
 * Same key string that onInfoWindowClick and the details button pass to DetailsActivity as a
 * literal, always with the value true.
 */
const val EXTRA_PREVIOUS_MAP_ACTIVITY = "com.weltabex.easytemp.PREVIOUS_MAP_ACTIVITY"

/**
 * Converts a dp value to pixels with the system display density and truncates the product: 16 at
 * density 2.0 gives 32, and 10 at density 1.75 gives 17 (17.5 cut down). The global layout
 * listener uses it for the 16 dp gap above the details panel.
 */
fun Int.getPx(): Int {
    val screenSize = Resources.getSystem().displayMetrics.density
    return (toFloat() * screenSize).toInt()
}

/**
 * Acts as its own map, marker, drawer and SDK callback, so all of these events land on this
 * instance. The auth and map-manager delegates are registered only between onStart and onStop.
 */
class StoreMapActivity :
    ChIntConnectionActivity(),
    NavigationView.OnNavigationItemSelectedListener,
    OnMapReadyCallback,
    GoogleMap.OnInfoWindowClickListener,
    GoogleMap.OnMarkerClickListener,
    GoogleMap.OnMapClickListener,
    AuthManagerDelegate,
    StoreMapManagerDelegate,
    OnMapsSdkInitializedCallback {
    /**
     * Built only in setupPeriodButtons, so it exists only after path mode has been set up.
     * setupMapAndGetEquipmentPath reads its selection only while the custom period button is
     * selected, and that button can only be selected after this setup.
     */
    private lateinit var dateRangePicker: MaterialDatePicker<Pair<Long, Long>>
    /**
     * Holds the path-mode state: the period range, the store id and the equipment path requests.
     * Its callbacks are added in onStart and removed in onStop.
     */
    val mapViewModel: MapViewModel by viewModels()
    /**
     * Set the first time path mode is set up, so the period buttons and the coordinate collector
     * are wired only once per activity, even when the map is loaded again.
     */
    private var mapViewModelCoordinatesIsInit =
        false

    /**
     * Parsed from the deeplink extra. When it is set and the store id is not in the loaded list,
     * initData hands the link to the browser instead of showing the map.
     */
    private var fallbackUri: Uri? =
        null
    /**
     * Back handling in order. In drawer mode an open drawer is closed and nothing else happens.
     * Otherwise drawer mode returns to MainActivity with clear-top, and non-drawer mode just
     * finishes. noStoreErrorHandle and onSupportNavigateUp call this directly as well.
     */
    private val backPressedCallback =
        object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                Log.d(
                    "StoreMapActivity",
                    "useDrawer = $useDrawer"
                )
                if (useDrawer)
                    if (binding.drawerLayout.isDrawerOpen(
                            GravityCompat.START
                        )
                    ) {
                        binding.drawerLayout.closeDrawer(
                            GravityCompat.START
                        )
                        return
                    }
                if (useDrawer) {
                    AppUtils.openActivityClearTop(
                        this@StoreMapActivity,
                        MainActivity::class.java
                    )
                } else {
                    finish()
                }
            }

        }
    /**
     * True when the activity was opened with the drawer extra or from a deeplink. It decides
     * between the navigation drawer and an up arrow, and what back does.
     */
    private var useDrawer = false
    /**
     * Id of the thing whose details panel is open, 0 when none. It starts from the intent extra,
     * and in path mode it also picks which thing's path is requested.
     */
    var thingId =
        0
    /**
     * Marker whose details panel is open, null when nothing is selected. onMapClick and
     * selectStore replay a click on it to close the panel.
     */
    private var selectedMarker: Marker? =
        null
    /**
     * 0 means no store is chosen yet; it is replaced by the saved id or, after loading, by the
     * first store. -1 makes initData show the store-not-found dialog. getStoreMap and checkStore
     * compare StoreManager's current store with this value.
     */
    private var currentStoreId = 0
    /**
     * Keeps initData from running twice. It is cleared only on a null response or a request error,
     * so after a successful load any later call returns at once.
     */
    private var isInitializing = false
    /**
     * Stores from the last initData response, without the deleted ones. It stays empty until a
     * load succeeds, and selectStore does nothing while it is empty.
     */
    private var stores: ArrayList<Store> =
        arrayListOf()
    /**
     * Plan data from initializeStoreMap or onEditNickname. The details panel and the nickname
     * editors read it with !!, so they rely on a plan having been loaded.
     */
    private var currentStoreMapData: StoreMapData? =
        null
    /**
     * True while a map load is running, and getStoreMap returns early while it is set. It is
     * cleared by checkStore's retry, by onDataError, by the no-map branch and after the path
     * request is sent.
     */
    var isMapLoading = false

    /**
     * Set in onMapReady. getStoreMap checks isInitialized, so no load starts before the map
     * exists.
     */
    lateinit var mMap: GoogleMap

    /**
     * Handles the result of SelectStoreActivity; if the store id extra is missing, the current id
     * is kept. The id is saved, the map is reloaded and the filter label is set, using the first
     * store's name when the id is not in stores. selectStore only launches this when stores is
     * non-empty, so index 0 exists.
     */
    private val selectStoreResultLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                result.data?.let {
                    currentStoreId =
                        it.getIntExtra(
                            "com.weltabex.easytemp.RESULT_STORE_ID",
                            currentStoreId
                        )
                    AppUtils.manageStoreId(
                        this,
                        currentStoreId,
                        AppUtils.StoreIDAction.SAVE
                    )
                    getStoreMap(
                        currentStoreId
                    )
                    val storesIndex =
                        stores.indexOfFirst { store -> store.storeId == currentStoreId }
                    binding.appBarStoreMap.selectStoreFilter.setText(
                        stores[if (storesIndex != -1) storesIndex else 0].name
                    )
                }
            }
        }

    /**
     * Runs the one-second retry that getStoreMap schedules. It is cancelled in onDestroy and
     * cannot be used after that.
     */
    private val timer =
        Timer()
    /**
     * The TimerTask runs on the timer's own thread, so it only posts a message here. checkStore
     * then runs on the main thread, where views and the map may be touched, and it uses the store
     * id current at the moment the message is handled.
     */
    private val timerHandler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(
            msg: Message
        ) {
            checkStore(currentStoreId)
        }
    }

    lateinit var binding:
            ActivityStoreMapMainBinding

    /**
     * Order matters here. Extras that can force drawer mode are read before the drawer or up arrow
     * is set up, and the saved store id is loaded before the map is requested. Data loading itself
     * waits for onMapReady.
     */
    override fun onCreate(
        savedInstanceState: Bundle?
    ) {
        super.onCreate(savedInstanceState)
        // Asks for the latest map renderer. onMapsSdkInitialized only logs which renderer was
        // actually used.
        MapsInitializer.initialize(
            applicationContext,
            MapsInitializer.Renderer.LATEST, this
        )
        binding =
            ActivityStoreMapMainBinding.inflate(
                layoutInflater
            )
        setContentView(binding.root)

        // The extra defaults to false, so a plain launch shows an up arrow instead of the drawer.
        useDrawer = intent.getBooleanExtra(
            "com.weltabex.easytemp.USE_DRAWER", false
        )

        setSupportActionBar(
            binding.appBarStoreMap.toolbar
        )

        // Store id from an alarm, 0 when absent. A value of 0 later falls back to the saved id.
        currentStoreId = intent.getIntExtra(
            "com.weltabex.easytemp.ALARM_STORE_ID",
            0
        )

        // A deeplink saves the alarm store id in StoreDataManager and in the saved preference. It
        // keeps the link for the browser fallback and forces drawer mode.
        val encodedUrl =
            intent.getStringExtra("com.weltabex.syos.easy.DEEPLINK_STRING")
        encodedUrl?.let {
            StoreDataManager.currentStoreId =
                currentStoreId
            AppUtils.manageStoreId(
                this,
                currentStoreId,
                AppUtils.StoreIDAction.SAVE
            )
            fallbackUri = Uri.parse(encodedUrl)
            useDrawer = true
        }

        // Drawer mode gets the hamburger toggle, item handling and the drawer header. Otherwise
        // the drawer is locked closed and the toolbar shows an up arrow, handled by
        // onSupportNavigateUp.
        if (useDrawer) {
            val toggle =
                ActionBarDrawerToggle(
                    this,
                    binding.drawerLayout,
                    binding.appBarStoreMap.toolbar,
                    R.string.navigation_drawer_open,
                    R.string.navigation_drawer_close
                )
            binding.drawerLayout.addDrawerListener(
                toggle
            )
            toggle.syncState()
            binding.navView.setNavigationItemSelectedListener(
                this
            )
            setupDrawer()
        } else {
            binding.drawerLayout.setDrawerLockMode(
                DrawerLayout.LOCK_MODE_LOCKED_CLOSED
            )
            val actionBar: ActionBar? =
                supportActionBar
            actionBar?.setDisplayHomeAsUpEnabled(
                true
            )
        }
        this.onBackPressedDispatcher.addCallback(
            this,
            backPressedCallback
        )

        thingId = intent.getIntExtra(
            "com.weltabex.easytemp.THING_ID", 0
        )

        // Falls back to the saved store id, or 0 when none is saved; initData then replaces 0 with
        // the first store.
        if (currentStoreId == 0) {
            currentStoreId =
                AppUtils.manageStoreId(
                    this,
                    null,
                    AppUtils.StoreIDAction.LOAD
                ) ?: 0
        }

        // The map arrives later in onMapReady, which starts loading. If the fragment is not found,
        // nothing is loaded.
        val mapFragment =
            supportFragmentManager.findFragmentById(
                R.id.map
            ) as SupportMapFragment?
        mapFragment?.getMapAsync(this)

        val storeMapLayout =
            binding.appBarStoreMap.activityStoreMap
        binding.appBarStoreMap.selectStoreFilter.setOnClickListener {
            selectStore()
        }

        storeMapLayout.mapConstraintLayout
            .viewTreeObserver
            .addOnGlobalLayoutListener {
                // Runs on every layout pass while the details panel is visible and a marker is
                // selected. Example: a 1000 px map gives mapHeight 500, and a 560 px panel plus 16
                // dp (32 px at density 2) gives 592. The offset is then 92, so the camera centres
                // 92 px below the marker and the marker sits 92 px above the centre. On later
                // passes the computed point is already the centre, so the camera stays put.
                if (storeMapLayout.mapDetailsInfo.visibility == View.VISIBLE &&
                    selectedMarker != null
                ) {
                    // calculate visible map height
                    val mapHeight =
                        storeMapLayout.map.height / 2
                    // calculate details info container height
                    val infoContainerHeight =
                        storeMapLayout.mapDetailsInfo.height + 16.getPx()
                    // calculate visible/hidden map part
                    val visibilityOffset =
                        if (mapHeight < infoContainerHeight) infoContainerHeight - mapHeight else 0

                    if (visibilityOffset > 0) {
                        // get map camera projection
                        val projection =
                            mMap.projection
                        // get selected marker screen location
                        val markerScreenLocation =
                            projection.toScreenLocation(
                                selectedMarker!!.position
                            )
                        // move marker to hidden map part bottom
                        val newMarkerScreenLocation =
                            Point(
                                markerScreenLocation.x,
                                markerScreenLocation.y + visibilityOffset
                            )
                        val newLatLng =
                            projection.fromScreenLocation(
                                newMarkerScreenLocation
                            )
                        // Never zooms out: a current zoom of 15 is kept, while a zoom of 10 is
                        // raised to 12.
                        val zoom =
                            if (mMap.cameraPosition.zoom > 12) mMap.cameraPosition.zoom else 12f
                        mMap.moveCamera(
                            CameraUpdateFactory.newLatLngZoom(
                                newLatLng,
                                zoom
                            )
                        )
                    }
                }
            }

        // Two inline editors: the title row edits the module nickname and the second row edits the
        // thing nickname. Opening one closes the other, so only one edit field shows at a time.
        with(storeMapLayout) {
            mdiFridgeNicknameEditButton.setSafeOnClickListener {
                mdiTitleTextLayout.visibility =
                    View.GONE
                mdiTitleEditLayout.visibility =
                    View.VISIBLE
                if (moduleNicknameLinearLayout.visibility == View.GONE) {
                    moduleNicknameLinearLayout.visibility =
                        View.VISIBLE
                    mdiModuleEditLayout.visibility =
                        View.GONE
                }
                // Fills the editor with the nickname of the module that holds the selected thing.
                val module =
                    currentStoreMapData!!.getModuleWithThing(
                        thingId
                    )
                mdiFridgeNicknameEditText.setText(
                    module.nickname
                )
            }
            mdiFridgeNicknameEditDone.setSafeOnClickListener {
                val nickname =
                    mdiFridgeNicknameEditText.text.toString()
                val module =
                    currentStoreMapData!!.getModuleWithThing(
                        thingId
                    )
                AppUtils.hideKeyboard(
                    mdiFridgeNicknameEditText
                )
                // An empty or unchanged nickname just closes the editor and sends no request.
                // Otherwise the loading overlay stays until onEditNickname applies the new data
                // and closes the editor.
                if (nickname.isEmpty() || module.nickname == nickname
                ) {
                    storeMapLayout.mdiTitleTextLayout.visibility =
                        View.VISIBLE
                    storeMapLayout.mdiTitleEditLayout.visibility =
                        View.GONE
                } else {
                    storeMapLayout.mapLoadingConstraintLayout.visibility =
                        View.VISIBLE
                    StoreMapManager.getInstance()
                        .editNickname(module.moduleId, nickname)
                }
            }
            mdiFridgeNicknameEditCancel.setSafeOnClickListener {
                storeMapLayout.mdiTitleTextLayout.visibility =
                    View.VISIBLE
                storeMapLayout.mdiTitleEditLayout.visibility =
                    View.GONE
                AppUtils.hideKeyboard(
                    mdiFridgeNicknameEditText
                )
            }
            mdiModuleNicknameEditButton.setSafeOnClickListener {
                moduleNicknameLinearLayout.visibility =
                    View.GONE
                mdiModuleEditLayout.visibility =
                    View.VISIBLE
                if (mdiTitleTextLayout.visibility == View.GONE) {
                    mdiTitleTextLayout.visibility =
                        View.VISIBLE
                    mdiTitleEditLayout.visibility =
                        View.GONE
                }
                // Fills the editor with the selected thing's nickname, looked up inside its
                // module.
                val thing =
                    currentStoreMapData!!.getModuleWithThing(
                        thingId
                    ).getThing(thingId)
                mdiModuleNicknameEditText.setText(
                    thing.nickname
                )
            }
            mdiModuleNicknameEditDone.setSafeOnClickListener {
                val nickname =
                    mdiModuleNicknameEditText.text.toString()
                val module =
                    currentStoreMapData!!.getModuleWithThing(
                        thingId
                    )
                val thing = module.getThing(thingId)
                AppUtils.hideKeyboard(
                    mdiModuleNicknameEditText
                )
                // Same rule as the module editor: no request for empty or unchanged text.
                // onEditNickname closes this editor once the edit comes back.
                if (nickname.isEmpty() || thing.nickname == nickname
                ) {
                    storeMapLayout.moduleNicknameLinearLayout.visibility =
                        View.VISIBLE
                    storeMapLayout.mdiModuleEditLayout.visibility =
                        View.GONE
                } else {
                    storeMapLayout.mapLoadingConstraintLayout.visibility =
                        View.VISIBLE
                    StoreMapManager.getInstance().editThingNickname(
                        module.moduleId,
                        thing.id,
                        nickname
                    )
                }
            }
            mdiModuleNicknameEditCancel.setSafeOnClickListener {
                storeMapLayout.moduleNicknameLinearLayout.visibility =
                    View.VISIBLE
                storeMapLayout.mdiModuleEditLayout.visibility =
                    View.GONE
                AppUtils.hideKeyboard(
                    mdiModuleNicknameEditText
                )
            }
        }

        // Always returns true, so the tapped item is shown as selected. nav_map is this screen and
        // does nothing, which also makes the selection set in onResume harmless.
        binding.appBarStoreMap.bottomNavView.setOnItemSelectedListener {
            when (it.itemId) {
                R.id.nav_home -> {
                    AppUtils.openActivityClear(
                        this@StoreMapActivity,
                        MainActivity::class.java
                    )
                }

                R.id.nav_map -> {
                }

                R.id.nav_qr_code_scan -> {
                    qrCodeButtonClick()
                }

                // Opens the equipment list with the alarm-type extra set to 1, clearing the stack
                // above an existing instance.
                R.id.nav_alarms -> {
                    Intent(
                        this@StoreMapActivity,
                        EquipmentListActivity::class.java
                    ).apply {
                        this.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                        putExtra(
                            "com.weltabex.syoseasy.EQUIPMENT_ALARM_TYPE",
                            1
                        )
                    }.also {
                        startActivity(it)
                    }
                }

                R.id.nav_reports -> {
                    AppUtils.openActivityClearTop(
                        this@StoreMapActivity,
                        ConfigActivity::class.java
                    )
                }
            }
            true
        }
    }

    /**
     * Needs a network connection; without one, a non-cancellable dialog is shown. With network but
     * no camera permission, the permission is requested and the scanner does not open on this tap.
     */
    private fun qrCodeButtonClick() {
        if (isNetworkActive()) {

            if (ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.CAMERA
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                ActivityCompat.requestPermissions(
                    this,
                    arrayOf(
                        Manifest.permission.CAMERA
                    ),
                    PERMISSION_REQUEST_CAMERA
                )

            } else {
                startActivity(
                    Intent(
                        this,
                        ScanActivity::class.java
                    )
                )
            }

        } else {
            AlertDialog.Builder(
                this
            ).setMessage(R.string.no_internet_connection_error_text).setCancelable(
                false
            )
                .setPositiveButton(android.R.string.ok) { _, _ -> }
                .show()
        }
    }

    /**
     * Opens the deeplink URI in a new task with the old task cleared, then finishes this activity.
     */
    private fun openDeeplinkInBrowser() {
        Intent(
            Intent.ACTION_VIEW
        ).apply {
            flags =
                Intent.FLAG_ACTIVITY_NEW_TASK or
                        Intent.FLAG_ACTIVITY_CLEAR_TASK
            data = fallbackUri
        }.also {
            startActivity(
                it
            )
            finish()
        }
    }

    /**
     * Delegates are registered only while the activity is started, so map data, nickname results
     * and logout reach it only while it is visible. onStop undoes each registration.
     */
    override fun onStart() {
        super.onStart()
        AuthManager.getInstance().addCallback(
            this
        )
        StoreMapManager.getInstance().addCallback(
            this
        )
        mapViewModel.addCallbacks()
    }

    override fun onStop() {
        super.onStop()
        AuthManager.getInstance().removeCallback(
            this
        )
        StoreMapManager.getInstance().removeCallback(
            this
        )
        mapViewModel.removeCallbacks()
    }

    /**
     * Cancels the retry timer and drops queued messages before destruction, so checkStore cannot
     * run on a destroyed activity.
     */
    override fun onDestroy() {
        timer.cancel()
        timerHandler.removeCallbacksAndMessages(
            null
        )
        super.onDestroy()
    }

    /**
     * The header greeting uses the user's name, then the login when the name is null or empty,
     * then nothing. For example, a user with an empty name and login x gets ", x" inserted into
     * the greeting format. The version label opens ChooseEnvironmentActivity through
     * setMultipleClickListener, and a failed package lookup leaves the label unchanged.
     */
    private fun setupDrawer() {
        val user: AppUser? =
            AuthManager.getInstance().currentUser
        var userName: String? =
            user?.name
        if (user != null && userName.isNullOrEmpty()) {
            userName = user.login
        }
        val longText: String =
            getString(
                R.string.hello_text_format,
                if (!userName.isNullOrEmpty()) ", $userName" else ""
            )
        binding.navView.getHeaderView(0).findViewById<TextView>(
            R.id.helloTextView
        ).text = longText
        var versionStr: String
        try {
            val pInfo: PackageInfo =
                packageManager.getPackageInfo(
                    packageName, 0
                )
            versionStr = String.format("v.%s", pInfo.versionName)
            binding.navVersionTextView.text = versionStr
            binding.navVersionTextView.setMultipleClickListener {
                startActivity(
                    Intent(
                        this@StoreMapActivity,
                        ChooseEnvironmentActivity::class.java
                    )
                )
            }
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
    }

    /**
     * Without the drawer, the up arrow acts like back, which finishes the activity. With the
     * drawer, the toggle handles the home button.
     */
    override fun onSupportNavigateUp(): Boolean {
        if (!useDrawer) {
            backPressedCallback.handleOnBackPressed()
        }
        return super.onSupportNavigateUp()
    }

    /**
     * Only a marker tagged with InfoWindowData opens Details. mBeaconState["status"] carries the
     * numeric state mapped below, and any unlisted code falls back to HIGH_TEMPERATURE.
     */
    override fun onInfoWindowClick(
        marker: Marker
    ) {
        val data =
            marker.tag as? InfoWindowData ?: return
        val intent =
            Intent(
                this,
                DetailsActivity::class.java
            )
        intent.putExtra(
            "com.weltabex.easytemp.PREVIOUS_MAP_ACTIVITY", true
        )
        intent.putExtra(
            "com.weltabex.easytemp.THING_ID",
            data.thingId
        )
        val alarmType: BeaconState =
            when (data.mBeaconState[
                "status"
            ]) {
                0 -> BeaconState.NO_ALARMS
                2 -> BeaconState.OFFLINE
                4 -> BeaconState.RISK
                5 -> BeaconState.TURNED_OFF
                6 -> BeaconState.DEFROST
                7 -> BeaconState.HIGH_TEMPERATURE
                8 -> BeaconState.OPEN_DOOR
                9 -> BeaconState.CRITICAL_TEMPERATURE
                11 -> BeaconState.ALARM_DISABLED
                else -> BeaconState.HIGH_TEMPERATURE
            }
        // ALARM_TYPE_STRING and ALARM_DISABLED_TYPE are added only when set, so DetailsActivity
        // finds them absent otherwise.
        intent.putExtra(
            "com.weltabex.easytemp.ALARM_TYPE", alarmType
        )
        if (data.alarmType != null)
            intent.putExtra(
                "com.weltabex.easytemp.ALARM_TYPE_STRING",
                data.alarmType
            )
        if (data.alarmDisabledType != null)
            intent.putExtra(
                "com.weltabex.easytemp.ALARM_DISABLED_TYPE",
                data.alarmDisabledType
            )
        startActivity(
            intent
        )
    }

    /**
     * Path markers, which carry no StoreMapData.Thing tag, keep the map's default click (centre and
     * info window), also after the listeners were set for a store plan. Clicking the selected
     * marker again deselects it: gestures come back, the map margins reset and the panel hides.
     * Returning true consumes the click, so the Maps SDK neither centres the marker nor opens its
     * info window.
     */
    override fun onMarkerClick(marker: Marker): Boolean {
        val clickedThing =
            marker.tag as? StoreMapData.Thing ?: return false
        val storeMapLayout =
            binding.appBarStoreMap.activityStoreMap
        // Closes whichever nickname editor is open, dropping the typed text unsaved, before the
        // panel switches or hides.
        if (storeMapLayout.mdiTitleTextLayout.visibility == View.GONE) {
            storeMapLayout.mdiTitleTextLayout.visibility =
                View.VISIBLE
            storeMapLayout.mdiTitleEditLayout.visibility =
                View.GONE
            AppUtils.hideKeyboard(
                storeMapLayout.mdiFridgeNicknameEditText
            )
        } else if (storeMapLayout.moduleNicknameLinearLayout.visibility == View.GONE) {
            storeMapLayout.moduleNicknameLinearLayout.visibility =
                View.VISIBLE
            storeMapLayout.mdiModuleEditLayout.visibility =
                View.GONE
            AppUtils.hideKeyboard(
                storeMapLayout.mdiModuleNicknameEditText
            )
        }
        val mapParams: ViewGroup.MarginLayoutParams =
            storeMapLayout.map.layoutParams as ViewGroup.MarginLayoutParams
        // Deselecting clears thingId and selectedMarker, which also stops the layout listener's
        // camera shift.
        if (clickedThing.id ==
            thingId
        ) {
            mMap.uiSettings.setScrollGesturesEnabled(
                true
            )
            mMap.uiSettings.setZoomGesturesEnabled(
                true
            )
            mapParams.setMargins(
                0, 0, 0, 0
            )
            storeMapLayout.map.layoutParams =
                mapParams
            storeMapLayout.mapDetailsInfo.visibility =
                View.GONE
            thingId = 0
            selectedMarker = null
            return true
        } else {
            // Selecting another marker shows the panel and turns off scroll and zoom, so the map
            // stays put under it. Taps on the map still arrive through onMapClick.
            storeMapLayout.mapDetailsInfo.visibility =
                View.VISIBLE
            mMap.uiSettings.setScrollGesturesEnabled(
                false
            )
            mMap.uiSettings.setZoomGesturesEnabled(
                false
            )
            thingId =
                clickedThing.id
            selectedMarker =
                marker
        }

        // The panel is filled from currentStoreMapData, not from the marker tag, so it shows the
        // latest nickname edits.
        val module =
            currentStoreMapData!!.getModuleWithThing(
                clickedThing.id
            )
        val thing = module.getThing(
            clickedThing.id
        )
        storeMapLayout.mdiFridgeNickname.text =
            module.typeName + " " + module.nickname
        // colorString is expected in #RRGGBB form. It tints the icon, the temperature and the
        // status texts.
        val thingColor =
            Color.parseColor(
                thing.colorString
            )
        // A disabled alarm gets its own untinted icon. Otherwise a door or temperature icon is
        // shown, tinted with the status colour.
        if (thing.alarmType ==
            "alarm_disabled"
        ) {
            storeMapLayout.mdiTemperatureImage.setImageResource(
                R.drawable.ic_alarm_disabled
            )
        } else {
            storeMapLayout.mdiTemperatureImage.setImageResource(
                if (thing.isDoor) R.drawable.ic_outline_sensor_door_24 else R.drawable.ic_temperature
            )
            storeMapLayout.mdiTemperatureImage.drawable?.let {
                DrawableCompat.setTint(
                    it, thingColor
                )
            }
        }
        storeMapLayout.mdiTemperature.text =
            if (thing.isDoor) {
                getString(
                    R.string.door_title
                )
            } else {
                thing.temperature
            }
        // Doors show a word instead of a number, so they get 32 sp instead of 48 sp.
        storeMapLayout.mdiTemperature.setTextSize(
            TypedValue.COMPLEX_UNIT_SP,
            if (thing.isDoor) 32f else 48f
        )
        storeMapLayout.mdiTemperature.setTextColor(
            thingColor
        )
        storeMapLayout.mdiStatusIcon.drawable?.let {
            DrawableCompat.setTint(
                it, thingColor
            )
        }
        // Replacing # with #1A adds an alpha byte of 0x1A (26 of 255, about 10 %): #FF0000 becomes
        // #1AFF0000, a faint version of the status colour for the icon background.
        storeMapLayout.mdiStatusIcon.background?.let {
            DrawableCompat.setTint(
                it,
                Color.parseColor(
                    thing.colorString.replace(
                        "#",
                        "#1A"
                    )
                )
            )
        }
        with(storeMapLayout) {
            mdiStatusTitle.setTextColor(
                thingColor
            )
            mdiStatus.setTextColor(
                thingColor
            )
            mdiStatus.text =
                getString(
                    AppUtils.getAlarmStatusTitle(
                        thing.status
                    )
                )
        }
        // Modules flagged to show device ids get the sensor title and the formatted device name,
        // with the thing nickname editor hidden. Other modules get the alarm module title and an
        // editable thing nickname.
        if (module.isShowDeviceIdInsteadThingId) {
            storeMapLayout.mdiModuleIcon.visibility =
                View.GONE
            storeMapLayout.mdiModuleNicknameEditButton.visibility =
                View.GONE
            storeMapLayout.mdiSensorIcon.visibility =
                View.VISIBLE
            storeMapLayout.mdiModuleTitle.text =
                getString(
                    R.string.info_sensor_title
                )
            storeMapLayout.mdiModuleNickname.text =
                thing.formattedDeviceName
        } else {
            storeMapLayout.mdiModuleIcon.visibility =
                View.VISIBLE
            storeMapLayout.mdiModuleNicknameEditButton.visibility =
                View.VISIBLE
            storeMapLayout.mdiSensorIcon.visibility =
                View.GONE
            storeMapLayout.mdiModuleTitle.text =
                getString(
                    R.string.alarm_module_title
                )
            storeMapLayout.mdiModuleNickname.text =
                thing.nickname
        }
        storeMapLayout.mdiProduct.text =
            thing.product
        storeMapLayout.mdiSection.text =
            thing.section
        // The listener is replaced on every selection, so it always holds the thing shown now.
        storeMapLayout.detailsButton.setSafeOnClickListener {
            val intent =
                Intent(
                    this,
                    DetailsActivity::class.java
                )
            intent.putExtra(
                "com.weltabex.easytemp.PREVIOUS_MAP_ACTIVITY", true
            )
            intent.putExtra(
                "com.weltabex.easytemp.THING_ID",
                thing.id
            )
            // Maps the thing's alarm type string to a BeaconState. Both no_alarm and no_alarms
            // mean no alarms, and any other string, null included, falls back to HIGH_TEMPERATURE.
            val alarmType =
                when (thing.alarmType) {
                    "temperature_attention" -> BeaconState.HIGH_TEMPERATURE
                    "critical_temperature" -> BeaconState.CRITICAL_TEMPERATURE
                    "no_alarms" -> BeaconState.NO_ALARMS
                    "no_alarm" -> BeaconState.NO_ALARMS
                    "open_door" -> BeaconState.OPEN_DOOR
                    "break" -> BeaconState.RISK
                    "turned_off" -> BeaconState.TURNED_OFF
                    "offline" -> BeaconState.OFFLINE
                    "alarm_disabled" -> BeaconState.ALARM_DISABLED
                    "misconfigured_defrost" -> BeaconState.DEFROST
                    else -> BeaconState.HIGH_TEMPERATURE
                }
            intent.putExtra(
                "com.weltabex.easytemp.ALARM_TYPE", alarmType
            )
            if (!thing.alarmType.isNullOrEmpty())
                intent.putExtra(
                    "com.weltabex.easytemp.ALARM_TYPE_STRING",
                    thing.alarmType
                )
            startActivity(
                intent
            )
        }
        // Centres the selected marker at zoom 12 or more. The layout listener then shifts it up if
        // the panel would cover it.
        mMap.moveCamera(
            CameraUpdateFactory.newLatLngZoom(
                marker.position,
                if (mMap.cameraPosition.zoom > 12) mMap.cameraPosition.zoom else 12f
            )
        )
        return true
    }

    /**
     * A tap on empty map while a marker is selected replays a click on that marker, which
     * deselects it and hides the panel.
     */
    override fun onMapClick(
        position: LatLng
    ) {
        if (selectedMarker != null) {
            onMarkerClick(
                selectedMarker!!
            )
        }
    }

    /**
     * Loads the store list once the map exists. It skips when already running and stops on store
     * id -1. On success it filters, sorts and picks the current store, then loads that store's
     * map.
     */
    private fun initData() {

        if (isInitializing) return
        isInitializing = true

        // -1 marks a store that was not found, and the only way on is back to MainActivity.
        if (currentStoreId ==
            -1) {
            AlertDialog.Builder(
                this
            ).setMessage(
                R.string.store_not_found
            )
                .setCancelable(
                    false
                )
                .setPositiveButton(
                    R.string.button_ok
                ) { _, _ ->
                    AppUtils.openActivityClear(
                        this,
                        MainActivity::class.java
                    )
                }
                .show()
            return
        }

        SyosAPI.getAllStores().execute(
            object :
                PartialAsyncResult<Array<StoreData>?>() {
                override fun success(
                    response: Array<StoreData>?,
                    method: ApiMethod<Array<StoreData>?>
                ) {
                    // A null list logs the user out. onUserLoggedOut then opens the login screen,
                    // as long as the delegate is registered.
                    if (response == null) {
                        isInitializing =
                            false
                        AuthManager.getInstance()
                            .logout()
                        return
                    }

                    stores.clear()
                    for (store in response) {
                        if (store.isDeleted) continue
                        stores.add(
                            Store(
                                store
                            )
                        )
                    }

                    // With no non-deleted store, the dialog's exit button runs the back logic, and
                    // isInitializing stays set.
                    if (stores.isEmpty()) {
                        noStoreErrorHandle()
                        return
                    }
                    // StoreIdComparator sets the order. When currentStoreId is 0, the first store
                    // after sorting becomes current.
                    if (stores.size > 1) {
                        stores.sortWith(
                            StoreIdComparator()
                        )
                    }

                    if (currentStoreId ==
                        0) {
                        currentStoreId =
                            stores[0]
                                .storeId
                    }

                    val currentStore =
                        stores.find { store ->
                            store.storeId == currentStoreId
                        }

                    // A deeplink to a store missing from the list goes to the browser. Without a
                    // deeplink, an unknown id is kept and the label falls back to the first store.
                    if (currentStore == null && fallbackUri != null) {
                        openDeeplinkInBrowser()
                        return
                    }

                    // The current store is set before getStoreMap runs. getStoreMap compares
                    // StoreManager's current store with currentStoreId and, if they differ, checks
                    // again every second.
                    StoreManager.getInstance()
                        .setCurrentStore(
                            currentStoreId
                        )
                    val storesIndex =
                        stores.indexOfFirst { store -> store.storeId == currentStoreId }
                    binding.appBarStoreMap.selectStoreFilter.setText(
                        stores[if (storesIndex != -1) storesIndex else 0].name
                    )
                    getStoreMap(
                        currentStoreId
                    )

                    // The cache is filled only if empty. It holds the full response, including
                    // stores flagged as deleted, sorted with StoreDataNameComparator.
                    if (StoreDataManager.stores == null) {
                        val listToCreate: ArrayList<StoreData> =
                            arrayListOf()
                        listToCreate.addAll(
                            response
                        )
                        if (listToCreate.size > 1) {
                            listToCreate.sortWith(
                                StoreDataNameComparator()
                            )
                        }
                        StoreDataManager.stores =
                            listToCreate
                    }
                }

                // Clears the guard so a later onMapReady can retry, and leaves the error handling
                // itself to the base class.
                override fun error(
                    ex: Exception,
                    method: ApiMethod<Array<StoreData>?>
                ): Boolean {
                    isInitializing = false
                    return super.error(
                        ex, method
                    )
                }
            }
        )
    }

    /**
     * Non-cancellable dialog whose only button runs the back logic: to MainActivity in drawer
     * mode, otherwise finish.
     */
    private fun noStoreErrorHandle() {
        AlertDialog.Builder(
            this
        ).setMessage(R.string.no_store_error_message).setCancelable(
            false
        )
            .setNegativeButton(
                R.string.exit_text
            ) { _, _ ->
                backPressedCallback.handleOnBackPressed()
            }
            .show()
    }

    /**
     * Closes an open details panel first, then opens the store picker with a slide-up animation.
     * The result arrives in selectStoreResultLauncher.
     */
    private fun selectStore() {
        if (stores.isEmpty()) {
            return
        }

        if (selectedMarker != null) {
            onMarkerClick(
                selectedMarker!!
            )
        }

        (
                Intent(
                    this,
                    SelectStoreActivity::class.java
                ).also {
                    selectStoreResultLauncher.launch(
                        it
                    )
                    overridePendingTransition(
                        R.anim.activity_up_enter,
                        R.anim.activity_up_close
                    )
                }
                )
    }

    /**
     * Selects the map tab again each time the screen returns. When the shared snooze flag is set,
     * it is cleared here and the current store's map is reloaded once.
     */
    override fun onResume() {
        super.onResume()
        binding.appBarStoreMap.bottomNavView.setSelectedItemId(
            R.id.nav_map
        )
        if (SnoozeAlarmDataObject.isDisableStatusChanged) {
            SnoozeAlarmDataObject.isDisableStatusChanged =
                false
            getStoreMap(
                0
            )
        }
    }

    /**
     * The map starts with no base tiles; setupGoogleMap switches to the normal map only for path
     * stores. initData runs only after mMap is set, because getStoreMap needs it.
     */
    override fun onMapReady(
        googleMap: GoogleMap
    ) {
        googleMap.mapType =
            GoogleMap.MAP_TYPE_NONE
        mMap = googleMap

        initData()
    }

    /**
     * Path stores show the normal map and the period bar. Plan stores get this activity's marker,
     * info-window and map click listeners, no base map, no rotation, no map toolbar and a hidden
     * period bar. Listeners set for a plan stay on the map if a path store follows.
     */
    private fun setupGoogleMap(
        isPath: Boolean
    ) {
        if (isPath) {
            mMap.mapType =
                GoogleMap.MAP_TYPE_NORMAL
            binding.appBarStoreMap.activityStoreMap.periodLayout.visibility =
                View.VISIBLE

            // Only the first path setup wires the buttons and the collector; a later store in path
            // mode reuses them.
            if (mapViewModelCoordinatesIsInit)
                return
            else
                mapViewModelCoordinatesIsInit =
                    true

            setupPeriodButtons()
            lifecycleScope.launch {
                // The block passed to repeatOnLifecycle is executed when the lifecycle
                // is at least STARTED and is cancelled when the lifecycle is STOPPED.
                // It automatically restarts the block when the lifecycle is STARTED again.
                repeatOnLifecycle(
                    Lifecycle.State.STARTED
                ) {
                    observeStoreCoordinates()
                }
            }
        } else {
            mMap.setOnInfoWindowClickListener(
                this
            )
            mMap.setOnMarkerClickListener(
                this
            )
            mMap.setOnMapClickListener(
                this
            )
            mMap.mapType =
                GoogleMap.MAP_TYPE_NONE

            mMap.uiSettings.isRotateGesturesEnabled =
                false
            mMap.uiSettings.isMapToolbarEnabled =
                false

            binding.appBarStoreMap.activityStoreMap.periodLayout.visibility =
                View.GONE
        }
    }

    /**
     * Week is selected at the start, which matches the -7 default in setupMapAndGetEquipmentPath.
     */
    private fun setupPeriodButtons() {
        val storeMapLayout =
            binding.appBarStoreMap.activityStoreMap

        val periodButtonsList =
            arrayListOf(
                storeMapLayout.periodDay,
                storeMapLayout.periodWeek,
                storeMapLayout.period2Weeks,
                storeMapLayout.periodMonth,
                storeMapLayout.periodCustom
            )

        storeMapLayout.periodWeek.isSelected = true
        storeMapLayout.periodWeek.apply {
            isSelected = true
            setTextColor(
                ContextCompat.getColor(
                    this@StoreMapActivity,
                    R.color.colorPrimary
                )
            )
            setTypeface(
                null,
                Typeface.BOLD
            )
        }

        // DateValidatorPointBackward.now() disables future days, and setEnd makes the calendar end
        // at the current month.
        val constraintsBuilder =
            CalendarConstraints.Builder().setValidator(
                DateValidatorPointBackward.now()
            ).setEnd(
                Calendar.getInstance().timeInMillis
            )

        // The picker opens on the range the view model currently holds.
        dateRangePicker =
            MaterialDatePicker.Builder.dateRangePicker()
                .setTitleText(
                    "Selecione Datas"
                )
                .setCalendarConstraints(
                    constraintsBuilder.build()
                )
                .setSelection(
                    mapViewModel.getRange()
                )
                .build()

        dateRangePicker.addOnPositiveButtonClickListener { selection ->
            // the custom period may span at most one average month
            if (selection.second - selection.first > 2629800000L) {
                // Example: ends 30 days apart differ by 2 592 000 000 ms and pass. Ends 31 days
                // apart differ by 2 678 400 000 ms and only show this toast, leaving the buttons
                // and the map unchanged.
                Toast.makeText(
                    this@StoreMapActivity,
                    "The selected period is too long",
                    Toast.LENGTH_SHORT
                ).show()
            } else {
                // Accepting a range restyles all five buttons: custom turns bold in the primary
                // colour, and the rest turn normal and grey.
                for (periodButton in periodButtonsList) {
                    val isSelected =
                        periodButton === storeMapLayout.periodCustom
                    periodButton.isSelected =
                        isSelected
                    periodButton.setTextColor(
                        ContextCompat.getColor(
                            this,
                            if (isSelected) R.color.colorPrimary else R.color.graph_filter_unselect
                        )
                    )
                    periodButton.setTypeface(
                        null,
                        if (isSelected) Typeface.BOLD else Typeface.NORMAL
                    )
                }

                // Picker selections are UTC midnights, so the label is formatted in UTC. A single
                // day shows dd/MM/yyyy, and a range shows dd/MM - dd/MM.
                mMap.clear()
                storeMapLayout.periodCustom.text =
                    if (selection.first == selection.second) formatDateInUTC(
                        Date(
                            selection.first
                        ),
                        "dd/MM/yyyy"
                    ) else {
                        "${
                            formatDateInUTC(
                                Date(
                                    selection.first
                                ),
                                "dd/MM"
                            )
                        } - ${
                            formatDateInUTC(
                                Date(
                                    selection.second
                                ),
                                "dd/MM"
                            )
                        }"
                    }
                binding.appBarStoreMap.activityStoreMap.mapLoadingConstraintLayout.visibility =
                    View.VISIBLE
                mapViewModel.getEquipmentPathCustomPeriod(
                    selection
                )
            }
        }

        // A preset ignores clicks while it is already selected, but custom always opens the picker
        // so a new range can be chosen. A preset resets the custom label, restyles the buttons and
        // requests paths from now back 1, 7, 14 or 30 days.
        for (period in periodButtonsList) {
            period.setOnClickListener {
                if (!it.isSelected || it == storeMapLayout.periodCustom) {
                    if (it === storeMapLayout.periodCustom) {
                        dateRangePicker.show(
                            supportFragmentManager,
                            "Store map activity"
                        )
                    } else {
                        storeMapLayout.periodCustom.text =
                            resources.getText(
                                R.string.graph_period_custom
                            )
                        storeMapLayout.mapLoadingConstraintLayout.visibility =
                            View.VISIBLE
                        for (periodButton in periodButtonsList) {
                            val isSelected =
                                periodButton === it
                            periodButton.isSelected =
                                isSelected
                            periodButton.setTextColor(
                                ContextCompat.getColor(
                                    this,
                                    if (isSelected) R.color.colorPrimary else R.color.graph_filter_unselect
                                )
                            )
                            periodButton.setTypeface(
                                null,
                                if (isSelected) Typeface.BOLD else Typeface.NORMAL
                            )
                        }
                        val endDate =
                            Date()
                        val cal =
                            Calendar.getInstance()
                        cal.time =
                            endDate
                        when (it) {
                            storeMapLayout.periodDay -> {
                                cal.add(
                                    Calendar.DAY_OF_YEAR,
                                    -1
                                )
                            }

                            storeMapLayout.periodWeek -> {
                                cal.add(
                                    Calendar.DAY_OF_YEAR,
                                    -7
                                )
                            }

                            storeMapLayout.period2Weeks -> {
                                cal.add(
                                    Calendar.DAY_OF_YEAR,
                                    -14
                                )
                            }

                            storeMapLayout.periodMonth -> {
                                cal.add(
                                    Calendar.DAY_OF_YEAR,
                                    -30
                                )
                            }
                        }
                        val startDate =
                            cal.time

                        // Uses the device's local time with Locale.US. For example, a week pressed
                        // at 10:00 requests from 10:00 seven days earlier up to now, not from
                        // midnight.
                        val format =
                            SimpleDateFormat(
                                "yyyy-MM-dd'T'HH:mm:ss",
                                Locale.US
                            )
                        mMap.clear()
                        mapViewModel.getEquipmentPathPeriod(
                            format.format(
                                startDate
                            ), format.format(
                                endDate
                            )
                        )
                    }
                }
            }
        }
    }

    /**
     * Runs on the main thread one second after getStoreMap. If StoreManager now reports the wanted
     * store, the map is set up and loaded. Otherwise isMapLoading is cleared so getStoreMap can
     * run again and schedule the next check, so the check repeats every second until the store is
     * current.
     */
    private fun checkStore(
        storeId: Int
    ) {
        val currentStore =
            StoreManager.getInstance()
                .currentStore
        if (currentStore !=
            null && currentStore.storeId == currentStoreId
        ) {
            setupGoogleMapAndGetData()
        } else {
            isMapLoading = false
            getStoreMap(
                storeId
            )
        }
    }

    /**
     * A store whose type settings mark dynamic positions gets path mode; a null store or null
     * settings mean plan mode. Each branch asks StoreMapManager for its own kind of data.
     */
    private fun setupGoogleMapAndGetData() {
        val currentStore =
            StoreManager.getInstance()
                .currentStore
        val isPath =
            currentStore?.typeSettings?.isDynamicPosition ?: false
        setupGoogleMap(
            isPath
        )
        if (isPath) {
            StoreMapManager.getInstance()
                .getStoreList()
        } else {
            StoreMapManager.getInstance()
                .getStoreMap()
        }
    }

    /**
     * Loads the map for currentStoreId, so the 0 passed by onResume still reloads the current
     * store. It returns early before the map is ready or while a load runs. Otherwise it clears
     * the map, shows the loading overlay, and either loads at once or sets the store and checks
     * again after one second.
     */
    private fun getStoreMap(
        storeId: Int
    ) {
        val storeMapLayout =
            binding.appBarStoreMap.activityStoreMap

        if (!::mMap.isInitialized || isMapLoading)
            return

        isMapLoading = true
        Log.d(
            "StoreMapActivity",
            "getStoreMap for storeId = $currentStoreId"
        )
        storeMapLayout.noMapTextView.visibility =
            View.GONE
        storeMapLayout.mapLoadingConstraintLayout.visibility =
            View.VISIBLE
        mMap.clear()

        val currentStore =
            StoreManager.getInstance()
                .currentStore
        if (currentStore !=
            null && currentStore.storeId == currentStoreId
        ) {
            setupGoogleMapAndGetData()
        } else {
            StoreManager.getInstance()
                .setCurrentStore(
                    currentStoreId
                )

            // Retries after 1000 ms; timerHandler then calls checkStore on the main thread.
            timer.schedule(
                object :
                    TimerTask() {
                    override fun run() {
                        timerHandler.obtainMessage().sendToTarget()
                    }
                },
                1000
            )
        }
    }

    @Throws(
        ParseException::class
    )
    private fun getLocalFormatDate(
        date: Date
    ): String {
        val sdf =
            SimpleDateFormat(
                "yyyy-MM-dd",
                Locale.getDefault()
            )
        val sdf2 =
            SimpleDateFormat(
                "yyyy-MM-dd'T'HH:mm:ss",
                Locale.getDefault()
            )
        sdf2.timeZone =
            TimeZone.getTimeZone(
                "UTC"
            )
        sdf.timeZone =
            TimeZone.getTimeZone(
                "UTC"
            )
        val currDate =
            sdf.format(
                date
            )
        sdf.timeZone =
            TimeZone.getDefault()
        val localDate =
            sdf.parse(
                currDate
            )
        return sdf2.format(
            localDate!!
        )
    }

    /**
     * Builds the period for the path request from the period buttons. Custom uses the picker's
     * pair as the view model formats it, presets go back 1, 7, 14 or 30 days from now, and no
     * selection means 7. isMapLoading is cleared right after the request is sent.
     */
    private fun setupMapAndGetEquipmentPath(
        storeMapData: StoreMap
    ) {
        // take the selected thing, or the first one when nothing is selected
        var selectedThingId = 0
        // If thingId matches no thing, selectedThingId stays 0. The break leaves only the inner
        // loop, so the check after it stops the outer scan.
        for (module in storeMapData.modules) {
            for (filterThing in module.things) {
                if (thingId == 0 || filterThing.thingId == thingId) {
                    selectedThingId =
                        filterThing.thingId
                    break
                }
            }
            if (selectedThingId != 0) break
        }

        val fromDate: String
        val toDate: String

        if (binding.appBarStoreMap.activityStoreMap.periodCustom.isSelected) {
            val selectedDateRange =
                dateRangePicker.selection!!
            val parsedDatePair =
                mapViewModel.parseTimestampPairToStringPair(
                    selectedDateRange
                )
            fromDate =
                parsedDatePair.first
            toDate =
                parsedDatePair.second
        } else {
            val periodButtons =
                binding.appBarStoreMap.activityStoreMap
            val subtract =
                when {
                    periodButtons.periodDay.isSelected -> -1
                    periodButtons.periodWeek.isSelected -> -7
                    periodButtons.period2Weeks.isSelected -> -14
                    periodButtons.periodMonth.isSelected -> -30
                    else -> -7
                }
            val endDate =
                Date()
            val cal =
                Calendar.getInstance()
            cal.time =
                endDate
            cal.add(
                Calendar.DAY_OF_YEAR,
                subtract
            )
            val startDate =
                cal.time

            val format =
                SimpleDateFormat(
                    "yyyy-MM-dd'T'HH:mm:ss",
                    Locale.getDefault()
                )
            fromDate =
                format.format(
                    startDate
                )
            toDate =
                format.format(
                    endDate
                )
        }

        // The view model's store id is set before the path request is made.
        mMap.clear()
        mapViewModel.storeId =
            storeMapData.storeId
        mapViewModel.getEquipmentPath(
            selectedThingId,
            fromDate,
            toDate
        )
        isMapLoading =
            false
    }

    private fun initStoreMap(
        storeMapData: StoreMap
    ) {
        val storeMapLayout =
            binding.appBarStoreMap.activityStoreMap
        val map =
            storeMapData.maps[
                0
            ]

        if (map
                .mapId ==
            -1
            || map.tileAddress == null || map.tileOrigin == null || map.scaleCalc == null
        ) {
            isMapLoading =
                false
            storeMapLayout.mapLoadingConstraintLayout.visibility =
                View.GONE
            storeMapLayout.noMapTextView.visibility =
                View.VISIBLE
            return
        }

        val modules =
            storeMapData.modules
        GlobalScope.launch(
            Dispatchers.Main
        ) {
            drawStoreMap(
                maps = map,
                modules = modules,
                binding = storeMapLayout
            )
        }
    }

    /**
     * Plan data without a tile address, origin or scale shows the no-map text and ends the load.
     * Otherwise the data is kept for the panel and the editors, and the plan is drawn on the main
     * thread.
     */
    private fun initializeStoreMap(
        storeMapData: StoreMapData
    ) {
        val storeMapLayout =
            binding.appBarStoreMap.activityStoreMap
        if (storeMapData.tileAddress == null || storeMapData.tileOrigin == null || storeMapData.scaleCalc == null) {
            isMapLoading =
                false
            storeMapLayout.mapLoadingConstraintLayout.visibility =
                View.GONE
            storeMapLayout.noMapTextView.visibility =
                View.VISIBLE
            return
        }

        currentStoreMapData =
            storeMapData
        val modules =
            storeMapData.modules
        GlobalScope.launch(
            Dispatchers.Main
        ) {
            drawStoreMap(
                storeMapLayout,
                storeMapData,
                modules
            )
        }
    }

    /**
     * The map item does nothing because this is the map screen. Logout asks first, and answering
     * no checks the map item again. The drawer is closed and true is returned for every item.
     */
    override fun onNavigationItemSelected(
        item: MenuItem
    ): Boolean {
        when (item.itemId) {
            R.id.nav_home -> {
                AppUtils.openActivityClear(
                    this,
                    MainActivity::class.java
                )
            }

            R.id.nav_store_map -> {
            }

            R.id.nav_fridge_list -> {
                AppUtils.openActivityClearTop(
                    this,
                    SensorsListActivity::class.java
                )
            }

            R.id.nav_config -> {
                AppUtils.openActivityClearTop(
                    this,
                    ConfigActivity::class.java
                )
            }

            R.id.nav_logout -> {
                AlertDialog.Builder(
                    this
                )
                    .setTitle(
                        R.string.logout_text
                    )
                    .setMessage(
                        R.string.logout_confirm_text
                    )
                    .setCancelable(
                        false
                    )
                    .setPositiveButton(
                        R.string.yes_text
                    ) { _, _ ->
                        AuthManager.getInstance()
                            .logout()
                    }
                    .setNegativeButton(
                        R.string.no_text
                    ) { _, _ ->
                        binding.navView.setCheckedItem(
                            R.id.nav_store_map
                        )
                    }
                    .show()
            }
        }
        binding.drawerLayout.closeDrawer(
            GravityCompat.START
        )
        return true
    }

    override fun onUserLoggedIn(
        appUser: AppUser?
    ) {
    }

    override fun onUserLoginError(
        ex: Exception?
    ) {
    }

    /**
     * On logout, Firebase messaging auto-init is turned off and its token is deleted before
     * LoginActivity is opened with the stack cleared.
     */
    override fun onUserLoggedOut() {
        FirebaseMessaging.getInstance().isAutoInitEnabled =
            false
        FirebaseMessaging.getInstance().deleteToken()
        AppUtils.openActivityClear(
            this,
            LoginActivity::class.java
        )
    }

    override fun onBeginVerificationResult(
        sid: String?
    ) {
    }

    override fun onFinishVerificationResult(
        res: Boolean?
    ) {
    }

    override fun onGetPushStatus(
        status: Int?
    ) {
    }

    override fun onPushStatusError(
        ex: Exception?
    ) {
    }

    override fun onSetUserNotificationSetting(
        res: Boolean?
    ) {
    }

    override fun onGetUserNotificationsSettings(
        res: UserNotificationSettings?
    ) {
    }

    override fun onSignup(
        res: Boolean?
    ) {
    }

    override fun onSignupError(
        ex: Exception?
    ) {
    }

    override fun onResetPassword(
        res: Boolean?
    ) {
    }

    override fun onDeactivationResult(
        res: String?
    ) {
    }

    override fun onDeactivationError(
        ex: Exception?
    ) {
    }

    /**
     * Plan data is handed to initializeStoreMap.
     */
    override fun onMapDataLoad(
        storeMapData: StoreMapData
    ) {
        initializeStoreMap(
            storeMapData
        )
    }

    /**
     * Path store data is used only to pick a thing and a period before the equipment paths are
     * requested.
     */
    override fun onMapListLoad(
        storeMapData: StoreMap
    ) {
        setupMapAndGetEquipmentPath(
            storeMapData
        )
    }

    /**
     * Keeps the new data. Any editor still open (its display row hidden) shows the updated
     * nickname and is closed. The loading overlay is hidden in every case.
     */
    override fun onEditNickname(
        storeMapData: StoreMapData
    ) {
        currentStoreMapData =
            storeMapData
        val storeMapLayout =
            binding.appBarStoreMap.activityStoreMap
        if (storeMapLayout.mdiTitleTextLayout.visibility == View.GONE) {
            val module =
                currentStoreMapData!!.getModuleWithThing(
                    thingId
                )
            storeMapLayout.mdiFridgeNickname.text =
                module.typeName + " " + module.nickname
            storeMapLayout.mdiTitleTextLayout.visibility =
                View.VISIBLE
            storeMapLayout.mdiTitleEditLayout.visibility =
                View.GONE
        }
        if (storeMapLayout.moduleNicknameLinearLayout.visibility == View.GONE) {
            val thing =
                currentStoreMapData!!.getModuleWithThing(
                    thingId
                ).getThing(thingId)
            storeMapLayout.mdiModuleNickname.text =
                thing.nickname
            storeMapLayout.moduleNicknameLinearLayout.visibility =
                View.VISIBLE
            storeMapLayout.mdiModuleEditLayout.visibility =
                View.GONE
        }
        storeMapLayout.mapLoadingConstraintLayout.visibility =
            View.GONE
    }

    /**
     * Clears the loading guard so a later getStoreMap can start again.
     */
    override fun onDataError(
        ex: Exception
    ) {
        isMapLoading = false
        ex.printStackTrace()
    }

    override fun onMapsSdkInitialized(
        renderer: MapsInitializer.Renderer
    ) {
        // Only logs which renderer the SDK chose; nothing else depends on it.
        when (renderer) {
            MapsInitializer.Renderer.LATEST -> Log.d(
                "MapsDemo",
                "The latest version of the renderer is used."
            )

            MapsInitializer.Renderer.LEGACY -> Log.d(
                "MapsDemo",
                "The legacy version of the renderer is used."
            )
        }
    }

    /**
     * Formats in UTC with the device locale, so a UTC-midnight picker value prints as the picked
     * day in any time zone.
     */
    @SuppressLint("SimpleDateFormat")
    private fun formatDateInUTC(
        date: Date?,
        format: String?
    ): String {
        val sdf =
            SimpleDateFormat(
                format,
                Locale.getDefault()
            )
        sdf.timeZone =
            TimeZone.getTimeZone(
                "UTC"
            )
        return sdf.format(
            date
        )
    }

    /**
     * Info window content for markers tagged with InfoWindowData. getInfoWindow returns null, so
     * the SDK keeps its default frame and asks only for this content view.
     */
    internal class CustomInfoWindowAdapter(
        val context: Context
    ) : GoogleMap.InfoWindowAdapter {

        override fun getInfoWindow(marker: Marker): View? {
            return null
        }

        override fun getInfoContents(
            marker: Marker
        ): View {
            val binding =
                SensorMapInfoContentBinding.inflate(
                    LayoutInflater.from(
                        context
                    )
                )
            val infoWindowData =
                marker.tag as InfoWindowData?
            binding.infoContentFridgeTextView.text =
                infoWindowData?.mFridgeInstance
            // The sensor row is hidden when the sensor instance is null or empty.
            if (infoWindowData?.mSensorInstance == null || infoWindowData.mSensorInstance.isEmpty()) {
                binding.infoContentSensorTextView.visibility =
                    View.GONE
            } else {
                binding.infoContentSensorTextView.text =
                    infoWindowData.mSensorInstance
            }
            binding.infoContentSectorTextView.text =
                infoWindowData?.mSectorName
            binding.infoContentProductTextView.text =
                infoWindowData?.mProductName
            // mBeaconState holds resource ids: the colour under color, the status string under
            // text and the temperature background under temp_background. Missing keys fall back to
            // the offline colour and the grey background.
            val color =
                ContextCompat.getColor(
                    context,
                    infoWindowData?.mBeaconState?.get(
                        "color"
                    ) ?: R.color.infoContentStatusOffline
                )
            binding.infoContentStatusTextView.setTextColor(
                color
            )
            // The beacon status text is shown only for a marker with a device and a non-empty
            // sensor instance; otherwise the no-beacon string is used. A missing text key leaves
            // the layout's default text.
            val statusTextId =
                if (infoWindowData?.hasDevice ==
                    true
                    &&
                    !infoWindowData.mSensorInstance.isNullOrEmpty()
                ) {
                    infoWindowData.mBeaconState["text"]
                } else {
                    R.string.info_content_status_no_beacon
                }
            if (statusTextId != null) {
                binding.infoContentStatusTextView.setText(
                    statusTextId
                )
            }
            // Without a temperature, the temperature view is hidden.
            if (infoWindowData?.mTemperature != null) {
                binding.infoContentTemperatureTextView.text =
                    infoWindowData.mTemperature
                binding.infoContentTemperatureTextView.background =
                    ContextCompat.getDrawable(
                        context,
                        infoWindowData.mBeaconState["temp_background"]
                            ?: R.drawable.info_content_temp_background_grey
                    )
            } else {
                binding.infoContentTemperatureTextView.visibility =
                    View.GONE
            }
            return binding.root
        }
    }

    /**
     * Marker tag for info windows. mBeaconState holds resource ids for colour, text and
     * temperature background, plus the numeric status code read by onInfoWindowClick.
     */
    internal data class InfoWindowData(
        val mFridgeInstance: String,
        val mFridgeNickname: String?,
        val mSensorInstance: String?,
        val mOnlineStatus: Boolean,
        val mSectorName: String,
        val mProductName: String,
        val mTemperature: String?,
        val mBeaconState: Map<String, Int>,
        val thingId: Int,
        val hasDevice: Boolean,
        val alarmType: String? =
            null,
        val alarmDisabledType: Int? =
            null
    )

    companion object {
        /**
         * Request code passed with the camera permission request in qrCodeButtonClick.
         */
        private const val PERMISSION_REQUEST_CAMERA =
            9001
        private const val REQUEST_SELECT_STORE =
            102
    }
}
