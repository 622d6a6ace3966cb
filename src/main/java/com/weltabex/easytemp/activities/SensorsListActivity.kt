/*
 * Shows the modules of one store with their sensors, and lets the user pick a store, search by
 * name, filter sensors by alarm type and choose a sort. Loading is a chain of SDK calls and
 * callbacks. initData asks StoreManager for stores, onStoresLoad picks the saved or first store,
 * getStoreData asks MainDataManager for that store's map, and onMapDataLoad rebuilds the lists.
 * allModulesData and allModulesSensors hold what was loaded; getFilteredData builds a filtered,
 * sorted list from them, and filterList or the search watcher copy that list, narrowed by the
 * search text, into modulesData, the list the RecyclerView adapter shows. The isInitializing flag
 * blocks a second load and the store picker until the chain ends, and the delegate callbacks are
 * registered only between onStart and onStop.
 */
package com.weltabex.easytemp.activities

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.SearchView
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.graphics.toColorInt
import androidx.core.view.GravityCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.navigation.NavigationView
import com.google.firebase.messaging.FirebaseMessaging
import com.weltabex.easytemp.R
import com.weltabex.easytemp.activities.EquipmentListActivity.FilterParam
import com.weltabex.easytemp.activities.authorization.LoginActivity
import com.weltabex.easytemp.databinding.ActivitySensorsListMainBinding
import com.weltabex.easytemp.databinding.DialogFilterBinding
import com.weltabex.easytemp.databinding.DialogMainStoreSelectBinding
import com.weltabex.easytemp.objects.Store
import com.weltabex.easytemp.recycler_view.SensorsListRecyclerAdapter
import com.weltabex.easytemp.utils.AppUtils
import com.weltabex.easytemp.utils.setMultipleClickListener
import com.weltabex.easytemp.utils.setSafeOnClickListener
import com.zaldaro.syossdk.AppUser
import com.zaldaro.syossdk.AuthManager
import com.zaldaro.syossdk.AuthManagerDelegate
import com.zaldaro.syossdk.MainDataManager
import com.zaldaro.syossdk.MainDataManagerDelegate
import com.zaldaro.syossdk.StoreManager
import com.zaldaro.syossdk.StoreManagerDelegate
import com.zaldaro.syossdk.objects.StoreData
import com.zaldaro.syossdk.objects.StoreEquipmentData
import com.zaldaro.syossdk.objects.StoreMap
import com.zaldaro.syossdk.objects.UserNotificationSettings

/**
 * Acts as delegate for the auth, main-data and store managers, whose results drive this screen;
 * most of those callbacks are empty here. It is also the click listener for the toolbar title and
 * arrow, the drawer item listener and the swipe-refresh listener.
 */
class SensorsListActivity : ChIntConnectionActivity(), AuthManagerDelegate, MainDataManagerDelegate,
        StoreManagerDelegate, View.OnClickListener, NavigationView.OnNavigationItemSelectedListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Set first thing in onCreate; every view below is reached through it, so nothing may touch it
     * before setContentView.
     */
    private lateinit var binding: ActivitySensorsListMainBinding
    /**
     * Created in onCreate over modulesData. Every path that changes modulesData calls
     * notifyDataSetChanged on it afterwards, so the displayed list must be changed in place, never
     * replaced.
     */
    private var adapter: SensorsListRecyclerAdapter? = null
    /**
     * Store id read from preferences in onCreate or set when the user picks a store; 0 means none
     * saved. onStoresLoad uses it only if a loaded store still has this id.
     */
    private var savedStoreId: Int = 0
    /**
     * Id of the store whose map is shown, 0 until onStoresLoad has chosen one. The store picker
     * checks this store, and filterButtonClick preselects it.
     */
    private var currentStoreId: Int = 0
    /**
     * Preference key built from the user's id and login, so each user keeps their own saved store.
     */
    private lateinit var savedStoreIdKey: String
    /**
     * True from initData until the chain ends with a map result, a load error or a null store
     * list; while set, initData and the store picker do nothing.
     */
    private var isInitializing: Boolean = false
    /**
     * The list the adapter shows: the filtered, sorted and searched result, cleared and refilled
     * in place.
     */
    private var modulesData: ArrayList<StoreMap.SMModule> = arrayListOf()
    /**
     * Every module of the current store map that passed moduleCodeFilter, in the default alarm
     * order; getFilteredData starts from it.
     */
    private var allModulesData: ArrayList<StoreMap.SMModule> = arrayListOf()
    /** Each module's sensors as loaded, which the filters narrow from. */
    private val allModulesSensors = HashMap<StoreMap.SMModule, Array<StoreMap.SMThing>>()
    /**
     * Non-deleted stores from the last store list, sorted by name; the toolbar store picker and
     * filterButtonClick both index into it.
     */
    var stores: ArrayList<Store> = arrayListOf()
    /**
     * Adds one to the filter count that filterList shows when true.
     */
    private var isFilterFavorites = false
    /**
     * Null means the default alarm order from alarmsSortStandardCondition. At most one sort is
     * active at a time.
     */
    private var selectedSort: EquipmentListActivity.FilterParam? = null
    private lateinit var filterIconsList: Map<EquipmentListActivity.FilterParam, ImageView>
    /**
     * Check icon of each sensor filter row, switched between checked and unchecked by
     * setSensorFilter.
     */
    private lateinit var filterSensorsIconsList: Map<EquipmentListActivity.FilterParam, ImageView>
    /**
     * Arrow icons of the three sort rows; each sort setter first resets all of them to unchecked.
     */
    private lateinit var sortIconsList: Map<EquipmentListActivity.FilterParam, ImageView>
    /**
     * Enabled from the start, so back finishes this activity; onSupportNavigateUp calls the same
     * handler.
     */
    private val backPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySensorsListMainBinding.inflate(layoutInflater)
        val view = binding.root
        setContentView(view)
        setSupportActionBar(binding.appBarSensorsList.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)

        onBackPressedDispatcher.addCallback(this, backPressedCallback)

        val context = this@SensorsListActivity

        val layoutManager = LinearLayoutManager(this)
        binding.appBarSensorsList.activitySensorsList.recyclerView.layoutManager = layoutManager
        // The adapter is given the modulesData list itself; later code clears and refills this
        // same list rather than assigning a new one.
        adapter = SensorsListRecyclerAdapter(modulesData, context)
        binding.appBarSensorsList.activitySensorsList.recyclerView.adapter = adapter

        val currentUser = AuthManager.getInstance().currentUser
        val userID = currentUser?.id ?: 0L
        // A current user must exist here. The login is used when the name is empty, otherwise the
        // name; with id 7, an empty name and login "anna", the key is formatted from 7 and "anna".
        val userLogin = if (currentUser?.name?.isEmpty() == true)
            currentUser.login
        else
            currentUser?.name!!
        savedStoreIdKey = getString(R.string.preference_store_key, userID, userLogin)
        // A saved id may sit in two places: this activity's own preferences and the shared
        // preference file that filterButtonClick writes to.
        val savedStoreIdSH = getPreferences(MODE_PRIVATE).getInt(savedStoreIdKey, 0)
        val savedStoreIdSP = getSharedPreferences(getString(R.string.preference_file_key), MODE_PRIVATE).getInt(savedStoreIdKey, 0)
        // The shared file wins when it holds a non-zero id: shared 0 and own 12 gives 12, shared 5
        // and own 12 gives 5, and both 0 leaves 0, meaning no saved store.
        savedStoreId = if (savedStoreIdSP != 0)
            savedStoreIdSP
        else
            savedStoreIdSH


        // A swipe down calls onRefresh, which reloads the stores and then the map.
        binding.appBarSensorsList.activitySensorsList.mainSwipeRefreshLayout.setOnRefreshListener(this)
        binding.appBarSensorsList.activitySensorsList.mainSwipeRefreshLayout.setColorSchemeColors(
                ContextCompat.getColor(
                        context, R.color.colorPrimary
                )
        )

        binding.appBarSensorsList.toolbarTitle.setOnClickListener(this)
        binding.appBarSensorsList.toolbarExpandImage.setOnClickListener(this)

        initData()

        // Each bottom tab opens another screen and returns true to mark the selection as handled;
        // the alarms tab passes an alarm type extra to EquipmentListActivity.
        binding.appBarSensorsList.bottomNavView.setOnItemSelectedListener {
            when (it.itemId) {
                R.id.nav_home -> {
                    AppUtils.openActivityClear(this, MainActivity::class.java)
                }

                R.id.nav_alarms -> {
                    val intent = Intent(this, EquipmentListActivity::class.java)
                    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                    intent.putExtra("com.weltabex.syoseasy.EQUIPMENT_ALARM_TYPE", 1)
                    startActivity(intent)

                }

                // qrCodeButtonClick checks the network and the camera permission before opening
                // the scanner.
                R.id.nav_qr_code_scan -> {
                    qrCodeButtonClick()
                }

                R.id.nav_map -> {
                    AppUtils.openActivityClearTop(this, StoreMapActivity::class.java)
                }

                R.id.nav_reports -> {
                    AppUtils.openActivityClearTop(this, ConfigActivity::class.java)
                }
            }
            true
        }

        binding.appBarSensorsList.activitySensorsList.equipmentSearchEditText.addTextChangedListener(
                object : TextWatcher {
                    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
                    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
                    // Rebuilds from getFilteredData on each change, so deleting characters brings
                    // modules back. The match is a case-insensitive substring of
                    // nicknameOrInstance, so "fr" keeps "Fridge 2".
                    override fun afterTextChanged(s: Editable) {
                        val fuelFilters = getFilteredData().filter { module -> module.nicknameOrInstance.contains(s.toString(), true) }
                        modulesData.clear()
                        modulesData.addAll(fuelFilters)
                        adapter!!.notifyDataSetChanged()
                    }
                })

        val equipmentSearchEditText = binding.appBarSensorsList.activitySensorsList.equipmentSearchEditText
        binding.appBarSensorsList.activitySensorsList.recyclerView.addOnScrollListener(
                object : RecyclerView.OnScrollListener() {
                    // Hides the keyboard of the search field once the list is dragged
                    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                        super.onScrollStateChanged(recyclerView, newState)
                        if (newState == RecyclerView.SCROLL_STATE_DRAGGING && equipmentSearchEditText.hasFocus())
                            AppUtils.hideKeyboard(equipmentSearchEditText)
                    }
                }
        )

        // Each map ties a filter or sort parameter to the icon in its row, so the setters can
        // update a row by parameter.
        filterIconsList = mapOf(
                FilterParam.Favorites to binding.appBarSensorsList.activitySensorsList.ivfFavorites
        )
        filterSensorsIconsList = mapOf(
                FilterParam.SensorsNoAlarms to binding.appBarSensorsList.activitySensorsList.ivfNoAlarms,
                FilterParam.SensorsBreakAlarms to binding.appBarSensorsList.activitySensorsList.ivfBreakAlarms,
                FilterParam.SensorsCriticalTemperature to binding.appBarSensorsList.activitySensorsList.ivfCriticalTemperature,
                FilterParam.SensorsTemperatureAttention to binding.appBarSensorsList.activitySensorsList.ivfTemperatureAttention,
                FilterParam.SensorsTurnedOff to binding.appBarSensorsList.activitySensorsList.ivfTurnedOff,
                FilterParam.TransmissionlessSensor to binding.appBarSensorsList.activitySensorsList.ivfTransmissionless,
                FilterParam.SensorsOpenDoor to binding.appBarSensorsList.activitySensorsList.ivfOpenDoor
        )
        sortIconsList = mapOf(
                FilterParam.HigherTemperature to binding.appBarSensorsList.activitySensorsList.ivfTemperature,
                FilterParam.LowerTemperature to binding.appBarSensorsList.activitySensorsList.ivfName,
                FilterParam.AscendingName to binding.appBarSensorsList.activitySensorsList.ivfCondition
        )

        // Ignored while the loading overlay is visible, so the panel does not open over a load;
        // the keyboard is hidden first so it does not cover the panel.
        binding.appBarSensorsList.activitySensorsList.filterButton.setSafeOnClickListener {
            if (binding.appBarSensorsList.activitySensorsList.loadingLayout.visibility == View.VISIBLE) return@setSafeOnClickListener
            if (binding.appBarSensorsList.activitySensorsList.equipmentSearchEditText.hasFocus())
                AppUtils.hideKeyboard(binding.appBarSensorsList.activitySensorsList.equipmentSearchEditText)
            setFilterVisibility(View.VISIBLE)
        }
        // Tapping the dim background around the panel closes it.
        binding.appBarSensorsList.activitySensorsList.filterBackground.setSafeOnClickListener {
            setFilterVisibility(View.GONE)
        }
        // Collapses the filter options when they are shown and expands them otherwise
        binding.appBarSensorsList.activitySensorsList.filterByTitle.setOnClickListener {
            // The favorites button's visibility stands for the whole group's state, so all eight
            // rows switch together and the arrow icon follows them.
            val status = if (binding.appBarSensorsList.activitySensorsList.filterFavoritesButton.visibility == View.VISIBLE) View.GONE else View.VISIBLE
            binding.appBarSensorsList.activitySensorsList.filterByTitle.setCompoundDrawablesWithIntrinsicBounds(
                    0,
                    0,
                    if (status == View.VISIBLE) R.drawable.ic_expand_less else R.drawable.ic_expand_more,
                    0
            )
            binding.appBarSensorsList.activitySensorsList.filterFavoritesButton.visibility = status
            binding.appBarSensorsList.activitySensorsList.filterNoAlarmsSensorsButton.visibility = status
            binding.appBarSensorsList.activitySensorsList.filterBreakAlarmsSensorsButton.visibility = status
            binding.appBarSensorsList.activitySensorsList.filterCriticalTemperatureSensorsButton.visibility = status
            binding.appBarSensorsList.activitySensorsList.filterTemperatureAttentionSensorsButton.visibility = status
            binding.appBarSensorsList.activitySensorsList.filterTurnedOffSensorsButton.visibility = status
            binding.appBarSensorsList.activitySensorsList.filterTransmissionlessSensorsButton.visibility = status
            binding.appBarSensorsList.activitySensorsList.filterOpenDoorSensorsButton.visibility = status
        }
        // Collapses the sort options when they are shown and expands them otherwise
        binding.appBarSensorsList.activitySensorsList.orderByTitle.setOnClickListener {
            // The temperature button's visibility stands for the state of all three sort rows.
            val status = if (binding.appBarSensorsList.activitySensorsList.filterTemperatureButton.visibility == View.VISIBLE) View.GONE else View.VISIBLE
            binding.appBarSensorsList.activitySensorsList.orderByTitle.setCompoundDrawablesWithIntrinsicBounds(
                    0,
                    0,
                    if (status == View.VISIBLE) R.drawable.ic_expand_less else R.drawable.ic_expand_more,
                    0
            )
            binding.appBarSensorsList.activitySensorsList.filterTemperatureButton.visibility = status
            binding.appBarSensorsList.activitySensorsList.filterNameButton.visibility = status
            binding.appBarSensorsList.activitySensorsList.filterConditionButton.visibility = status
        }

        // Each sensor row toggles its own filter, and the list is filtered again on every tap.
        binding.appBarSensorsList.activitySensorsList.filterNoAlarmsSensorsButton.setOnClickListener { setSensorFilter(FilterParam.SensorsNoAlarms) }
        binding.appBarSensorsList.activitySensorsList.filterBreakAlarmsSensorsButton.setOnClickListener { setSensorFilter(FilterParam.SensorsBreakAlarms) }
        binding.appBarSensorsList.activitySensorsList.filterCriticalTemperatureSensorsButton.setOnClickListener { setSensorFilter(FilterParam.SensorsCriticalTemperature) }
        binding.appBarSensorsList.activitySensorsList.filterTemperatureAttentionSensorsButton.setOnClickListener {
            setSensorFilter(
                    FilterParam.SensorsTemperatureAttention
            )
        }
        binding.appBarSensorsList.activitySensorsList.filterTurnedOffSensorsButton.setOnClickListener { setSensorFilter(FilterParam.SensorsTurnedOff) }
        binding.appBarSensorsList.activitySensorsList.filterTransmissionlessSensorsButton.setOnClickListener { setSensorFilter(FilterParam.TransmissionlessSensor) }
        binding.appBarSensorsList.activitySensorsList.filterOpenDoorSensorsButton.setOnClickListener { setSensorFilter(FilterParam.SensorsOpenDoor) }

        // Each sort row cycles through its two directions and then off.
        binding.appBarSensorsList.activitySensorsList.filterTemperatureButton.setOnClickListener { setTemperatureSort() }
        binding.appBarSensorsList.activitySensorsList.filterNameButton.setOnClickListener { setNameSort() }
        binding.appBarSensorsList.activitySensorsList.filterConditionButton.setOnClickListener { setConditionSort() }

    }

    /**
     * Only VISIBLE or GONE are applied; any other value, such as INVISIBLE, leaves the panel as it
     * is. The background, pointer triangle and card always change together.
     */
    private fun setFilterVisibility(status: Int) {
        if (status != View.VISIBLE && status != View.GONE) return
        binding.appBarSensorsList.activitySensorsList.filterBackground.visibility = status
        binding.appBarSensorsList.activitySensorsList.filterTriangleImageView.visibility = status
        binding.appBarSensorsList.activitySensorsList.filterCardView.visibility = status
    }

    /**
     * Toggles one sensor filter, so a second tap removes it. Several selected filters are combined
     * with OR in getFilteredData: selecting break and offline keeps sensors of either type.
     */
    private fun setSensorFilter(selectedParam: FilterParam) {
        if (selectedFiltersSensors.contains(selectedParam)) {
            selectedFiltersSensors.remove(selectedParam)
            filterSensorsIconsList[selectedParam]?.setImageResource(R.drawable.icon_unchecked)
        } else {
            selectedFiltersSensors.add(selectedParam)
            filterSensorsIconsList[selectedParam]?.setImageResource(R.drawable.icon_checked)
        }
        filterList()
    }

    /**
     * Sets the sort, or clears it when the same value is set again. The three sort setters always
     * pass a value different from the current one, so for them this simply assigns.
     */
    private fun setSelectedSort(value: FilterParam?) {
        selectedSort = if (selectedSort == value) null else value
    }

    /**
     * Cycles higher temperature, lower temperature, then off. Coming from another group's sort it
     * starts at higher: after an ascending name sort, a tap here gives HigherTemperature and
     * resetSortTitles clears the name row.
     */
    private fun setTemperatureSort() {
        val newSort = when {
            selectedSort == FilterParam.HigherTemperature -> FilterParam.LowerTemperature
            selectedSort == FilterParam.LowerTemperature -> null
            else -> FilterParam.HigherTemperature
        }
        setSelectedSort(newSort)
        sortIconsList.forEach { it.value.setImageResource(R.drawable.icon_unchecked) }
        if (newSort == FilterParam.HigherTemperature) {
            DrawableCompat.setTint(binding.appBarSensorsList.activitySensorsList.ivfThermometer.drawable, "#B3F1462D".toColorInt())
            binding.appBarSensorsList.activitySensorsList.tvTemperatureFilter.text = getString(R.string.higher_temperature)
            binding.appBarSensorsList.activitySensorsList.ivfTemperature.setImageResource(R.drawable.arrow_downward_24)
        } else if (newSort == FilterParam.LowerTemperature) {
            DrawableCompat.setTint(binding.appBarSensorsList.activitySensorsList.ivfThermometer.drawable, "#B32D97EF".toColorInt())
            binding.appBarSensorsList.activitySensorsList.tvTemperatureFilter.text = getString(R.string.lower_temperature)
            binding.appBarSensorsList.activitySensorsList.ivfTemperature.setImageResource(R.drawable.arrow_upward_24)
        } else {
            DrawableCompat.setTint(binding.appBarSensorsList.activitySensorsList.ivfThermometer.drawable, "#AAAAAA".toColorInt())
            binding.appBarSensorsList.activitySensorsList.tvTemperatureFilter.text = getString(R.string.temperature_filter_title)
            binding.appBarSensorsList.activitySensorsList.ivfTemperature.setImageResource(R.drawable.icon_unchecked)
        }
        resetSortTitles()
        filterList()
    }

    /**
     * Cycles ascending name, descending name, then off, in the same way as the temperature sort.
     */
    private fun setNameSort() {
        val newSort = when {
            selectedSort == FilterParam.AscendingName -> FilterParam.DescendingName
            selectedSort == FilterParam.DescendingName -> null
            else -> FilterParam.AscendingName
        }
        setSelectedSort(newSort)
        sortIconsList.forEach { it.value.setImageResource(R.drawable.icon_unchecked) }
        if (newSort == FilterParam.AscendingName) {
            binding.appBarSensorsList.activitySensorsList.ivfNameTitle.setImageResource(R.drawable.sort_by_alpha_asc)
            binding.appBarSensorsList.activitySensorsList.tvNameFilter.text = getString(R.string.ascending_name)
            binding.appBarSensorsList.activitySensorsList.ivfName.setImageResource(R.drawable.arrow_upward_24)
        } else if (newSort == FilterParam.DescendingName) {
            binding.appBarSensorsList.activitySensorsList.ivfNameTitle.setImageResource(R.drawable.sort_by_alpha_desc)
            binding.appBarSensorsList.activitySensorsList.tvNameFilter.text = getString(R.string.descending_name)
            binding.appBarSensorsList.activitySensorsList.ivfName.setImageResource(R.drawable.arrow_downward_24)
        } else {
            binding.appBarSensorsList.activitySensorsList.ivfNameTitle.setImageResource(R.drawable.sort_by_alpha_24)
            binding.appBarSensorsList.activitySensorsList.tvNameFilter.text = getString(R.string.name_filter_title)
            binding.appBarSensorsList.activitySensorsList.ivfName.setImageResource(R.drawable.icon_unchecked)
        }
        resetSortTitles()
        filterList()
    }

    /**
     * Cycles WorseCondition, BetterCondition, then off, and redraws the condition row to match.
     */
    private fun setConditionSort() {
        val newSort = when {
            selectedSort == FilterParam.WorseCondition -> FilterParam.BetterCondition
            selectedSort == FilterParam.BetterCondition -> null
            else -> FilterParam.WorseCondition
        }
        setSelectedSort(newSort)
        sortIconsList.forEach { it.value.setImageResource(R.drawable.icon_unchecked) }
        if (newSort == FilterParam.WorseCondition) {
            binding.appBarSensorsList.activitySensorsList.ivfConditionTitle.setImageResource(R.drawable.outline_report_problem_24)
            // The tint must follow setImageResource, because it applies to the drawable that is
            // set at that moment.
            DrawableCompat.setTint(binding.appBarSensorsList.activitySensorsList.ivfConditionTitle.drawable, "#B3F1462D".toColorInt())
            binding.appBarSensorsList.activitySensorsList.tvConditionFilter.text = getString(R.string.worse_condition_filter_title)
            binding.appBarSensorsList.activitySensorsList.ivfCondition.setImageResource(R.drawable.arrow_upward_24)
        } else if (newSort == FilterParam.BetterCondition) {
            binding.appBarSensorsList.activitySensorsList.ivfConditionTitle.setImageResource(R.drawable.ic_check_circle_outline)
            DrawableCompat.setTint(binding.appBarSensorsList.activitySensorsList.ivfConditionTitle.drawable, "#1AD7CE".toColorInt())
            binding.appBarSensorsList.activitySensorsList.tvConditionFilter.text = getString(R.string.better_condition_filter_title)
            binding.appBarSensorsList.activitySensorsList.ivfCondition.setImageResource(R.drawable.arrow_downward_24)
        } else {
            binding.appBarSensorsList.activitySensorsList.ivfConditionTitle.setImageResource(R.drawable.ic_outline_info_24)
            DrawableCompat.setTint(binding.appBarSensorsList.activitySensorsList.ivfConditionTitle.drawable, "#AAAAAA".toColorInt())
            binding.appBarSensorsList.activitySensorsList.tvConditionFilter.text = getString(R.string.condition_filter_title)
            binding.appBarSensorsList.activitySensorsList.ivfCondition.setImageResource(R.drawable.icon_unchecked)
        }
        resetSortTitles()
        filterList()
    }

    /**
     * Restores every sort row whose group is not the active sort. It runs after a setter has drawn
     * its own row, so only the other two groups change; with no sort active, all three rows return
     * to their plain titles.
     */
    private fun resetSortTitles() {
        if (selectedSort != FilterParam.HigherTemperature && selectedSort != FilterParam.LowerTemperature) {
            DrawableCompat.setTint(binding.appBarSensorsList.activitySensorsList.ivfThermometer.drawable, "#AAAAAA".toColorInt())
            binding.appBarSensorsList.activitySensorsList.tvTemperatureFilter.text = getString(R.string.temperature_filter_title)
            binding.appBarSensorsList.activitySensorsList.ivfTemperature.setImageResource(R.drawable.icon_unchecked)
        }
        if (selectedSort != FilterParam.AscendingName && selectedSort != FilterParam.DescendingName) {
            binding.appBarSensorsList.activitySensorsList.ivfNameTitle.setImageResource(R.drawable.sort_by_alpha_24)
            binding.appBarSensorsList.activitySensorsList.tvNameFilter.text = getString(R.string.name_filter_title)
            binding.appBarSensorsList.activitySensorsList.ivfName.setImageResource(R.drawable.icon_unchecked)
        }
        if (selectedSort != FilterParam.WorseCondition && selectedSort != FilterParam.BetterCondition) {
            binding.appBarSensorsList.activitySensorsList.ivfConditionTitle.setImageResource(R.drawable.ic_outline_info_24)
            DrawableCompat.setTint(binding.appBarSensorsList.activitySensorsList.ivfConditionTitle.drawable, "#AAAAAA".toColorInt())
            binding.appBarSensorsList.activitySensorsList.tvConditionFilter.text = getString(R.string.condition_filter_title)
            binding.appBarSensorsList.activitySensorsList.ivfCondition.setImageResource(R.drawable.icon_unchecked)
        }
    }

    /**
     * Updates the filter label and the list. The count adds favorites, one for any active sort,
     * and one per sensor filter, so two sensor filters plus a name sort show 3. The current search
     * text is applied again so that filtering keeps the search.
     */
    private fun filterList() {
        val count = (if (isFilterFavorites) 1 else 0) +
                (if (selectedSort == null) 0 else 1) +
                selectedFiltersSensors.size
        binding.appBarSensorsList.activitySensorsList.elFilterTextView.text = if (count == 0)
            getString(R.string.filter_text)
        else
            getString(R.string.filter_template, count)
        val searchKey = binding.appBarSensorsList.activitySensorsList.equipmentSearchEditText.text.toString()
        modulesData.clear()
        modulesData.addAll(getFilteredData().filter { it.nicknameOrInstance.contains(searchKey, true) })
        adapter!!.notifyDataSetChanged()
    }

    /**
     * Selected sensor filters in the order they were tapped; each appears at most once because
     * setSensorFilter removes a parameter that is already present.
     */
    private val selectedFiltersSensors: ArrayList<FilterParam> = arrayListOf()

    /**
     * Returns a new list of the loaded modules with the filters and sort applied. The module
     * objects are the same ones held in allModulesData and modulesData, and their things arrays
     * are replaced on the objects themselves, so every call changes what the adapter sees.
     */
    private fun getFilteredData(): ArrayList<StoreMap.SMModule> {
        // A sensor filter below narrows the modules' sensors; each module starts again from all of them.
        allModulesData.forEach { it.things = allModulesSensors[it] }
        var tempList = arrayListOf<StoreMap.SMModule>()
        tempList.addAll(allModulesData)

        // A module is kept only if at least one sensor matches, and its things become just the
        // matching sensors: a module with one break and one offline sensor keeps only the break
        // sensor under the break filter.
        if (selectedFiltersSensors.size > 0) {
            val newList = arrayListOf<StoreMap.SMModule>()
            newList.addAll(tempList)
            tempList.clear()
            newList.forEach { module ->
                val modulesList = arrayListOf<StoreMap.SMThing>()
                // A sensor is kept when it matches any of the selected filters
                val filteredModule = module.things.filter { sensor ->
                    selectedFiltersSensors.any {
                        when (it) {
                            // A sensor with a null or empty alarm type counts as having no alarm,
                            // just as the no_alarm value does.
                            FilterParam.SensorsNoAlarms -> sensor.deviceAlarmType.isNullOrEmpty() || sensor.deviceAlarmType == "no_alarm"
                            FilterParam.SensorsBreakAlarms -> sensor.deviceAlarmType == "break"
                            FilterParam.SensorsCriticalTemperature -> sensor.deviceAlarmType == "critical_temperature"
                            FilterParam.SensorsTemperatureAttention -> sensor.deviceAlarmType == "temperature_attention"
                            FilterParam.SensorsTurnedOff -> sensor.deviceAlarmType == "turned_off"
                            FilterParam.TransmissionlessSensor -> sensor.deviceAlarmType == "offline"
                            FilterParam.SensorsOpenDoor -> sensor.deviceAlarmType == "open_door"
                            else -> false
                        }
                    }
                }.toTypedArray()
                modulesList.addAll(filteredModule.toList())
                if (modulesList.isNotEmpty()) {
                    module.things = filteredModule
                    tempList.add(module)
                }
            }

            // When filters are active but nothing matches, the empty list is returned at once and
            // no sort runs.
            if (tempList.isEmpty()) return tempList
        }

        // Rank for WorseCondition, lowest first: break, critical temperature, temperature
        // attention, turned off, offline, open door. Other types fall back to 10 in the comparator
        // and come last.
        val sortConditionMap = hashMapOf(
                "break" to 0,
                "critical_temperature" to 1,
                "temperature_attention" to 2,
                "turned_off" to 3,
                "offline" to 4,
                "open_door" to 5,
        )
        // Rank for BetterCondition, lowest first. Types not listed, no alarm among them, get 0 and
        // come before every listed alarm; then temperature attention, critical temperature, break,
        // turned off, offline and open door.
        val worseConditionMap = hashMapOf(
                "temperature_attention" to 1,
                "critical_temperature" to 2,
                "break" to 3,
                "turned_off" to 4,
                "offline" to 5,
                "open_door" to 6,
        )
        // Sensors in each module are sorted first, so every module's first sensor is its hottest;
        // modules are then ordered by that first temperature. A with 3 and 8 and B with 5 give A
        // as [8, 3], then B.
        if (selectedSort == FilterParam.HigherTemperature) {
            tempList.forEach { module ->
                val sensors = module.things
                if (sensors.size > 1) module.things = sensors.sortedByDescending { it.device.temperature }.toTypedArray()
            }
            // A module without sensors yields null, which a Kotlin descending sort places after
            // every temperature.
            if (tempList.size > 1) tempList.sortByDescending { m -> m.things.firstOrNull()?.let { it.device.temperature } }

        } else if (selectedSort == FilterParam.LowerTemperature) {
            tempList.forEach { module ->
                val sensors = module.things
                // Sorting descending on the negated temperature puts the coldest first: A with 3
                // and 8 becomes [3, 8] and comes before B with 5.
                if (sensors.size > 1) module.things = sensors.sortedByDescending { -it.device.temperature }.toTypedArray()
            }
            if (tempList.size > 1) tempList.sortByDescending { m -> m.things.firstOrNull()?.let { -it.device.temperature } }

        } else if (selectedSort == FilterParam.AscendingName) {
            // Uses String comparison by character code, so it is case-sensitive and uppercase
            // names sort before lowercase ones.
            if (tempList.size > 1) tempList.sortBy { it.nicknameOrInstance }

        } else if (selectedSort == FilterParam.DescendingName) {
            if (tempList.size > 1) tempList.sortByDescending { it.nicknameOrInstance }

        } else if (selectedSort == FilterParam.WorseCondition) {
            // A module with no sensors gets the unlisted rank. Subtracting ranks cannot
            // overflow, since ranks stay between 0 and 10.
            tempList.sortWith { m1, m2 ->
                val m1Priority = m1.things.firstOrNull()?.let { sortConditionMap[it.deviceAlarmType] } ?: 10
                val m2Priority = m2.things.firstOrNull()?.let { sortConditionMap[it.deviceAlarmType] } ?: 10
                // A negative result puts m1 first, so a break module (0) comes before an offline
                // one (4). The list sort is stable, so modules of equal rank keep the default
                // alarm order set in onMapDataLoad.
                m1Priority - m2Priority
            }

        } else if (selectedSort == FilterParam.BetterCondition) {
            // A module with no sensors gets 0 here and sorts together with modules whose first
            // sensor has no listed alarm.
            tempList.sortWith { m1, m2 ->
                val m1Priority = m1.things.firstOrNull()?.let { worseConditionMap[it.deviceAlarmType] } ?: 0
                val m2Priority = m2.things.firstOrNull()?.let { worseConditionMap[it.deviceAlarmType] } ?: 0
                m1Priority - m2Priority
            }

        } else {
            // With no sort chosen, modules are ordered by alarmsSortStandardCondition on their
            // first sensor, the same order onMapDataLoad sets, so a filtered list keeps the
            // unfiltered order.
            tempList.sortWith { m1, m2 ->
                val m1Priority = m1.things.firstOrNull()?.let { alarmsSortStandardCondition[it.deviceAlarmType] } ?: 10
                val m2Priority = m2.things.firstOrNull()?.let { alarmsSortStandardCondition[it.deviceAlarmType] } ?: 10
                m1Priority - m2Priority
            }

        }
        return tempList
    }

    /**
     * Fills the drawer header with a greeting and the app version; a current user must exist. The
     * greeting gets ", " plus the name or login when that text is not empty, and nothing
     * otherwise.
     */
    private fun setupDrawer() {
        val currentUser = AuthManager.getInstance().currentUser
        val userLogin = if (currentUser?.name?.isEmpty() == true)
            currentUser.login
        else
            currentUser?.name!!

        val hView = binding.navView.getHeaderView(0)
        hView.findViewById<TextView>(R.id.helloTextView).text =
                getString(R.string.hello_text_format, if (userLogin!!.isNotEmpty()) ", $userLogin" else userLogin)

        try {
            val packageInfo = packageManager.getPackageInfo(packageName, 0)
            binding.navVersionTextView.text = String.format("v.%s", packageInfo.versionName)
            // The listener set with setMultipleClickListener opens ChooseEnvironmentActivity from
            // the version label.
            binding.navVersionTextView.setMultipleClickListener {
                val intent = Intent(this, ChooseEnvironmentActivity::class.java)
                startActivity(intent)
            }
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
    }

    /**
     * Finishes through the back handler, then returns whatever the base class's up navigation
     * returns.
     */
    override fun onSupportNavigateUp(): Boolean {
        backPressedCallback.handleOnBackPressed()
        return super.onSupportNavigateUp()
    }

    /**
     * Checks the network each time the screen returns and shows the error dialog when offline.
     * Making group 0 not checkable leaves no bottom tab highlighted here.
     */
    override fun onResume() {
        super.onResume()
        if (!isNetworkActive()) onLostInternetConnection()
        binding.appBarSensorsList.bottomNavView.menu.setGroupCheckable(0, false, true)
    }

    override fun onLostInternetConnection() {
        super.onLostInternetConnection()
        showNoConnectionError()
    }

    /**
     * Posts to the UI thread, so it can be called from any thread. The dialog cannot be cancelled
     * and closes only through OK.
     */
    private fun showNoConnectionError() {
        this@SensorsListActivity.runOnUiThread {
            AlertDialog.Builder(this@SensorsListActivity)
                    .setMessage(getString(R.string.no_internet_connection_error_text))
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.ok) { _, _ -> }.show()
        }
    }

    /**
     * Starts the load chain only when no load is pending, so a second call during a load, such as
     * a swipe refresh, does nothing. The flag is cleared where the chain ends.
     */
    private fun initData() {
        if (isInitializing) return
        isInitializing = true
        StoreManager.getInstance().loadStores()
    }

    /**
     * Shown when the user has no non-deleted store; the choices are to log out or to close this
     * screen.
     */
    private fun noStoreErrorHandle() {
        AlertDialog.Builder(this)
                .setMessage(R.string.no_store_error_message)
                .setCancelable(false)
                .setPositiveButton(R.string.logout_text) { _, _ ->
                    AuthManager.getInstance().logout()
                }
                .setNegativeButton(R.string.exit_text) { _, _ -> this.finish() }.show()
    }

    /**
     * The delegates are registered only between onStart and onStop, so SDK results that arrive
     * while the activity is stopped are not handled here.
     */
    override fun onStart() {
        super.onStart()
        AuthManager.getInstance().addCallback(this)
        MainDataManager.getInstance().addCallback(this)
        StoreManager.getInstance().addCallback(this)
    }

    override fun onStop() {
        super.onStop()
        AuthManager.getInstance().removeCallback(this)
        MainDataManager.getInstance().removeCallback(this)
        StoreManager.getInstance().removeCallback(this)
    }

    /**
     * Opens the store picker from the toolbar title or arrow, but not while a load is pending. The
     * stores are sorted by name, the search field filters them, and the current store is checked.
     */
    override fun onClick(v: View) {
        when (v) {
            binding.appBarSensorsList.toolbarTitle, binding.appBarSensorsList.toolbarExpandImage -> {
                if (isInitializing) return
                val dialogBinding = DialogMainStoreSelectBinding.inflate(
                        layoutInflater
                )
                val alertDialog = AlertDialog.Builder(this)
                        .setView(dialogBinding.root)
                        .create()
                alertDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                if (stores.size > 1) stores.sortBy { it.name }
                val adapter = ArrayAdapter(
                        this,
                        R.layout.store_select_list_item,
                        stores.map { it.name }
                )
                dialogBinding.storesListView.adapter = adapter
                // The store is found by the tapped text, not by position, because filtering
                // changes positions. If two stores share a name, the first in the sorted list
                // wins.
                dialogBinding.storesListView.setOnItemClickListener { _, view, _, _ ->
                    alertDialog.dismiss()
                    val selectedStore = stores.firstOrNull { (view as TextView).text == it.name }
                    if (selectedStore != null) {
                        binding.appBarSensorsList.toolbarTitle.text = selectedStore.name
                        currentStoreId = selectedStore.storeId
                        savedStoreId = selectedStore.storeId
                        // The choice is stored through AppUtils with the SAVE action, then the map
                        // for the new store is loaded.
                        AppUtils.manageStoreId(this, currentStoreId, AppUtils.StoreIDAction.SAVE)
                        getStoreData(currentStoreId)
                    }
                }
                dialogBinding.storeSearchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                    override fun onQueryTextSubmit(query: String): Boolean {
                        adapter.filter.filter(query)
                        return false
                    }

                    override fun onQueryTextChange(newText: String): Boolean {
                        adapter.filter.filter(newText)
                        return false
                    }
                })
                // The reset button is hidden, so a store must always be selected.
                dialogBinding.resetSelectionButton.visibility = View.GONE

                // Scrolls to and checks the current store. The index is taken after the sort
                // above, so it matches the adapter's order.
                if (currentStoreId != 0) {
                    val currentStore = stores.firstOrNull { it.storeId == currentStoreId }
                    if (currentStore != null) {
                        val currentStoreIndex = stores.indexOf(currentStore)
                        dialogBinding.storesListView.setSelection(currentStoreIndex)
                        dialogBinding.storesListView.setItemChecked(currentStoreIndex, true)
                    }
                }
                // The search field opens expanded and focused, so typing filters the list at once.
                dialogBinding.storeSearchView.isIconified = false
                dialogBinding.storeSearchView.requestFocus()
                alertDialog.show()
            }
        }
    }

    /**
     * Dialog to choose a store and a module code. Apply saves the store id in the shared
     * preference file under this user's key, sets moduleCodeFilter and loads that store's map,
     * where onMapDataLoad applies the module filter.
     */
    private fun filterButtonClick() {
        if (!isNetworkActive()) {
            showNoConnectionError()
            return
        }
        if (stores.size == 0) {
            return
        }
        val binding = DialogFilterBinding.inflate(layoutInflater)
        val alertDialog = AlertDialog.Builder(this)
                .setView(binding.root)
                .create()
        binding.applyButton.setSafeOnClickListener {
            val storePosition = binding.storeSpinner.selectedItemPosition
            val modulePosition = binding.moduleSpinner.selectedItemPosition
            // Position 0 is the hint item and means no module filter; any other choice has its
            // dashes removed, so "12-34" becomes "1234".
            moduleCodeFilter = if (modulePosition != 0)
                binding.moduleSpinner.selectedItem.toString().replace(
                        "-", ""
                )
            else
                null
            currentStoreId = stores[storePosition].storeId
            savedStoreId = currentStoreId
            val sharedPref = getSharedPreferences(
                    getString(R.string.preference_file_key),
                    MODE_PRIVATE
            )
            // commit writes at once, before the map load starts; onCreate gives this same file
            // priority when it reads the saved id.
            with(sharedPref.edit()) {
                putInt(savedStoreIdKey, currentStoreId)
                commit()
            }
            getStoreData(currentStoreId)
            alertDialog.dismiss()
        }
        // Set by the clear action so the next store selection resets the module spinner even if
        // the store stays the same.
        var isReset = false
        binding.clearTextView.setSafeOnClickListener {
            // Returns the store spinner to the current store and the module spinner to its hint.
            binding.storeSpinner.setSelection(stores.indexOf(stores.findLast { it.storeId == currentStoreId }))
            isReset = true
            binding.moduleSpinner.setSelection(0)
        }
        // Position of the last chosen module, which the drop-down highlights.
        var selectedModulePosition = 0
        val moduleSpinnerAdapter = object : ArrayAdapter<String>(
                this, R.layout.spinner_item, arrayListOf(getString(R.string.dialog_filter2_hint1))
        ) {
            // Highlights the module chosen last
            override fun getDropDownView(
                    position: Int,
                    convertView: View?,
                    parent: ViewGroup
            ): View {
                val v = super.getDropDownView(position, convertView, parent)
                val tv = v as TextView
                tv.setTextColor(
                        ContextCompat.getColor(
                                this@SensorsListActivity,
                                if (position == selectedModulePosition) R.color.colorPrimary else R.color.my_dark_text
                        )
                )
                return v
            }
        }
        moduleSpinnerAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item)
        binding.moduleSpinner.adapter = moduleSpinnerAdapter
        binding.moduleSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long
            ) {
                selectedModulePosition = position
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
        // Finds the current store's position in the stores order; the store spinner is built in
        // that same order, so the index matches.
        var currentStoreIndex = 0
        var selectedStorePosition = 0
        val storeList = ArrayList<String>()
        var i = 0
        stores.forEach {
            storeList.add(it.name)
            if (it.storeId == currentStoreId) {
                selectedStorePosition = i
                currentStoreIndex = i
            }
            i++
        }

        val storeSpinnerAdapter = object : ArrayAdapter<String>(
                this,
                R.layout.spinner_item,
                storeList
        ) {
            // Highlights the store chosen last
            override fun getDropDownView(
                    position: Int,
                    convertView: View?,
                    parent: ViewGroup
            ): View {
                val v = super.getDropDownView(position, convertView, parent)
                val tv = v as TextView
                tv.setTextColor(
                        ContextCompat.getColor(
                                this@SensorsListActivity,
                                if (position == selectedStorePosition) R.color.colorPrimary else R.color.my_dark_text
                        )
                )
                return v
            }

            // The closed spinner always uses the dark text colour; only the drop-down highlights
            // the chosen store.
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                val v = super.getView(position, convertView, parent)
                val tv = v as TextView
                tv.setTextColor(
                        ContextCompat.getColor(
                                this@SensorsListActivity,
                                R.color.my_dark_text
                        )
                )
                return v
            }
        }
        storeSpinnerAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item)
        binding.storeSpinner.adapter = storeSpinnerAdapter
        binding.storeSpinner.setSelection(currentStoreIndex)
        binding.storeSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long
            ) {
                // Another store or a reset drops the module choice made for the previous store
                if (position != selectedStorePosition || isReset) {
                    moduleSpinnerAdapter.clear()
                    moduleSpinnerAdapter.add(getString(R.string.dialog_filter2_hint1))
                    binding.moduleSpinner.setSelection(0)
                }
                // Remembers this store, so choosing it again keeps the module choice; isReset
                // applies to one selection only.
                selectedStorePosition = position
                isReset = false
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }

        // The transparent window lets only the layout's own background show.
        alertDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        alertDialog.show()
    }

    /**
     * Needs the network and the camera permission. Without the permission it asks for it, and
     * onRequestPermissionsResult opens the scanner once it is granted.
     */
    private fun qrCodeButtonClick() {
        if (!isNetworkActive()) {
            showNoConnectionError()
            return
        }
        if (ActivityCompat.checkSelfPermission(
                        this,
                        Manifest.permission.CAMERA
                ) != PackageManager.PERMISSION_GRANTED
        )
            ActivityCompat.requestPermissions(
                    this,
                    arrayOf(
                            Manifest.permission.CAMERA
                    ),
                    PERMISSION_REQUEST_CAMERA
            )
        else
            startActivity(Intent(this, ScanActivity::class.java))


    }

    /**
     * An empty grant array, as when the request is interrupted, counts as refused and shows the
     * message.
     */
    override fun onRequestPermissionsResult(
            requestCode: Int, permissions: Array<String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == PERMISSION_REQUEST_CAMERA) {
            val permissionGranted = grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }
            if (permissionGranted) {
                startActivity(Intent(this, ScanActivity::class.java))
            } else {
                AlertDialog.Builder(this)
                        .setTitle(R.string.app_name)
                        .setMessage(R.string.no_camera_permission_message)
                        .setPositiveButton(R.string.yes_text) { _, _ -> }.show()
            }
        }
    }

    /**
     * Shows the loading overlay and asks for the store map; onMapDataLoad or onMainDataError hides
     * the overlay again.
     */
    private fun getStoreData(storeId: Int) {
        binding.appBarSensorsList.activitySensorsList.loadingLayout.visibility = View.VISIBLE
        MainDataManager.getInstance().getStoreMap(storeId)
    }

    /**
     * Turns off Firebase messaging auto-init and deletes the token, so this device stops receiving
     * that user's pushes, then opens the login screen.
     */
    override fun onUserLoggedOut() {
        FirebaseMessaging.getInstance().isAutoInitEnabled = false
        FirebaseMessaging.getInstance().deleteToken()
        AppUtils.openActivityClear(this, LoginActivity::class.java)
    }

    /**
     * Stops any fling before the list is replaced, shows the overlay and reloads the stores, which
     * leads to a new map load.
     */
    override fun onRefresh() {
        val recyclerView = binding.appBarSensorsList.activitySensorsList.recyclerView
        recyclerView.stopScroll()
        binding.appBarSensorsList.activitySensorsList.loadingLayout.visibility = View.VISIBLE
        initData()
    }

    /**
     * The drawer closes after every item. The fridge list item does nothing, and answering no to
     * the logout question checks that item again.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.nav_home -> {
                AppUtils.openActivityClear(this@SensorsListActivity, MainActivity::class.java)
            }

            R.id.nav_store_map -> {
                AppUtils.openActivityClearTop(this@SensorsListActivity, StoreMapActivity::class.java, true)
            }

            R.id.nav_fridge_list -> {
            }

            R.id.nav_config -> {
                AppUtils.openActivityClearTop(this, ConfigActivity::class.java)
            }

            R.id.nav_logout -> {
                AlertDialog.Builder(this)
                        .setTitle(R.string.logout_text)
                        .setMessage(R.string.logout_confirm_text)
                        .setCancelable(false)
                        .setPositiveButton(R.string.yes_text) { _, _ ->
                            AuthManager.getInstance().logout()
                        }
                        .setNegativeButton(R.string.no_text) { _, _ ->
                            binding.navView.setCheckedItem(R.id.nav_fridge_list)
                        }.show()
            }
        }
        binding.drawerLayout.closeDrawer(GravityCompat.START)
        return true
    }

    /**
     * Rebuilds all lists from the new map; a null map is ignored. Each module's sensors are sorted
     * by alarm rank, and the sorted arrays are saved as the originals that getFilteredData
     * restores.
     */
    override fun onMapDataLoad(storeMap: StoreMap?) {
        if (storeMap == null) return
        binding.appBarSensorsList.activitySensorsList.mainSwipeRefreshLayout.isRefreshing = false
        allModulesData.clear()
        allModulesSensors.clear()
        modulesData.clear()
        storeMap.modules.forEach { module ->
            if (!moduleCodeFilter.isNullOrEmpty() && module.instanceId != null)
                if (!module.instanceId!!.contains(moduleCodeFilter.toString()))
                    return@forEach
            module.things.sortWith { s1, s2 ->
                val m1Priority = alarmsSortStandardCondition[s1.deviceAlarmType] ?: 10
                val m2Priority = alarmsSortStandardCondition[s2.deviceAlarmType] ?: 10
                m1Priority - m2Priority
            }
            // The store whose map "show on map" opens
            module.storeId = storeMap.storeId
            allModulesData.add(module)
            // Keyed by the module object itself, so getFilteredData finds this array again through
            // the same objects held in allModulesData.
            allModulesSensors[module] = module.things
        }
        // The empty notice depends only on what was loaded, not on the filters.
        binding.appBarSensorsList.activitySensorsList.noModuleTextView.visibility = if (allModulesData.isEmpty()) View.VISIBLE else View.GONE

        // Modules follow the rank of their first sensor, which after the sort above is the
        // highest-ranked one: offline 0 before break 1, while modules with no sensors or only
        // unlisted types rank 10 and come last.
        allModulesData.sortWith { m1, m2 ->
            val m1Priority = m1.things.firstOrNull()?.let { alarmsSortStandardCondition[it.deviceAlarmType] } ?: 10
            val m2Priority = m2.things.firstOrNull()?.let { alarmsSortStandardCondition[it.deviceAlarmType] } ?: 10
            m1Priority - m2Priority
        }
        // Filters and sort chosen before the reload carry over to the new map.
        if (allModulesData.isNotEmpty())
            modulesData.addAll(getFilteredData())
        adapter!!.notifyDataSetChanged()
        binding.appBarSensorsList.activitySensorsList.loadingLayout.visibility = View.GONE
        // Ends the load chain, so initData and the store picker work again.
        isInitializing = false
    }

    /**
     * Default alarm rank, lowest first: offline, break, critical temperature, temperature
     * attention, turned off, open door. The comparators give unlisted types, no_alarm among them,
     * rank 10. The same ranks order both the sensors within a module and the modules.
     */
    val alarmsSortStandardCondition: HashMap<String, Int> = hashMapOf(
            "offline" to 0,
            "break" to 1,
            "critical_temperature" to 2,
            "temperature_attention" to 3,
            "turned_off" to 4,
            "open_door" to 5
    )

    /**
     * Ends a failed map load: stops the refresh spinner, hides the overlay and clears the guard so
     * a refresh can try again.
     */
    override fun onMainDataError(error: Exception) {
        binding.appBarSensorsList.activitySensorsList.mainSwipeRefreshLayout.isRefreshing = false
        binding.appBarSensorsList.activitySensorsList.loadingLayout.visibility = View.GONE
        isInitializing = false
    }

    /**
     * The delegate callbacks left empty from here on need no action on this screen.
     */
    override fun onAlarmsListLoad(alarmsList: MainDataManager.AlarmData?) {
    }

    override fun onMainDataLoad(alarmsData: Array<MainDataManager.AlarmData>?) {
    }

    override fun onStoreMapLoad(storeMapObject: String?) {
    }

    override fun onUserLoggedIn(user: AppUser?) {
    }

    override fun onUserLoginError(error: Exception?) {
    }

    override fun onPushStatusError(error: Exception?) {
    }

    override fun onGetPushStatus(status: Int?) {
    }

    override fun onSignupError(error: Exception?) {
    }

    override fun onSignup(result: Boolean?) {
    }

    override fun onResetPassword(result: Boolean?) {
    }

    override fun onSetUserNotificationSetting(result: Boolean?) {
    }

    override fun onGetUserNotificationsSettings(settings: UserNotificationSettings?) {
    }

    /**
     * A null result logs out. Deleted stores are dropped, and an empty list shows the no-store
     * dialog. Otherwise the saved store is used if it still exists, else the first by name: a
     * saved 12 with stores 5 and 9 picks whichever of those sorts first by name.
     */
    override fun onStoresLoad(result: Array<StoreData>?) {
        if (result == null) {
            isInitializing = false
            AuthManager.getInstance().logout()
            return
        }
        stores.clear()
        result.forEach {
            if (!it.isDeleted)
                stores.add(Store(it))
        }
        if (stores.isEmpty()) {
            noStoreErrorHandle()
            return
        }
        if (stores.size > 1) stores.sortBy { it.name }
        currentStoreId = if (savedStoreId != 0 && stores.any { it.storeId == savedStoreId })
            savedStoreId
        else
            stores[0].storeId
        // With a store id the store's name is shown, or "---" if no store has that id; with id 0
        // the user's client name is shown instead.
        binding.appBarSensorsList.toolbarTitle.text = if (currentStoreId != 0)
            stores.firstOrNull { it.storeId == currentStoreId }?.name ?: "---"
        else
            AuthManager.getInstance().currentUser.clientName
        getStoreData(currentStoreId)
    }

    /**
     * Ends a failed store load in the same way as a failed map load, so a refresh can try again.
     */
    override fun onStoresError(error: Exception) {
        binding.appBarSensorsList.activitySensorsList.mainSwipeRefreshLayout.isRefreshing = false
        binding.appBarSensorsList.activitySensorsList.loadingLayout.visibility = View.GONE
        isInitializing = false
    }

    override fun onDeactivationError(error: Exception?) {
    }

    override fun onDeactivationResult(message: String?) {
    }

    override fun onGetAlarmsCount(alarmsCount: MutableMap<String, Int>?) {
    }

    override fun onGetAlarmsCountAndHealthData(
        data: Array<out StoreEquipmentData>,
        alarmType: String?
    ) {
    }

    override fun onBeginVerificationResult(session: String?) {
    }

    override fun onFinishVerificationResult(result: Boolean?) {
    }

    override fun onGetEquipmentsHealthData(data: Array<StoreEquipmentData>?, alarmType: String?) {
    }

    override fun onGetNewNotificationsCount(newCount: Int) {
    }

    companion object {
        /**
         * Request code for the camera permission request; onRequestPermissionsResult acts only on
         * this code.
         */
        private const val PERMISSION_REQUEST_CAMERA = 9001
        /**
         * Shared by all instances and kept for as long as the process lives, so a module filter
         * set once also applies to later map loads; null or empty keeps every module.
         */
        var moduleCodeFilter: String? = null
    }
}
