/*
 * Shows the equipment health list for the signed-in client's stores, with favorites, sensor-state
 * and equipment-type filters, one sort at a time and text search. Data flows from initData through
 * StoreManager.loadStores to onStoresLoad, which picks the store ids. getClientModuleTypes then
 * asks MainDataManager for health data, and onGetEquipmentsHealthData builds allEquipmentData with
 * filterAndSortEquipment. getFilteredData turns allEquipmentData into equipmentData, the list
 * instance the adapter holds, and the filter, sort and search controls each refill that list in
 * place. The SDK delegates are attached only between onStart and onStop, and isInitializing keeps
 * store loading from starting twice.
 */
package com.weltabex.easytemp.activities

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.MenuItem
import android.view.View
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.view.GravityCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.navigation.NavigationView
import com.google.firebase.messaging.FirebaseMessaging
import com.weltabex.easytemp.R
import com.weltabex.easytemp.activities.authorization.LoginActivity
import com.weltabex.easytemp.databinding.ActivityEquipmentListMainBinding
import com.weltabex.easytemp.databinding.DialogFilterBinding
import com.weltabex.easytemp.databinding.DialogFilterEquipmentListBinding
import com.weltabex.easytemp.databinding.DialogMainStoreSelectBinding
import com.weltabex.easytemp.objects.Store
import com.weltabex.easytemp.recycler_view.EquipmentHealthRecyclerAdapter
import com.weltabex.easytemp.recycler_view.EquipmentItemSectionDecoration
import com.weltabex.easytemp.utils.AppUtils
import com.weltabex.easytemp.utils.SnoozeAlarmDataObject
import com.weltabex.easytemp.utils.setSafeOnClickListener
import com.zaldaro.syossdk.AppUser
import com.zaldaro.syossdk.AuthManager
import com.zaldaro.syossdk.AuthManagerDelegate
import com.zaldaro.syossdk.MainDataManager
import com.zaldaro.syossdk.MainDataManagerDelegate
import com.zaldaro.syossdk.StoreManager
import com.zaldaro.syossdk.StoreManagerDelegate
import com.zaldaro.syossdk.objects.ClientModuleType
import com.zaldaro.syossdk.objects.StoreData
import com.zaldaro.syossdk.objects.StoreEquipmentData
import com.zaldaro.syossdk.objects.StoreMap
import com.zaldaro.syossdk.objects.UserNotificationSettings
import java.util.Collections

/**
 * The activity is its own listener for drawer navigation, the three SDK manager delegates, toolbar
 * clicks and pull-to-refresh. Most delegate methods near the end of the class are empty and exist
 * only to satisfy those interfaces.
 */
class EquipmentListActivity : SocketActivity(),
    NavigationView.OnNavigationItemSelectedListener,
    AuthManagerDelegate,
    MainDataManagerDelegate,
    StoreManagerDelegate,
    View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Preference key that filterButtonClick writes the chosen store id under, with commit.
     */
    private lateinit var savedStoreIdKey: String

    /**
     * Store id loaded in onCreate through AppUtils.manageStoreId; 0 means no single store was
     * chosen, so every loaded store is requested.
     */
    private var savedStoreId: Int = 0
    /**
     * Store whose equipment is shown; 0 means all stores. onStoresLoad copies savedStoreId into it
     * only when that id is among the freshly loaded stores.
     */
    private var currentStoreId: Int = 0

    /**
     * The same instance is passed to the adapter in onCreate. It is a val and is only refilled
     * with clear and addAll, so the adapter always sees the current rows after
     * notifyDataSetChanged.
     */
    private val equipmentData = ArrayList<StoreEquipmentData.SEDThing>()
    /**
     * Unfiltered result of the last health-data load, already stamped and ordered by
     * filterAndSortEquipment. getFilteredData always works on a copy, so filters, sorts and search
     * can be changed again and again without a new request.
     */
    private var allEquipmentData = ArrayList<StoreEquipmentData.SEDThing>()

    /**
     * Shared with the adapter like equipmentData and refilled from MainDataManager on each
     * successful load.
     */
    private var moduleTypes = ArrayList<ClientModuleType>()
    /**
     * True from initData until onGetEquipmentsHealthData, onMainDataError, onStoresError or a null
     * store result clears it. While it is set, further initData calls, the store picker and
     * filterImageClick do nothing.
     */
    private var isInitializing: Boolean = false
    /**
     * Makes the mode 4 and 5 equipment-type filter in onStart apply on the first start only.
     * Without it, every return to the screen would toggle the filter off and on again.
     */
    private var isEquipmentTypeFilterApplied = false
    private lateinit var adapter: EquipmentHealthRecyclerAdapter

    // Стоаная переменная
    val stores: ArrayList<Store> = ArrayList()

    /**
     * Screen mode from the launching intent, 0 when the extra is absent. 1 keeps only "break"
     * alarms, 2 only open doors, 3 only "alarm_disabled" (also sent with the request), and 4 and 5
     * preselect store or vehicle equipment.
     */
    private var equipmentAlarmType: Int = 0

    private lateinit var binding: ActivityEquipmentListMainBinding

    // Состояние выбранных (фильтр)
    private var isFilterFavorites = false

    private var selectedFilter: FilterParam? = null
    /**
     * The single active sort key; null keeps the order filterAndSortEquipment produced. A non-null
     * value counts as one item in the filter badge shown by filterList.
     */
    private var selectedSort: FilterParam? = null

    /**
     * Enabled from construction, so it consumes every back press: the first press closes an open
     * drawer, and the next one finishes the activity.
     */
    private val backPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            if (binding.drawerLayout.isDrawerOpen(GravityCompat.START)) {
                binding.drawerLayout.closeDrawer(GravityCompat.START)
            } else {
                finish()
            }
        }
    }

    companion object {
        /**
         * Request code matched in onRequestPermissionsResult to tell the camera request apart.
         */
        private const val PERMISSION_REQUEST_CAMERA = 9001
        /**
         * Held in the companion, so the value is shared by every instance of this activity and
         * outlives any one of them. filterButtonClick sets it to the chosen module text without
         * hyphens, or to null for the hint entry.
         */
        var moduleCodeFilter: String? = null
    }


    // Фильтр по холодильникам
    private val alarmTypes: Array<String?> = arrayOf(null, "break", "open_door", "alarm_disabled")

    /**
     * The binding is inflated before the mode switch because its branches already change views.
     * The icon maps used by the toggle methods are assigned only further down, so this method must
     * not call setSensorFilter, setFilter or the sort setters before that point.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityEquipmentListMainBinding.inflate(layoutInflater)
        // The key must match the one written when this screen relaunches itself for the alarms
        // tab.
        equipmentAlarmType = intent.getIntExtra("com.weltabex.syoseasy.EQUIPMENT_ALARM_TYPE", 0)

        setContentView(binding.root)
        setSupportActionBar(binding.appBarEquipmentList.toolbar)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)

        // Modes 1 and 2 put their sensor filter straight into selectedFiltersSensors. Modes 4 and
        // 5 only tick the icon here and leave the actual filter to onStart. Modes 0 and 3 start
        // with no preset filter.
        when(equipmentAlarmType) {
            1 -> {
                // selectedFilter is still null here, so this toggle always stores the value rather
                // than clearing it.
                setSelectedFilter(FilterParam.SensorsBreakAlarms)
                selectedFiltersSensors.add(FilterParam.SensorsBreakAlarms)
                // Обновление состояния фильтра в адаптере и UI
                binding.appBarEquipmentList.activityEquipmentList.ivfBreakAlarms.setImageResource(R.drawable.icon_checked)
                // The badge is hard-set to one filter. The next filterList call recounts it from
                // isFilterFavorites, selectedSort and selectedFiltersSensors.
                binding.appBarEquipmentList.activityEquipmentList.elFilterTextView.text = getString(
                    R.string.filter_template, 1 )
            }

            // Устанавливаем флаг открытой двери
            2 -> {
                setSelectedFilter(FilterParam.SensorsOpenDoor)
                selectedFiltersSensors.add(FilterParam.SensorsOpenDoor)
                binding.appBarEquipmentList.activityEquipmentList.ivfOpenDoor.setImageResource(R.drawable.icon_checked)
                binding.appBarEquipmentList.activityEquipmentList.elFilterTextView.text = getString(
                    R.string.filter_template, 1 )
            }

            // Only the icon is ticked. onStart adds StoreEquipment through setSensorFilter, which
            // re-ticks the icon and refreshes the list.
            4 -> {
                setSelectedFilter(FilterParam.StoreEquipment)
                binding.appBarEquipmentList.activityEquipmentList.ivfStores.setImageResource(R.drawable.icon_checked)
                binding.appBarEquipmentList.activityEquipmentList.elFilterTextView.text = getString(
                    R.string.filter_template, 1 )
            }

            // Устанавливаем флаг выбранных автомобилей
            5 -> {
                setSelectedFilter(FilterParam.VehicleEquipment)
                binding.appBarEquipmentList.activityEquipmentList.ivfVehicles.setImageResource(R.drawable.icon_checked)
                binding.appBarEquipmentList.activityEquipmentList.elFilterTextView.text = getString(
                    R.string.filter_template, 1 )
            }
        }

        // Default title until onStoresLoad replaces it with the chosen store's name.
        binding.appBarEquipmentList.toolbarTitle.text = AuthManager.getInstance().getCurrentUser().getClientName()
        // Create recycler view divider and set it for the recycler view
        val layoutManager = LinearLayoutManager(this)

        binding.appBarEquipmentList.activityEquipmentList.recyclerView.layoutManager = layoutManager

        // The adapter receives the live lists rather than copies, which is why they are later
        // mutated in place instead of replaced.
        adapter = EquipmentHealthRecyclerAdapter(equipmentData, moduleTypes)
        binding.appBarEquipmentList.activityEquipmentList.recyclerView.adapter = adapter
        // The decoration reads adapter.equipment through a lambda each time it needs it, so
        // section layout follows list refreshes without being rebuilt.
        binding.appBarEquipmentList.activityEquipmentList.recyclerView.addItemDecoration(
            EquipmentItemSectionDecoration(this) {
                adapter.equipment
            }
        )

        // LOAD returns a nullable id; a missing value becomes 0, meaning all stores.
        val sharedPref = AppUtils.manageStoreId(this, null, AppUtils.StoreIDAction.LOAD)
        // Получаем сохраненный id выбранного магазина
        savedStoreId = sharedPref ?: 0
        // Instantiate OnRefreshListener
        binding.appBarEquipmentList.activityEquipmentList.mainSwipeRefreshLayout.setOnRefreshListener(this)
        // Refresh spinner color; the refresh listener registered just above is onRefresh, which
        // reloads stores from scratch.
        binding.appBarEquipmentList.activityEquipmentList.mainSwipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(this, R.color.colorPrimary))

        // Both the title text and the arrow next to it open the store picker through onClick.
        binding.appBarEquipmentList.toolbarTitle.setOnClickListener(this)
        binding.appBarEquipmentList.toolbarExpandImage.setOnClickListener(this)

        // Load main data
        initData()


        // Bottom navigation click handler
        binding.appBarEquipmentList.bottomNavView.setOnItemSelectedListener { item ->
            when (item.itemId) {
                // Opens MainActivity through AppUtils with a cleared stack.
                R.id.nav_home -> {
                    AppUtils.openActivityClear(this, MainActivity::class.java)
                }
                R.id.nav_alarms -> {
                    // In mode 1 this screen is already the alarms list, so no new instance is
                    // started. Otherwise it relaunches itself in mode 1 with CLEAR_TOP.
                    if (equipmentAlarmType != 1) {
                        val intent = Intent(this, EquipmentListActivity::class.java)
                        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                        intent.putExtra("com.weltabex.syoseasy.EQUIPMENT_ALARM_TYPE", 1)
                        startActivity(intent)
                    }
                }
                // Camera permission and network checks happen inside qrCodeButtonClick.
                R.id.nav_qr_code_scan -> qrCodeButtonClick()
                R.id.nav_map -> {
                    AppUtils.openActivityClearTop(this, StoreMapActivity::class.java)
                }
                R.id.nav_reports -> {
                    AppUtils.openActivityClearTop(this, ConfigActivity::class.java)
                }
            }
            // Returning true lets the bottom bar show the tapped item as selected.
            true
        }

        // Registered with this activity as lifecycle owner, so the dispatcher drops the callback
        // when the activity is destroyed.
        onBackPressedDispatcher.addCallback(this, backPressedCallback)
        val etSearch = binding.appBarEquipmentList.activityEquipmentList.equipmentSearchEditText

        etSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            // getFilteredData applies the search on top of the current filters and sort.
            override fun afterTextChanged(s: Editable?) {
                // Only the rows are refilled here; filterList is not called, because typing does
                // not change the filter count shown in the badge.
                equipmentData.clear()
                equipmentData.addAll(getFilteredData())
                adapter.notifyDataSetChanged()
            }

        })

        binding.appBarEquipmentList.activityEquipmentList.recyclerView.addOnScrollListener(
            EquipmentSearchScrollListener(etSearch)
        )

        // Until these three lateinit maps are assigned, setFilter, setSensorFilter and the sort
        // setters throw UninitializedPropertyAccessException. The mode 4 and 5 filters wait for
        // onStart for this reason.
        filterIconsList = mapOf(
            FilterParam.Favorites to binding.appBarEquipmentList.activityEquipmentList.ivfFavorites,
        )
        filterSensorsIconsList = mapOf(
            FilterParam.SensorsNoAlarms to binding.appBarEquipmentList.activityEquipmentList.ivfNoAlarms,
            FilterParam.SensorsBreakAlarms to binding.appBarEquipmentList.activityEquipmentList.ivfBreakAlarms,
            FilterParam.SensorsCriticalTemperature to binding.appBarEquipmentList.activityEquipmentList.ivfCriticalTemperature,
            FilterParam.SensorsTemperatureAttention to binding.appBarEquipmentList.activityEquipmentList.ivfTemperatureAttention,
            FilterParam.SensorsTurnedOff to binding.appBarEquipmentList.activityEquipmentList.ivfTurnedOff,
            FilterParam.TransmissionlessSensor to binding.appBarEquipmentList.activityEquipmentList.ivfTransmissionless,
            FilterParam.SensorsOpenDoor to binding.appBarEquipmentList.activityEquipmentList.ivfOpenDoor,
            FilterParam.VehicleEquipment to binding.appBarEquipmentList.activityEquipmentList.ivfVehicles,
            FilterParam.StoreEquipment to binding.appBarEquipmentList.activityEquipmentList.ivfStores,
        )

        // setSort ticks only the view stored under the selected key. The dedicated sort setters
        // first reset every view in this map to unchecked and then draw their own arrows.
        sortIconsList = mapOf(
            FilterParam.HigherTemperature to binding.appBarEquipmentList.activityEquipmentList.ivfTemperature,
            FilterParam.LowerTemperature to binding.appBarEquipmentList.activityEquipmentList.ivfName,
            FilterParam.AscendingName to binding.appBarEquipmentList.activityEquipmentList.ivfCondition
        )
        // Обработчик нажатия на кнопку "Фильтр"
        binding.appBarEquipmentList.activityEquipmentList.filterButton.setSafeOnClickListener {
            // Taps are ignored while the loading overlay is up, so filters are never opened over a
            // list that is about to be replaced.
            if (binding.appBarEquipmentList.activityEquipmentList.loadingLayout.visibility == View.VISIBLE) return@setSafeOnClickListener
            // The keyboard is hidden first so it does not cover the filter panel.
            if (etSearch.hasFocus()) AppUtils.hideKeyboard(etSearch)
            setFilterVisibility(View.VISIBLE)
        }
        // Tapping the dimmed area around the panel closes it.
        binding.appBarEquipmentList.activityEquipmentList.filterBackground.setSafeOnClickListener{
            setFilterVisibility(View.GONE)
        }

        binding.appBarEquipmentList.activityEquipmentList.filterByTitle.setOnClickListener {
            // The favorites row stands for the whole group. All rows below are always switched
            // together, so reading one is enough.
            val isVisible = binding.appBarEquipmentList.activityEquipmentList.filterFavoritesButton.visibility == View.VISIBLE
            val visibility = if (isVisible) View.GONE else View.VISIBLE
            val compoundDrawables = if (isVisible) R.drawable.ic_expand_more else R.drawable.ic_expand_less
            binding.appBarEquipmentList.activityEquipmentList.filterByTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, compoundDrawables, 0)
            binding.appBarEquipmentList.activityEquipmentList.filterFavoritesButton.visibility = visibility
            binding.appBarEquipmentList.activityEquipmentList.filterNoAlarmsSensorsButton.visibility = visibility
            binding.appBarEquipmentList.activityEquipmentList.filterBreakAlarmsSensorsButton.visibility = visibility
            binding.appBarEquipmentList.activityEquipmentList.filterCriticalTemperatureSensorsButton.visibility = visibility
            binding.appBarEquipmentList.activityEquipmentList.filterTemperatureAttentionSensorsButton.visibility = visibility
            binding.appBarEquipmentList.activityEquipmentList.filterTurnedOffSensorsButton.visibility = visibility
            binding.appBarEquipmentList.activityEquipmentList.filterTransmissionlessSensorsButton.visibility = visibility
            binding.appBarEquipmentList.activityEquipmentList.filterOpenDoorSensorsButton.visibility = visibility
            binding.appBarEquipmentList.activityEquipmentList.filterVehiclesButton.visibility = visibility
            binding.appBarEquipmentList.activityEquipmentList.filterStoresButton.visibility = visibility
        }

        // Favorites has its own boolean flag rather than an entry in selectedFiltersSensors.
        binding.appBarEquipmentList.activityEquipmentList.filterFavoritesButton.setOnClickListener {
            setFilter()
        }
        // Each sensor-state and equipment-type row toggles its own key in selectedFiltersSensors,
        // and the list refreshes at once.
        binding.appBarEquipmentList.activityEquipmentList.filterNoAlarmsSensorsButton.setOnClickListener {
            setSensorFilter(FilterParam.SensorsNoAlarms)
        }
        binding.appBarEquipmentList.activityEquipmentList.filterBreakAlarmsSensorsButton.setOnClickListener {
            setSensorFilter(FilterParam.SensorsBreakAlarms)
        }
        binding.appBarEquipmentList.activityEquipmentList.filterCriticalTemperatureSensorsButton.setOnClickListener {
            setSensorFilter(FilterParam.SensorsCriticalTemperature)
        }
        binding.appBarEquipmentList.activityEquipmentList.filterTemperatureAttentionSensorsButton.setOnClickListener {
            setSensorFilter(FilterParam.SensorsTemperatureAttention)
        }
        binding.appBarEquipmentList.activityEquipmentList.filterTurnedOffSensorsButton.setOnClickListener {
            setSensorFilter(FilterParam.SensorsTurnedOff)
        }
        binding.appBarEquipmentList.activityEquipmentList.filterTransmissionlessSensorsButton.setOnClickListener {
            setSensorFilter(FilterParam.TransmissionlessSensor)
        }
        binding.appBarEquipmentList.activityEquipmentList.filterOpenDoorSensorsButton.setOnClickListener {
            setSensorFilter(FilterParam.SensorsOpenDoor)
        }
        binding.appBarEquipmentList.activityEquipmentList.filterVehiclesButton.setOnClickListener {
            setSensorFilter(FilterParam.VehicleEquipment)
        }
        binding.appBarEquipmentList.activityEquipmentList.filterStoresButton.setOnClickListener {
            setSensorFilter(FilterParam.StoreEquipment)
        }

        // Same expand and collapse logic as the filter group, with the temperature row as the
        // reference.
        binding.appBarEquipmentList.activityEquipmentList.orderByTitle.setOnClickListener {
            val isVisible = binding.appBarEquipmentList.activityEquipmentList.filterTemperatureButton.visibility == View.VISIBLE
            val visibility = if (isVisible) View.GONE else View.VISIBLE
            val compoundDrawables = if (isVisible) R.drawable.ic_expand_more else R.drawable.ic_expand_less
            binding.appBarEquipmentList.activityEquipmentList.orderByTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, compoundDrawables, 0)
            binding.appBarEquipmentList.activityEquipmentList.filterTemperatureButton.visibility = visibility
            binding.appBarEquipmentList.activityEquipmentList.filterNameButton.visibility = visibility
            binding.appBarEquipmentList.activityEquipmentList.filterConditionButton.visibility = visibility
        }

        // Each sort button cycles its own states. Picking one sort replaces whichever sort was
        // active before.
        binding.appBarEquipmentList.activityEquipmentList.filterTemperatureButton.setOnClickListener {
            setTemperatureSort()
        }
        binding.appBarEquipmentList.activityEquipmentList.filterNameButton.setOnClickListener {
            setNameSort()
        }
        binding.appBarEquipmentList.activityEquipmentList.filterConditionButton.setOnClickListener {
            setConditionSort()
        }
        binding.appBarEquipmentList.activityEquipmentList.filterAlarmTimeButton.setOnClickListener {
            setAlarmTypeSort()
        }
    }

    /**
     * The toolbar up arrow behaves like back: it closes the drawer or finishes. super is still
     * called for its return value.
     */
    override fun onSupportNavigateUp(): Boolean {
        backPressedCallback.handleOnBackPressed()
        return super.onSupportNavigateUp()
    }

    override fun onResume() {
        super.onResume()

        // isNetworkActive and onLostInternetConnection come from SocketActivity. Here the check
        // only shows the blocking dialog and does not stop the rest of onResume.
        if (!isNetworkActive()) {
            onLostInternetConnection()
        }

        if(equipmentAlarmType == 1) {
            // In mode 1 the alarms tab is shown as selected. In other modes, group 0 is made
            // uncheckable so that no tab appears selected.
            binding.appBarEquipmentList.bottomNavView.selectedItemId = R.id.nav_alarms
        } else {
            binding.appBarEquipmentList.bottomNavView.menu.setGroupCheckable(0, false, true)
        }

        if (SnoozeAlarmDataObject.isDisableStatusChanged) {
            // The flag is reset before reloading, so one status change triggers exactly one reload
            // here.
            SnoozeAlarmDataObject.isDisableStatusChanged = false
            onRefresh()
        }
    }

    /**
     * Wrapped in runOnUiThread so it can be called from any thread. The dialog cannot be cancelled
     * and only offers OK.
     */
    private fun showNoConnectionError() {
        this.runOnUiThread {
            AlertDialog.Builder(this)
                .setMessage(R.string.no_internet_connection_error_text)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok) { _, _ -> }
                .show()
        }
    }

    override fun onLostInternetConnection() {
        super.onLostInternetConnection()
        showNoConnectionError()
    }

    /**
     * Only the store list is requested here. The health-data request follows from onStoresLoad,
     * and isInitializing stays set until that chain ends or fails.
     */
    private fun initData() {
        if (isInitializing) return
        isInitializing = true
        StoreManager.getInstance().loadStores()
    }

    // Shown when the user has no available stores: offers logout or exit
    private fun noStoreErrorHandle() {
        // The dialog cannot be cancelled, so the user must choose logout or exit. Leaving the
        // screen after logout is handled in onUserLoggedOut, not here.
        AlertDialog.Builder(this)
            .setMessage(R.string.no_store_error_message)
            .setCancelable(false)
            .setPositiveButton(R.string.logout_text) { _, _ ->
                AuthManager.getInstance().logout()
            }
            .setNegativeButton(R.string.exit_text) { _, _ ->
                finish()
            }
            .show()
    }

    /**
     * Delegates are attached on every start. Whatever a manager reports while this activity is
     * stopped does not reach these callbacks.
     */
    override fun onStart() {
        super.onStart()
        AuthManager.getInstance().addCallback(this)
        MainDataManager.getInstance().addCallback(this)
        StoreManager.getInstance().addCallback(this)
        // Runs after onCreate, so the icon maps and adapter already exist when setSensorFilter
        // touches them. Modes 4 and 5 add the equipment-type filter here, on the first start only.
        if (!isEquipmentTypeFilterApplied) {
            isEquipmentTypeFilterApplied = true
            when(equipmentAlarmType) {
                4 -> setSensorFilter(FilterParam.StoreEquipment)
                5 -> setSensorFilter(FilterParam.VehicleEquipment)
            }
        }
    }

    /**
     * Detached so the singleton managers stop calling into a stopped activity.
     */
    override fun onStop() {
        super.onStop()
        AuthManager.getInstance().removeCallback(this)
        MainDataManager.getInstance().removeCallback(this)
        StoreManager.getInstance().removeCallback(this)
    }

    /**
     * Both toolbar views lead to the same store picker.
     */
    override fun onClick(v: View?) {
        if (v == binding.appBarEquipmentList.toolbarTitle) {
            storeSelectClick()
        } else if (v == binding.appBarEquipmentList.toolbarExpandImage) {
            storeSelectClick()
        }
    }

    /**
     * Values other than VISIBLE and GONE are ignored, so the three panel views always change
     * together between those two states.
     */
    private fun setFilterVisibility(status: Int) {
        if (status != View.VISIBLE && status != View.GONE) return
        with(binding.appBarEquipmentList.activityEquipmentList) {
            filterBackground.visibility = status
            filterTriangleImageView.visibility = status
            filterCardView.visibility = status
        }
    }

    /**
     * Choosing the same value twice clears it; any other value replaces it.
     */
    private fun setSelectedFilter(value: FilterParam) {
        selectedFilter = if (selectedFilter == value) null else value
    }

    /**
     * Same toggle rule as setSelectedFilter. The cycling setters compute a value that always
     * differs from the current one (for example HigherTemperature leads to LowerTemperature), so
     * they never clear the sort by accident, and passing null clears it.
     */
    private fun setSelectedSort(value: FilterParam?) {
        selectedSort = if (selectedSort == value) null else value
    }

    /**
     * Holds both sensor-state and equipment-type keys in the order they were chosen.
     * setSensorFilter checks contains before adding, so a key appears at most once, and its size
     * feeds the filter badge.
     */
    private val selectedFiltersSensors = ArrayList<FilterParam>()

    /**
     * Flips the favorites flag, updates its checkbox icon and refreshes the rows.
     */
    private fun setFilter() {
        isFilterFavorites = !isFilterFavorites
        filterIconsList[FilterParam.Favorites]?.setImageResource(if (isFilterFavorites) R.drawable.icon_checked else R.drawable.icon_unchecked)
        filterList()
    }

    /**
     * Keys for the favorites toggle, the sensor-state filters, the sort options and the
     * equipment-type filters. Only the sensor and equipment keys are stored in
     * selectedFiltersSensors.
     */
    enum class FilterParam {
        Favorites,

        // Sensors
        SensorsNoAlarms,
        SensorsBreakAlarms,
        SensorsCriticalTemperature,
        SensorsTemperatureAttention,
        SensorsTurnedOff,
        TransmissionlessSensor,
        SensorsOpenDoor,

        // Sort
        HigherTemperature,
        LowerTemperature,
        AscendingName,
        DescendingName,
        BetterCondition,
        WorseCondition,
        AscendingAlarmTime,
        DescendingAlarmTime,

        // Equipment
        VehicleEquipment,
        StoreEquipment,
    }

    /**
     * Toggles membership in selectedFiltersSensors and updates the matching checkbox. The safe
     * call skips the icon for a key with no view, but the list is still refreshed.
     */
    private fun setSensorFilter(selectedFilter: FilterParam) {
        val isSelected = selectedFiltersSensors.contains(selectedFilter)

        if (isSelected) {
            selectedFiltersSensors.remove(selectedFilter)
            filterSensorsIconsList[selectedFilter]?.setImageResource(R.drawable.icon_unchecked)
        } else {
            selectedFiltersSensors.add(selectedFilter)
            filterSensorsIconsList[selectedFilter]?.setImageResource(R.drawable.icon_checked)
        }

        filterList()
    }

    /**
     * Toggles selectedSort to the given key and ticks only that key's view in sortIconsList, then
     * refreshes.
     */
    private fun setSort(
        selectedFilter: FilterParam,
    ) {
        setSelectedSort(selectedFilter)

        for ((iconFilter, imageView) in sortIconsList) {
            val isSelected = selectedSort == iconFilter
            imageView.setImageResource(if (isSelected) R.drawable.icon_checked else R.drawable.icon_unchecked)
        }

        filterList()
    }

    /**
     * Cycles none → HigherTemperature → LowerTemperature → none. Any other active sort is replaced
     * by HigherTemperature. For example, starting from AscendingName, one tap gives
     * HigherTemperature and a second tap gives LowerTemperature.
     */
    private fun setTemperatureSort() {
        val selectedParam = if (selectedSort == FilterParam.HigherTemperature)
            FilterParam.LowerTemperature
        else if (selectedSort == FilterParam.LowerTemperature)
            null
        else FilterParam.HigherTemperature

        setSelectedSort(selectedParam)

        // Every sort checkbox is cleared first, because only one sort can be active.
        for ((_, imageView) in sortIconsList) {
            imageView.setImageResource(R.drawable.icon_unchecked)
        }

        with(binding.appBarEquipmentList.activityEquipmentList) {
            when (selectedParam) {
                FilterParam.HigherTemperature -> {
                    // The thermometer tint and the arrow show the direction. The else branch
                    // restores the neutral look when the cycle returns to none.
                    DrawableCompat.setTint(ivfThermometer.drawable, Color.parseColor("#B3F1462D"))
                    tvTemperatureFilter.text = getString(R.string.higher_temperature)
                    ivfTemperature.setImageResource(R.drawable.arrow_downward_24)
                }

                FilterParam.LowerTemperature -> {
                    DrawableCompat.setTint(ivfThermometer.drawable, Color.parseColor("#B32D97EF"))
                    tvTemperatureFilter.text = getString(R.string.lower_temperature)
                    ivfTemperature.setImageResource(R.drawable.arrow_upward_24)
                }

                else -> {
                    DrawableCompat.setTint(ivfThermometer.drawable, Color.parseColor("#AAAAAA"))
                    tvTemperatureFilter.text = getString(R.string.temperature_filter_title)
                    ivfTemperature.setImageResource(R.drawable.icon_unchecked)
                }
            }
        }

        // Restores the default look of every other sort group, which may still show an arrow from
        // a previous sort.
        resetSortTitles()
        filterList()
    }

    /**
     * Cycles none → AscendingName → DescendingName → none, replacing any other active sort.
     */
    private fun setNameSort() {
        val selectedParam = if (selectedSort == FilterParam.AscendingName)
            FilterParam.DescendingName
        else if (selectedSort == FilterParam.DescendingName)
            null
        else FilterParam.AscendingName

        setSelectedSort(selectedParam)

        for ((_, imageView) in sortIconsList) {
            imageView.setImageResource(R.drawable.icon_unchecked)
        }

        with(binding.appBarEquipmentList.activityEquipmentList) {
            when (selectedParam) {
                FilterParam.AscendingName -> {
                    // The title icon and the arrow both change with the direction; the else branch
                    // puts back the neutral alphabet icon.
                    ivfNameTitle.setImageResource(R.drawable.sort_by_alpha_asc)
                    tvNameFilter.text = getString(R.string.ascending_name)
                    ivfName.setImageResource(R.drawable.arrow_upward_24)
                }

                FilterParam.DescendingName -> {
                    ivfNameTitle.setImageResource(R.drawable.sort_by_alpha_desc)
                    tvNameFilter.text = getString(R.string.descending_name)
                    ivfName.setImageResource(R.drawable.arrow_downward_24)
                }

                else -> {
                    ivfNameTitle.setImageResource(R.drawable.sort_by_alpha_24)
                    tvNameFilter.text = getString(R.string.name_filter_title)
                    ivfName.setImageResource(R.drawable.icon_unchecked)
                }
            }
        }

        resetSortTitles()
        filterList()
    }

    /**
     * Cycles none → WorseCondition → BetterCondition → none. The condition sort starts with the
     * worst states first.
     */
    private fun setConditionSort() {
        val selectedParam = if (selectedSort == FilterParam.WorseCondition)
            FilterParam.BetterCondition
        else if (selectedSort == FilterParam.BetterCondition)
            null
        else FilterParam.WorseCondition

        setSelectedSort(selectedParam)

        for ((_, imageView) in sortIconsList) {
            imageView.setImageResource(R.drawable.icon_unchecked)
        }

        with(binding.appBarEquipmentList.activityEquipmentList) {
            when (selectedParam) {
                FilterParam.WorseCondition -> {
                    // The icon resource is set before tinting, because setTint works on the
                    // drawable the view currently holds.
                    ivfConditionTitle.setImageResource(R.drawable.outline_report_problem_24)
                    DrawableCompat.setTint(ivfConditionTitle.drawable, Color.parseColor("#B3F1462D"))
                    tvConditionFilter.text = getString(R.string.worse_condition_filter_title)
                    ivfCondition.setImageResource(R.drawable.arrow_upward_24)
                }

                FilterParam.BetterCondition -> {
                    ivfConditionTitle.setImageResource(R.drawable.ic_check_circle_outline)
                    DrawableCompat.setTint(ivfConditionTitle.drawable, Color.parseColor("#1AD7CE"))
                    tvConditionFilter.text = getString(R.string.better_condition_filter_title)
                    ivfCondition.setImageResource(R.drawable.arrow_downward_24)
                }

                else -> {
                    ivfConditionTitle.setImageResource(R.drawable.ic_outline_info_24)
                    DrawableCompat.setTint(ivfConditionTitle.drawable, Color.parseColor("#AAAAAA"))
                    tvConditionFilter.text = getString(R.string.condition_filter_title)
                    ivfCondition.setImageResource(R.drawable.icon_unchecked)
                }
            }
        }

        resetSortTitles()
        filterList()
    }

    /**
     * Cycles none → AscendingAlarmTime → DescendingAlarmTime → none; only the arrow view shows the
     * state.
     */
    private fun setAlarmTypeSort() {
        val selectedParam = when (selectedSort) {
            FilterParam.AscendingAlarmTime -> FilterParam.DescendingAlarmTime
            FilterParam.DescendingAlarmTime -> null
            else -> FilterParam.AscendingAlarmTime
        }

        setSelectedSort(selectedParam)

        for ((_, imageView) in sortIconsList) {
            imageView.setImageResource(R.drawable.icon_unchecked)
        }

        with(binding.appBarEquipmentList.activityEquipmentList) {
            ivfAlarmTime.setImageResource(
                when (selectedParam) {
                    FilterParam.AscendingAlarmTime -> R.drawable.arrow_upward_24
                    FilterParam.DescendingAlarmTime -> R.drawable.arrow_downward_24
                    else -> R.drawable.icon_unchecked
                }
            )
        }

        resetSortTitles()
        filterList()
    }

    /**
     * Resets each sort group that is not the active one and leaves the active group as its setter
     * drew it. For example, with AscendingName active, temperature, condition and alarm time are
     * reset and the name row keeps its ascending arrow.
     */
    private fun resetSortTitles() {
        with(binding.appBarEquipmentList.activityEquipmentList) {
            if (selectedSort != FilterParam.HigherTemperature && selectedSort != FilterParam.LowerTemperature) {
                DrawableCompat.setTint(ivfThermometer.drawable, Color.parseColor("#AAAAAA"))
                tvTemperatureFilter.text = getString(R.string.temperature_filter_title)
                ivfTemperature.setImageResource(R.drawable.icon_unchecked)
            }

            if (selectedSort != FilterParam.AscendingName && selectedSort != FilterParam.DescendingName) {
                ivfNameTitle.setImageResource(R.drawable.sort_by_alpha_24)
                tvNameFilter.text = getString(R.string.name_filter_title)
                ivfName.setImageResource(R.drawable.icon_unchecked)
            }

            if (selectedSort != FilterParam.WorseCondition && selectedSort != FilterParam.BetterCondition) {
                ivfConditionTitle.setImageResource(R.drawable.ic_outline_info_24)
                DrawableCompat.setTint(ivfConditionTitle.drawable, Color.parseColor("#AAAAAA"))
                tvConditionFilter.text = getString(R.string.condition_filter_title)
                ivfCondition.setImageResource(R.drawable.icon_unchecked)
            }

            if (selectedSort != FilterParam.AscendingAlarmTime && selectedSort != FilterParam.DescendingAlarmTime) {
                ivfAlarmTime.setImageResource(R.drawable.icon_unchecked)
            }
        }
    }


    /**
     * These three lateinit maps are filled near the end of onCreate.
     */
    private lateinit var filterIconsList: Map<FilterParam, ImageView>
    private lateinit var filterSensorsIconsList: Map<FilterParam, ImageView>
    private lateinit var sortIconsList: Map<FilterParam, ImageView>


    /**
     * Counts the favorites flag, one for any sort, and each selected sensor or type key. For
     * example, favorites on, a name sort and two sensor filters give a badge built from
     * filter_template with 4; zero shows the plain filter text.
     */
    private fun filterList() {
        val amountFilters = (if (isFilterFavorites) 1 else 0) +
                (if (selectedSort != null) 1 else 0) +
                selectedFiltersSensors.size

        val hasFilters = amountFilters != 0
        binding.appBarEquipmentList.activityEquipmentList.elFilterTextView.text =
            if (!hasFilters) getString(R.string.filter_text)
            else getString(R.string.filter_template, amountFilters)

        // The adapter's list is refilled in place, then a full rebind follows.
        equipmentData.clear()
        equipmentData.addAll(getFilteredData())
        adapter.notifyDataSetChanged()
    }

    /**
     * Builds the visible rows from allEquipmentData in fixed order: favorites, equipment type,
     * sensor state, sort, then search. Later steps work on the output of earlier ones, and an
     * empty allEquipmentData yields an empty list.
     */
    private fun getFilteredData(): ArrayList<StoreEquipmentData.SEDThing> {
        var resultEquipmentData = ArrayList<StoreEquipmentData.SEDThing>()

        // A copy, so the in-place sorts below never reorder allEquipmentData itself.
        resultEquipmentData.addAll(allEquipmentData)

        // Фильтрация избранного
        if (isFilterFavorites)
            // The cast holds because Kotlin's filter builds its result in an ArrayList.
            resultEquipmentData = resultEquipmentData.filter {
                it.isFavorite()
            } as ArrayList<StoreEquipmentData.SEDThing>

        // Фильтрация по типу оборудования и состоянию датчиков
        if (selectedFiltersSensors.isNotEmpty()) {
            // A thing passes if its own type is selected, or if neither type is selected.
            // Selecting both Vehicle and Store therefore keeps everything: a vehicle matches the
            // first clause and a store item the second.
            resultEquipmentData = resultEquipmentData.filter { thing ->
                (selectedFiltersSensors.contains(FilterParam.VehicleEquipment) && thing.isVehicle()) ||
                (selectedFiltersSensors.contains(FilterParam.StoreEquipment) && !thing.isVehicle()) || (
                        !selectedFiltersSensors.contains(FilterParam.VehicleEquipment) &&
                        !selectedFiltersSensors.contains(FilterParam.StoreEquipment)
                        )
            } as ArrayList<StoreEquipmentData.SEDThing>

            val sensorFilters = listOf(
                FilterParam.SensorsNoAlarms,
                FilterParam.SensorsBreakAlarms,
                FilterParam.SensorsCriticalTemperature,
                FilterParam.SensorsTemperatureAttention,
                FilterParam.SensorsTurnedOff,
                FilterParam.TransmissionlessSensor,
                FilterParam.SensorsOpenDoor,
            )

            // The state filter runs only when at least one sensor-state key is chosen. Otherwise a
            // type-only selection would fall through the loop below and drop every row.
            if (selectedFiltersSensors.any { it in sensorFilters }) {
                resultEquipmentData = resultEquipmentData.filter { thing ->
                    if (selectedFiltersSensors.isEmpty()) return@filter false
                    // The chosen states are ORed: a thing stays if its alarm type matches any of
                    // them. Type keys reach the else branch and never match by themselves.
                    for (filter in selectedFiltersSensors) {
                        val isFiltered = when (filter) {
                            // A null or empty alarm type is read as "no alarm".
                            FilterParam.SensorsNoAlarms -> thing.getDeviceAlarmType().isNullOrEmpty()
                            FilterParam.SensorsBreakAlarms -> thing.getDeviceAlarmType() == "break"
                            FilterParam.SensorsCriticalTemperature -> thing.getDeviceAlarmType() == "critical_temperature"
                            FilterParam.SensorsTemperatureAttention -> thing.getDeviceAlarmType() == "temperature_attention"
                            FilterParam.SensorsTurnedOff -> thing.getDeviceAlarmType() == "turned_off"
                            FilterParam.TransmissionlessSensor -> thing.getDeviceAlarmType() == "offline"
                            FilterParam.SensorsOpenDoor -> thing.getDeviceAlarmType() == "open_door"
                            else -> {
                                false
                            }
                        }
                        if (isFiltered) return@filter true
                    }
                    false
                } as ArrayList<StoreEquipmentData.SEDThing>
            }
        }

        // Приоритет типов аварий для сортировки по состоянию
        val alarmTypePriority =
            hashMapOf("break" to 0, "critical_temperature" to 1, "temperature_attention" to 2, "turned_off" to 3, "offline" to 4, "open_door" to 5)
        // Two rankings for the condition sorts. With WorseCondition, an alarm type missing from
        // the first map ranks 10, so rows with no alarm go last. With BetterCondition, a missing
        // type ranks 0, so rows with no alarm go first, followed by temperature_attention and the
        // others.
        val reversePriority =
            hashMapOf("temperature_attention" to 1, "critical_temperature" to 2, "break" to 3, "turned_off" to 4, "offline" to 5, "open_door" to 6)

        // Сортировки температуры

        if (selectedSort == FilterParam.HigherTemperature) {
            // Lists of zero or one row are left as they are. The Java sorts used here are stable,
            // so rows that compare equal keep the order filterAndSortEquipment gave them.
            if (resultEquipmentData.size > 1)
                Collections.sort(resultEquipmentData, DescendingTemperatureComparator())
        } else if (selectedSort == FilterParam.LowerTemperature) {
            if (resultEquipmentData.size > 1)
                Collections.sort(resultEquipmentData, AscendingTemperatureComparator())
        } else if (selectedSort == FilterParam.AscendingName) {
            if (resultEquipmentData.size > 1)
                Collections.sort(resultEquipmentData, AscendingNameComparator())
        } else if (selectedSort == FilterParam.DescendingName) {
            if (resultEquipmentData.size > 1)
                Collections.sort(resultEquipmentData, DescendingNameComparator())
        }
        // Из плохого состояния в хорошее
        else if (selectedSort == FilterParam.WorseCondition) {
            // sortBy is stable, so rows with the same alarm priority keep their earlier relative
            // order.
            resultEquipmentData.sortBy { module ->
                alarmTypePriority[module.getDeviceAlarmType()] ?: 10
            }
        }
        // Из хорошего состояния в плохое
        else if (selectedSort == FilterParam.BetterCondition) {
            // Runs even on empty or single-row lists, where the sort has nothing to do.
            Collections.sort(resultEquipmentData) { m1, m2 ->
                val priority1 = reversePriority[m1.getDeviceAlarmType()] ?: 0
                val priority2 = reversePriority[m2.getDeviceAlarmType()] ?: 0
                priority1.compareTo(priority2)
            }
        }
        // Время оповещения
        else if (selectedSort == FilterParam.AscendingAlarmTime) {
            if (resultEquipmentData.size > 1)
                Collections.sort(resultEquipmentData, AscendingAlarmTimeComparator())
        } else if (selectedSort == FilterParam.DescendingAlarmTime) {
            if (resultEquipmentData.size > 1)
                Collections.sort(resultEquipmentData, DescendingAlarmTimeComparator())
        }

        // Search works on top of the current filters and sort. It matches store name, module
        // nickname and formatted nickname, and also the code for vehicles. An empty query
        // keeps the whole filtered list.
        val searchKey = binding.appBarEquipmentList.activityEquipmentList.equipmentSearchEditText.text?.toString()
        // Runs after sorting, so matches keep the chosen order. The code only counts as a match
        // for vehicles, because filterAndSortEquipment sets the code only on vehicle things.
        if (!searchKey.isNullOrEmpty()) {
            resultEquipmentData = resultEquipmentData.filter { thing ->
                thing.getStoreName().contains(searchKey, ignoreCase = true)
                        || thing.getModuleNickname().contains(searchKey, ignoreCase = true)
                        || thing.getFormattedNickname().contains(searchKey, ignoreCase = true)
                        || (thing.isVehicle() && thing.getCode().contains(searchKey, ignoreCase = true))
            } as ArrayList<StoreEquipmentData.SEDThing>
        }

        // A new list every call; callers copy it into equipmentData rather than keep it.
        return resultEquipmentData
    }


    /**
     * Opens a dialog for choosing a store and module; it requires a network connection and at
     * least one loaded store.
     */
    private fun filterButtonClick() {
        if (!isNetworkActive()) {
            showNoConnectionError()
            return
        }

        // Если нет доступных холодильников - ничего не предпринимаем
        if (stores.size == 0) return

        // Create dialog and its view
        val bindingFilterDialog = DialogFilterBinding.inflate(layoutInflater)
        val dialog = AlertDialog.Builder(this)
            .setView(bindingFilterDialog.root)
            .create()

        // Applying stores the chosen store as both current and saved. The id is written
        // synchronously with commit, and the store-map request for that id starts before the
        // dialog closes.
        bindingFilterDialog.applyButton.setSafeOnClickListener {
            val storeSelectedPos = bindingFilterDialog.storeSpinner.selectedItemPosition
            val moduleSelected = bindingFilterDialog.moduleSpinner.selectedItemPosition

            // Position 0 is the hint entry, meaning no module filter. Any other choice is stored
            // without hyphens.
            if (moduleSelected != 0) {
                moduleCodeFilter = bindingFilterDialog.moduleSpinner.selectedItem.toString().replace("-", "")
            } else {
                moduleCodeFilter = null
            }

            currentStoreId = stores[storeSelectedPos].storeId
            savedStoreId = currentStoreId

            val sharedPref = getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE)
            with (sharedPref.edit()) {
                putInt(savedStoreIdKey, currentStoreId)
                commit()
            }

            getStoreData(currentStoreId)

            dialog.dismiss()
        }

        var isLimpar = false

        bindingFilterDialog.clearTextView.setSafeOnClickListener {
            // Устанавливаем текущий магазин
            val defaultStorePos = stores.indexOfLast {
                it.storeId == currentStoreId
            }
            bindingFilterDialog.storeSpinner.setSelection(defaultStorePos)
            isLimpar = true
            bindingFilterDialog.moduleSpinner.setSelection(0)
        }

        var moduleSpinnerPos = 0

        // The module list starts with only the hint entry; the store selection listener receives
        // this adapter and the module spinner.
        val moduleListAdapter = ModuleSpinnerAdapter(
            this,
            { moduleSpinnerPos = it },
            R.layout.spinner_item,
            arrayListOf(getString(R.string.dialog_filter2_hint1)),
        ).apply {
            setDropDownViewResource(R.layout.spinner_dropdown_item)
        }

        bindingFilterDialog.moduleSpinner.adapter = moduleListAdapter

        bindingFilterDialog.moduleSpinner.onItemSelectedListener = ModuleSpinnerSelectionListener(
            { moduleSpinnerPos = it }
        )

        // Список холодильников
        var defaultStorePos = 0
        val storeList: ArrayList<String> = arrayListOf()

        // Builds the names in stores order and remembers where the current store sits. If it is
        // not found, the first store is preselected.
        stores.forEachIndexed { pos, store ->
            storeList += store.name
            // Запоминаем позицию текущего магазина
            if (store.storeId == currentStoreId) {
                defaultStorePos = pos
            }
        }

        var storePosition = defaultStorePos

        val storeListAdapter = StoreSpinnerAdapter(
            this,
            storeList,
            { storePosition = it },
            R.layout.spinner_item,
        ).apply {
            setDropDownViewResource(R.layout.spinner_dropdown_item)
        }
        bindingFilterDialog.storeSpinner.adapter = storeListAdapter

        // Устанавливаем текущий магазин
        bindingFilterDialog.storeSpinner.setSelection(defaultStorePos)

        bindingFilterDialog.storeSpinner.onItemSelectedListener = StoreSpinnerSelectionListener(
            { storePosition = it },
            this,
            moduleListAdapter,
            { isLimpar = it },
            bindingFilterDialog.moduleSpinner,
        )

        // A transparent window background leaves only the inflated layout's own background
        // visible.
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.show()
    }


    /**
     * Requires a network connection. Without camera permission it asks for it, and the scan screen
     * opens from onRequestPermissionsResult once permission is granted.
     */
    private fun qrCodeButtonClick() {
        if (!isNetworkActive()) {
            showNoConnectionError()
            return
        }

        // Check for camera permission
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // If permission is not granted request it
            ActivityCompat.requestPermissions(
                this,
                arrayOf(Manifest.permission.CAMERA),
                PERMISSION_REQUEST_CAMERA
            )
        } else {
            startActivity(Intent(this, ScanActivity::class.java))
        }
    }


    private fun storeSelectClick() {
        // Blocked while stores are loading, because the stores list may be cleared or incomplete
        // at that moment.
        if (isInitializing) return

        val bindingStoreSelectDialog = DialogMainStoreSelectBinding.inflate(layoutInflater)
        val dialog = AlertDialog.Builder(this)
            .setView(bindingStoreSelectDialog.root)
            .create()

        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        // Sorting by name in place changes the stores order used everywhere until the next
        // onStoresLoad. The list positions used below are computed after this sort, so they match
        // the adapter.
        stores.sortBy {
            it.name
        }

        val listAdapter = ArrayAdapter(this, R.layout.store_select_list_item, stores.map { it.name })
        bindingStoreSelectDialog.storesListView.adapter = listAdapter

        // The store is found by its displayed name instead of its position, because the search can
        // filter the adapter so that positions no longer line up with stores. With duplicate
        // names, the first match wins.
        bindingStoreSelectDialog.storesListView.setOnItemClickListener { _, view, _, _ ->
            dialog.dismiss()
            val storeName = (view as TextView).text
            val selectedStore = stores.find { it.name == storeName }
            if (selectedStore != null) {
                binding.appBarEquipmentList.toolbarTitle.text = selectedStore.name
                currentStoreId = selectedStore.storeId
                savedStoreId = selectedStore.storeId
                // The choice is persisted and only this store's health data is requested.
                // isInitializing is not set on this path.
                AppUtils.manageStoreId(this, currentStoreId, AppUtils.StoreIDAction.SAVE)
                getClientModuleTypes(intArrayOf(currentStoreId))
            }
        }

        bindingStoreSelectDialog.storeSearchView
            .setOnQueryTextListener(StoreSelectQueryListener(listAdapter))

        // Resetting clears the persisted choice, restores the client name as title and requests
        // all loaded stores.
        bindingStoreSelectDialog.resetSelectionButton.setSafeOnClickListener {
            dialog.dismiss()
            currentStoreId = 0
            savedStoreId = 0
            AppUtils.manageStoreId(this, currentStoreId, AppUtils.StoreIDAction.SAVE)
            binding.appBarEquipmentList.toolbarTitle.text = AuthManager.getInstance().getCurrentUser().getClientName()
            getClientModuleTypes(stores.map { it.storeId }.toIntArray())
        }

        // Highlights the current store when one is chosen; with 0, nothing is preselected.
        if (currentStoreId != 0) {
            stores.find { it.storeId == currentStoreId }?.let {
                val pos = stores.indexOf(it)
                bindingStoreSelectDialog.storesListView.setSelection(pos)
                bindingStoreSelectDialog.storesListView.setItemChecked(pos, true)
            }
        }

        // The search field opens expanded and focused, so typing filters the list right away.
        bindingStoreSelectDialog.storeSearchView.isIconified = false
        bindingStoreSelectDialog.storeSearchView.requestFocus()

        dialog.show()
    }


    /**
     * Minimum and maximum health percentage for filterImageClick; reset to the full 0–100 range on
     * every successful health-data load.
     */
    private var effFilterValues: MutableList<Float> = mutableListOf(0f, 100f)
    private fun filterImageClick() {
        if (isInitializing) return

        val dialogBinding =
            DialogFilterEquipmentListBinding.inflate(layoutInflater)
        val dialog = AlertDialog.Builder(this)
            .setView(dialogBinding.root)
            .create()

        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        // The slider starts from the last confirmed or dragged range.
        dialogBinding.efficiencySeekbar.values = effFilterValues
        dialogBinding.minEffText.text = "Min: ${effFilterValues[0].toInt()}%"
        dialogBinding.maxEffText.text = "Max: ${effFilterValues[1].toInt()}%"

        dialogBinding.efficiencySeekbar.setLabelFormatter { value: Float ->
            "${value.toInt()}%"
        }

        // Both ends are copied on each change, so effFilterValues always matches the slider even
        // when only one thumb moves.
        dialogBinding.efficiencySeekbar.addOnChangeListener { slider, value, fromUser ->
            dialogBinding.minEffText.text = "Min: ${slider.values[0].toInt()}%"
            effFilterValues[0] = slider.values[0]
            dialogBinding.maxEffText.text = "Max: ${slider.values[1].toInt()}%"
            effFilterValues[1] = slider.values[1]
        }

        dialogBinding.resetEquipmentFilterButton.setSafeOnClickListener {
            // A fresh list replaces the old one, and later slider changes write into the new list.
            effFilterValues = mutableListOf(0f, 100f)
            dialogBinding.efficiencySeekbar.values = effFilterValues
        }

        dialogBinding.dfeCancelButton.setSafeOnClickListener {
            dialog.dismiss()
        }

        dialogBinding.dfeConfirmButton.setSafeOnClickListener {
            val minEff = effFilterValues[0].toInt()
            val maxEff = effFilterValues[1].toInt()

            // The full range skips filtering. Otherwise the range is inclusive: with 20 and 80,
            // rows at exactly 20% or 80% stay.
            val filteredEquipmentList =
                if (minEff == 0 && maxEff == 100) allEquipmentData
                else allEquipmentData.filter { it.getEquipmentHealthPercentage() in minEff..maxEff }

            // equipmentData is filled straight from allEquipmentData, so favorites, sensor
            // filters, sort and search are not applied to this result.
            equipmentData.clear()
            equipmentData.addAll(filteredEquipmentList)
            adapter.notifyDataSetChanged()

            dialog.dismiss()
        }

        dialog.show()
    }


    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        when (requestCode) {
            PERMISSION_REQUEST_CAMERA ->
                if (grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
                    startActivity(Intent(this, ScanActivity::class.java))
                } else {
                    AlertDialog.Builder(this)
                        .setTitle(R.string.app_name)
                        .setMessage(R.string.no_camera_permission_message)
                        .setPositiveButton(R.string.yes_text) { _, _ -> }
                        .show()
                }
        }
    }


    /**
     * Shows the loading overlay and requests health data for the given stores. Mode 3 asks the
     * server only for disabled alarms; the result arrives in onGetEquipmentsHealthData or
     * onMainDataError.
     */
    private fun getClientModuleTypes(id: IntArray) {
        binding.appBarEquipmentList.activityEquipmentList.loadingLayout.visibility = View.VISIBLE
        MainDataManager.getInstance().getEquipmentsHealthData(
            id,
            if (equipmentAlarmType == 3) "alarm_disabled" else null,
            AuthManager.getInstance().checkIsVehicleClientType()
        )
    }

    /**
     * Shows the loading overlay and requests the store map for one store id.
     */
    private fun getStoreData(id: Int) {
        binding.appBarEquipmentList.activityEquipmentList.loadingLayout.visibility = View.VISIBLE
        MainDataManager.getInstance().getStoreMap(id)
    }


    override fun onUserLoggedIn(user: AppUser?) {
    }

    override fun onUserLoggedOut() {
        // Auto-init is turned off before the token is deleted, so the Firebase library does not
        // create a new token for the signed-out user. The login screen then opens with the back
        // stack cleared.
        FirebaseMessaging.getInstance().isAutoInitEnabled = false
        FirebaseMessaging.getInstance().deleteToken()
        AppUtils.openActivityClear(this, LoginActivity::class.java)
    }


    override fun onUserLoginError(error: Exception?) {
    }


    /**
     * Scrolling stops before the list is replaced. If a load is already running, initData returns
     * early, and the running load's callback hides the overlay and the refresh spinner.
     */
    override fun onRefresh() {
        with(binding.appBarEquipmentList.activityEquipmentList) {
            recyclerView.stopScroll()
            loadingLayout.visibility = View.VISIBLE
        }
        initData()
    }


    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.nav_home -> AppUtils.openActivityClear(this, MainActivity::class.java)
            R.id.nav_store_map -> AppUtils.openActivityClearTop(this, StoreMapActivity::class.java, true)
            R.id.nav_fridge_list -> {
                // Do nothing
            }
            R.id.nav_config -> AppUtils.openActivityClearTop(this, ConfigActivity::class.java)
            // Logout is confirmed first. Choosing No marks the equipment list item as checked
            // again in the drawer, because this screen is that item.
            R.id.nav_logout -> {
                AlertDialog.Builder(this@EquipmentListActivity)
                    .setTitle(R.string.logout_text)
                    .setMessage(R.string.logout_confirm_text)
                    .setCancelable(false)
                    .setPositiveButton(R.string.yes_text) { _, _ ->
                        AuthManager.getInstance().logout()
                    }
                    .setNegativeButton(R.string.no_text) { _, _ ->
                        binding.navView.setCheckedItem(R.id.nav_fridge_list)
                    }
                    .show()
            }
        }
        // The drawer closes after every selection, even when nothing changes.
        binding.drawerLayout.closeDrawer(GravityCompat.START)
        return true
    }


    override fun onGetEquipmentsHealthData(data: Array<StoreEquipmentData>?, alarmType: String?) {
        with(binding.appBarEquipmentList.activityEquipmentList) {
            println("onGetEquipmentHealthData")
            // A null result keeps the previously shown rows and only clears the loading state.
            if (data == null) {
                loadingLayout.visibility = View.GONE
                mainSwipeRefreshLayout.isRefreshing = false
                isInitializing = false
                return
            }

            moduleTypes.clear()
            moduleTypes.addAll(MainDataManager.getInstance().moduleTypes)
            mainSwipeRefreshLayout.isRefreshing = false

            // New data discards the efficiency range and the old rows; allEquipmentData gets a
            // fresh list while equipmentData keeps its instance for the adapter.
            effFilterValues = mutableListOf(0f, 100f)
            equipmentData.clear()
            allEquipmentData = ArrayList()

            // With one store, no store name is stamped on the rows. With several stores, the
            // stores are ordered by StoreEquipmentDataComparator and each row gets its store name,
            // so search can match it.
            if (data.size == 1) {
                allEquipmentData.addAll(
                    filterAndSortEquipment(data[0].getThings(), data[0].isVehicle(), data[0].getStoreCode(), null)
                )
            } else {
                data.sortedWith(StoreEquipmentDataComparator()).forEach { storeEquipment ->
                    val filteredAndSortedData = filterAndSortEquipment(
                        storeEquipment.getThings(),
                        storeEquipment.isVehicle(),
                        storeEquipment.getStoreCode(),
                        storeEquipment.getStoreName())
                    if (filteredAndSortedData.isNotEmpty()) {
                        allEquipmentData.addAll(filteredAndSortedData)
                    }
                }
            }
            // The current favorites, sensor filters, sort and search are applied to the new data
            // right away.
            if (allEquipmentData.isNotEmpty()) {
                equipmentData.addAll(getFilteredData())
            }

            adapter.notifyDataSetChanged()

            if (equipmentData.isEmpty()) {
                // Which empty state appears depends on the mode. In mode 0 with a null alarm type,
                // the no-equipment text shows. In mode 1 the no-alarms text shows, and in mode 3
                // the no-disabled-alarms text.
                if ((alarmType == null || alarmType == "alarm_disabled") && equipmentAlarmType != 1 && equipmentAlarmType != 3) {
                    noModuleTextView.visibility = View.VISIBLE
                } else {
                    noAlarmsDescriptionTextView.text = getString(
                        if (equipmentAlarmType == 3) R.string.you_have_no_disabled_alarms_text
                        else R.string.you_have_no_alarms_text
                    )
                    noAlarmsLayout.visibility = View.VISIBLE
                }
            } else {
                noAlarmsLayout.visibility = View.GONE
                noModuleTextView.visibility = View.GONE
            }

            loadingLayout.visibility = View.GONE
            isInitializing = false
        }
    }

    /**
     * Mutates the given things (vehicle flag, store code, store name), keeps only those the
     * current mode allows, then orders them. Each kept record also gets its module's lowest health
     * percentage as its module efficiency.
     */
    private fun filterAndSortEquipment(
        list: Array<StoreEquipmentData.SEDThing>,
        isVehicle: Boolean,
        storeCode: String,
        storeName: String?
    ): List<StoreEquipmentData.SEDThing> {
        if (isVehicle) {
            list.forEach {
                it.setVehicle(true)
                it.setCode(storeCode)
            }
        }

        if (storeName != null) {
            list.forEach { it.setStoreName(storeName) }
        }

        val isVehicleClient = AuthManager.getInstance().checkIsVehicleClientType()

        var filteredAndSortedList = list.filter { element ->
            val doorIsOpen = element.getDeviceAlarmType() == "open_door"

            // Mode 2 needs both an open-door alarm and a door device. In the other modes, door
            // devices are hidden unless the client is a vehicle client.
            when (equipmentAlarmType) {
                1 -> element.getDeviceAlarmType() == "break"
                2 -> doorIsOpen && element.isDoor()
                3 -> element.getDeviceAlarmType() == "alarm_disabled"
                else -> {
                    if (!isVehicleClient && element.isDoor()) {
                        false
                    } else {
                        true
                    }
                }
            }
        }

        // Kotlin's sortedWith is stable, so the ThingSortComparator order is kept among records
        // with the same nickname and health when the next sort runs.
        filteredAndSortedList = filteredAndSortedList.sortedWith(ThingSortComparator())

        // Grouping by nickname with health ascending puts the lowest health first in each group,
        // which the loop below relies on.
        filteredAndSortedList = filteredAndSortedList.sortedWith(
            compareBy<StoreEquipmentData.SEDThing> { it.getModuleNickname() }
                .thenBy { it.getEquipmentHealthPercentage() }
        )

        var currentModuleName = ""
        var currentMinimalValue = 0

        // Каждой записи модуля присваивается минимальная эффективность среди его записей
        filteredAndSortedList.forEach { record ->
            if (currentModuleName != record.getModuleNickname()) {
                currentModuleName = record.getModuleNickname()
                currentMinimalValue = record.getEquipmentHealthPercentage()
            }
            record.setModuleEfficiency(currentMinimalValue)
        }

        // Final order by the module efficiency just assigned.
        filteredAndSortedList = filteredAndSortedList.sortedWith(ThingEfficiencyComparator())

        return filteredAndSortedList
    }


    /**
     * Clears every loading indicator so the user can retry, and keeps the rows already shown.
     */
    override fun onMainDataError(error: Exception?) {
        binding.appBarEquipmentList.activityEquipmentList.mainSwipeRefreshLayout.isRefreshing = false
        binding.appBarEquipmentList.activityEquipmentList.loadingLayout.visibility = View.GONE
        isInitializing = false
    }

    override fun onAlarmsListLoad(alarmsList: MainDataManager.AlarmData?) {
    }


    override fun onStoreMapLoad(storeMapObject: String?) {
    }

    override fun onMapDataLoad(storeMap: StoreMap?) {
    }


    /**
     * A null result logs the user out. Deleted stores are dropped, and an empty list shows the
     * no-store dialog instead of requesting health data.
     */
    override fun onStoresLoad(result: Array<StoreData>?) {
        if (result == null) {
            isInitializing = false
            AuthManager.getInstance().logout()
            return
        }

        stores.clear()

        for (store in result) {
            if (!store.isDeleted()) {
                stores.add(Store(store))
            }
        }

        if (stores.isEmpty()) {
            noStoreErrorHandle()
            return
        }

        if (stores.size > 1) {
            stores.sortWith(StoreIdComparator())
        }

        // Если уже выбирали холодильник, продолжаем работу с ним
        if (savedStoreId != 0 && stores.any { it.storeId == savedStoreId }) {
            // The saved store is used only if it still exists. Otherwise currentStoreId keeps its
            // earlier value, which is 0 on a fresh screen.
            currentStoreId = savedStoreId
        }

        // With a store chosen, its name is shown, or "---" when that id is no longer loaded. With
        // no store chosen, the client name is shown.
        val pickedStoresName = if (currentStoreId != 0) {
            stores.find { it.storeId == currentStoreId }?.name ?: "---"
        } else {
            AuthManager.getInstance().getCurrentUser().getClientName()
        }

        binding.appBarEquipmentList.toolbarTitle.text = pickedStoresName

        // A chosen store is requested alone; otherwise every loaded store id is sent in the
        // current stores order.
        val pickedStoreIds = if (currentStoreId != 0) {
            intArrayOf(currentStoreId)
        } else {
            stores.map {
                it.storeId
            }.toIntArray()
        }

        getClientModuleTypes(pickedStoreIds)
    }

    /**
     * Same reset as onMainDataError, so the refresh gesture and the overlay do not stay active
     * after a failed store load.
     */
    override fun onStoresError(error: Exception?) {
        binding.appBarEquipmentList.activityEquipmentList.mainSwipeRefreshLayout.isRefreshing = false
        binding.appBarEquipmentList.activityEquipmentList.loadingLayout.visibility = View.GONE
        isInitializing = false
    }

    /**
     * This and the empty overrides below are delegate methods this screen has no use for.
     */
    override fun onSignup(result: Boolean?) {
    }

    override fun onSignupError(error: Exception?) {
    }

    override fun onResetPassword(result: Boolean?) {
    }

    override fun onBeginVerificationResult(session: String?) {
    }

    override fun onFinishVerificationResult(result: Boolean?) {
    }

    override fun onMainDataLoad(alarmsData: Array<MainDataManager.AlarmData>?) {
    }

    override fun onDeactivationResult(message: String?) {
    }

    override fun onDeactivationError(error: Exception?) {
    }

    override fun onPushStatusError(error: Exception?) {
    }

    override fun onSetUserNotificationSetting(result: Boolean?) {
    }

    override fun onGetPushStatus(status: Int?) {
    }

    override fun onGetAlarmsCount(alarmsCount: MutableMap<String, Int>?) {
    }

    override fun onGetAlarmsCountAndHealthData(data: Array<StoreEquipmentData>, alarmType: String?) {
    }

    override fun onGetNewNotificationsCount(newCount: Int) {
    }

    override fun onGetUserNotificationsSettings(settings: UserNotificationSettings?) {
    }
}
