/*
 * Drives the home screen from four SDK managers, registered as delegates in onStart and removed in
 * onStop. onCreate wires the clicks and calls loadData, which asks StoreManager for the stores.
 * onStoresLoad picks the store to show and requests the health data of all stores, answered by
 * onGetAlarmsCountAndHealthData. showStore asks for that store's alarm counts, answered by
 * onMainDataLoad, and for its favourites, answered by onGetFavorites. storeId is 0 until a store
 * is shown; the saved id in AppUtils is the choice that onResume and onActivityResult pick up from
 * other screens.
 */
package com.weltabex.easytemp.activities

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ArrayAdapter
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.messaging.FirebaseMessaging
import com.squareup.picasso.OkHttp3Downloader
import com.squareup.picasso.Picasso
import com.weltabex.easytemp.R
import com.weltabex.easytemp.activities.authorization.LoginActivity
import com.weltabex.easytemp.databinding.ContentInitBinding
import com.weltabex.easytemp.databinding.DialogMainClientSelectBinding
import com.weltabex.easytemp.recycler_view.FavoriteCabinetRecyclerAdapter
import com.weltabex.easytemp.recycler_view.StatusMainRecyclerAdapter
import com.weltabex.easytemp.utils.AppUtils
import com.weltabex.easytemp.utils.StoreDataManager
import com.weltabex.easytemp.utils.setSafeOnClickListener
import com.zaldaro.syossdk.AppUser
import com.zaldaro.syossdk.AuthManager
import com.zaldaro.syossdk.AuthManagerDelegate
import com.zaldaro.syossdk.FavoriteThingManager
import com.zaldaro.syossdk.FavoriteThingManagerDelegate
import com.zaldaro.syossdk.MainDataManager
import com.zaldaro.syossdk.MainDataManagerDelegate
import com.zaldaro.syossdk.StoreManager
import com.zaldaro.syossdk.StoreManagerDelegate
import com.zaldaro.syossdk.Utils
import com.zaldaro.syossdk.cache.SensorCacheManager
import com.zaldaro.syossdk.objects.BeaconState
import com.zaldaro.syossdk.objects.StoreData
import com.zaldaro.syossdk.objects.StoreEquipmentData
import com.zaldaro.syossdk.objects.StoreMap
import com.zaldaro.syossdk.objects.ThingFavorite
import com.zaldaro.syossdk.objects.UserNotificationSettings
import com.zaldaro.syossdk.restapi.ApiException
import okhttp3.OkHttpClient

/**
 * The home screen. The upper part shows one store (the saved one, else the one with the lowest
 * id): its open alarms, status rows, favourites and offline or no-data notices. The cards below
 * sum up the equipment of all the client's stores.
 */
class MainActivity : MainMenuActivity(), AuthManagerDelegate, MainDataManagerDelegate,
    StoreManagerDelegate, FavoriteThingManagerDelegate {

    /**
     * The links of the home screen. The first three open StoreSensorsActivity for the sensors in
     * their state; the equipment ones open EquipmentListActivity.
     */
    enum class LinkTypes(val state: BeaconState?) {
        /**
         * The state travels in the intent with the enum value; the two equipment links carry none
         * and are routed to EquipmentListActivity in openLink.
         */
        NO_ALARMS(BeaconState.NO_ALARMS),
        BREAK_ALARMS(BeaconState.RISK),
        OPEN_DOOR(BeaconState.OPEN_DOOR),
        STORE_EQUIPMENTS(null),
        VEHICLE_EQUIPMENTS(null)
    }

    companion object {
        /**
         * The code QRCodeScanMenuActivity.onRequestPermissionsResult answers by opening the scanner.
         */
        private const val PERMISSION_REQUEST_CAMERA = 9001
    }

    private lateinit var binding: ContentInitBinding
    private lateinit var favoritesAdapter: FavoriteCabinetRecyclerAdapter
    private val favorites = ArrayList<ThingFavorite>()
    /**
     * Sensor count per state for the shown store, replaced by onMainDataLoad and read by the
     * status dialog; it is empty until the first answer.
     */
    private var statusCount: Map<BeaconState, Int> = emptyMap()
    /**
     * 0 until showStore runs; onResume skips the favourites reload and the store check while it is
     * 0.
     */
    private var storeId = 0
    private var newNotificationsCount = 0
    /**
     * Kept so the previous loader can be shut down when the icon is loaded again and in onDestroy.
     */
    private var picasso: Picasso? = null

    /**
     * Set when a gateway push opened the screen: the store's status is then shown either way.
     */
    private var isGatewayPush = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ContentInitBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // A gateway push names the store whose gateway stopped sending data.
        if (intent.getStringExtra("com.weltabex.syoseasy.PUSH_TYPE") == "gateway_nodata") {
            isGatewayPush = true
            // Saving the pushed id makes onStoresLoad pick that store; a missing extra saves 0.
            AppUtils.manageStoreId(this, intent.getIntExtra("com.weltabex.syoseasy.PUSH_STORE_ID", 0), AppUtils.StoreIDAction.SAVE)
        }

        // Removing a favourite goes through FavoriteThingManager; onSetFavoriteStatus then reloads
        // the list.
        favoritesAdapter = FavoriteCabinetRecyclerAdapter(favorites, false) { thingId ->
            FavoriteThingManager.getInstance().setFavorite(thingId, false)
        }
        binding.favoritesRecyclerView.adapter = favoritesAdapter

        binding.welcomeLayout.setSafeOnClickListener { selectStore() }
        binding.imageView32.setSafeOnClickListener { showClientDialog() }
        binding.breakAlarmsCard.setSafeOnClickListener { openLink(LinkTypes.BREAK_ALARMS) }
        binding.openDoorsCard.setSafeOnClickListener { openLink(LinkTypes.OPEN_DOOR) }
        binding.noAlarmsCard.setSafeOnClickListener { openLink(LinkTypes.NO_ALARMS) }
        binding.storeCardInclude.root.setSafeOnClickListener { openLink(LinkTypes.STORE_EQUIPMENTS) }
        binding.vehicleCardInclude.root.setSafeOnClickListener { openLink(LinkTypes.VEHICLE_EQUIPMENTS) }
        // The bottom bar's alarms item passes 1 as well, so the card and the bar open the same
        // view of the list.
        binding.alarmsCard.setSafeOnClickListener { openEquipmentList(1) }
        binding.openDoorCard.setSafeOnClickListener { openEquipmentList(2) }
        binding.disabledAlarmsLayout.setSafeOnClickListener { openEquipmentList(3) }
        binding.equipmentCard.setSafeOnClickListener { openEquipmentList(0) }
        // The dialog shows whatever statusCount holds at the click; before onMainDataLoad it is
        // empty.
        binding.dashboardCard.setSafeOnClickListener { showStatusRows() }
        binding.addFavoritesText.setSafeOnClickListener {
            AppUtils.openActivityClearTop(this, EquipmentListActivity::class.java)
        }
        binding.dataloggerLayout.setSafeOnClickListener {
            startActivity(Intent(this, DataloggerScanActivity::class.java))
        }
        binding.monitorEquipmentLayout.setSafeOnClickListener {
            startActivity(Intent(this, MonitorEquipmentActivity::class.java))
        }
        binding.noDataSupportButton.setSafeOnClickListener {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(Utils.HOST_URL)))
        }
        binding.storeOnlineMessage.storeOnlineCloseButton.setOnClickListener {
            binding.storeOnlineMessage.root.visibility = View.GONE
        }
        binding.storeOfflineMessage.storeOfflineCloseButton.setOnClickListener {
            binding.storeOfflineMessage.root.visibility = View.GONE
        }

        binding.breakAlarmsHelpButton.setOnClickListener { showHelper(binding.breakHelperCard) }
        binding.openDoorHelpButton.setOnClickListener { showHelper(binding.openDoorHelperCard) }
        binding.equipmentHelpButton.setOnClickListener {
            // The short text and the action button are reset on each open, because the action
            // button swaps in the full text and hides itself.
            binding.equipmentHelperText.setText(R.string.equipment_helper_small_text)
            binding.equipmentHelperActionButton.visibility = View.VISIBLE
            showHelper(binding.equipmentHelperCard)
        }
        binding.equipmentHelperActionButton.setOnClickListener {
            binding.equipmentHelperText.setText(R.string.equipment_helper_full_text)
            binding.equipmentHelperActionButton.visibility = View.GONE
        }
        binding.closeBreakHelperButton.setOnClickListener { hideHelpers() }
        binding.closeOpenDoorHelperButton.setOnClickListener { hideHelpers() }
        // Tapping the dimmed background closes whichever helper is open; hideHelpers hides all
        // three cards.
        binding.helperBackgroundLayout.setOnClickListener { hideHelpers() }

        binding.initSwipeRefreshLayout.setOnRefreshListener {
            // The dashboard is otherwise answered from the SDK's cache for 15 minutes.
            SensorCacheManager.getInstance().clearCache()
            // Restarts the whole chain from the store list; the refresh spinner is stopped by
            // onStoresError, onGetAlarmsCountAndHealthData or onMainDataError.
            loadData()
        }

        binding.bottomNavView.setOnItemSelectedListener { item ->
            when (item.itemId) {
                R.id.nav_alarms -> openEquipmentList(1)
                R.id.nav_qr_code_scan -> {
                    // Without the permission the scanner is not opened here, only requested; it
                    // waits for the permission answer.
                    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA), PERMISSION_REQUEST_CAMERA)
                    } else {
                        startActivity(Intent(this, ScanActivity::class.java))
                    }
                }
                R.id.nav_map -> AppUtils.openActivityClearTop(this, StoreMapActivity::class.java)
                R.id.nav_reports -> AppUtils.openActivityClearTop(this, ConfigActivity::class.java)
            }
            // Returning true keeps the tapped item highlighted; onResume moves the highlight back
            // to home.
            true
        }

        // With null the icon comes from the current client's entry among the available clients.
        showClientIcon(null)
        binding.mainLoadingConstraintLayout.visibility = View.VISIBLE
        loadData()
    }

    override fun onStart() {
        super.onStart()
        // The same four managers are added here and removed in onStop.
        AuthManager.getInstance().addCallback(this)
        MainDataManager.getInstance().addCallback(this)
        StoreManager.getInstance().addCallback(this)
        FavoriteThingManager.getInstance().addCallback(this)
    }

    override fun onStop() {
        super.onStop()
        AuthManager.getInstance().removeCallback(this)
        MainDataManager.getInstance().removeCallback(this)
        StoreManager.getInstance().removeCallback(this)
        FavoriteThingManager.getInstance().removeCallback(this)
    }

    override fun onDestroy() {
        // Shuts down the loader built by the last showClientIcon call, if any.
        picasso?.shutdown()
        picasso = null
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // nav_home has no branch in the item listener, so this only moves the highlight back to
        // home.
        binding.bottomNavView.selectedItemId = R.id.nav_home

        // DetailsActivity raises the flag when a favourite changes.
        val preferences = getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE)
        if (preferences.getBoolean("update_favorite", false)) {
            // The flag is cleared before the reload, so one favourite change is handled once.
            preferences.edit().putBoolean("update_favorite", false).apply()
            if (storeId != 0) loadFavorites()
        }
        // Another screen (the equipment list's store dialog, the map) may have saved another store.
        if (storeId != 0) {
            val savedStoreId = AppUtils.manageStoreId(this, null, AppUtils.StoreIDAction.LOAD)
            // Only a store that differs from the shown one and appears in the loaded list triggers
            // showStore; before onStoresLoad the list is null and nothing happens.
            StoreDataManager.stores?.find { it.storeId == savedStoreId && it.storeId != storeId }?.let { showStore(it) }
        }

        // Asked on every return to the screen; the answer updates the bell icon through
        // onGetNewNotificationsCount.
        MainDataManager.getInstance().getNewNotificationsCount()
    }

    override fun onLostInternetConnection() {
        // Network callbacks arrive off the main thread.
        runOnUiThread {
            AlertDialog.Builder(this)
                .setMessage(R.string.no_internet_connection_error_text)
                .setPositiveButton(android.R.string.ok) { _, _ -> }
                .show()
        }
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        // Runs again after each invalidateOptionsMenu, so the icon follows newNotificationsCount.
        menu.findItem(R.id.notificationMenuButton)?.setIcon(
            if (newNotificationsCount > 0) R.drawable.notification_new_icon else R.drawable.notification_icon
        )
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.notificationMenuButton) {
            startActivity(Intent(this, NotificationListActivity::class.java))
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Called after another client was chosen in SelectClientActivity or in the client dialog.
     */
    override fun reloadActivity(iconAddress: String?) {
        binding.mainLoadingConstraintLayout.visibility = View.VISIBLE
        showClientIcon(iconAddress)
        invalidateOptionsMenu()
        loadData()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_SELECT_STORE && resultCode == RESULT_OK && data != null) {
            // Without the extra the current storeId is the default, so the same store is saved and
            // shown again.
            val selectedId = data.getIntExtra(RESULT_STORE_ID, storeId)
            AppUtils.manageStoreId(this, selectedId, AppUtils.StoreIDAction.SAVE)
            StoreDataManager.stores?.find { it.storeId == selectedId }?.let { showStore(it) }
        }
    }

    private fun loadData() {
        // The title comes from the client already set on AuthManager's current user, before the
        // stores load.
        title = AuthManager.getInstance().currentUser.clientName
        StoreManager.getInstance().loadStores()
    }

    private fun showClientIcon(iconAddress: String?) {
        val user = AuthManager.getInstance().currentUser
        // An explicit address wins; otherwise the current client's icon address is used, and
        // without one the method returns and the old image stays.
        val address = iconAddress
            ?: AuthManager.getInstance().availableClients.find { it.id == user.clientId }?.iconAddress
            ?: return
        // Images from the host need the user's token as a cookie.
        val client = OkHttpClient.Builder().addInterceptor { chain ->
            chain.proceed(chain.request().newBuilder().addHeader("Cookie", "token=${user.token}").build())
        }.build()
        // The previous loader is shut down first, because each call builds a new client carrying
        // the current user's token.
        picasso?.shutdown()
        val loader = Picasso.Builder(this).downloader(OkHttp3Downloader(client)).build()
        picasso = loader
        loader
            .load(Utils.HOST_URL + address)
            .placeholder(R.drawable.ic_menu_store_map)
            .into(binding.imageView32)
    }

    private fun showStore(store: StoreData) {
        // storeId serves this screen's links and checks; StoreDataManager.currentStoreId holds the
        // same id in the shared holder.
        storeId = store.storeId
        StoreDataManager.currentStoreId = store.storeId
        binding.storeNameMainTitle.text = store.name
        // Hidden again in onMainDataLoad or onMainDataError.
        binding.progressAlarmsSpinner.visibility = View.VISIBLE
        // Also makes it StoreManager's current store, whose map then gives the offline status.
        MainDataManager.getInstance().getAlarmsCountForStore(store.storeId)
        loadFavorites()
    }

    private fun loadFavorites() {
        binding.progressBar.visibility = View.VISIBLE
        FavoriteThingManager.getInstance().getFavoriteThings(intArrayOf(storeId))
    }

    private fun selectStore() {
        // Before onStoresLoad there is no list to choose from, so the tap is ignored.
        if (StoreDataManager.stores == null) return
        @Suppress("DEPRECATION")
        startActivityForResult(Intent(this, SelectStoreActivity::class.java), REQUEST_SELECT_STORE)
        overridePendingTransition(R.anim.activity_up_enter, R.anim.activity_up_close)
    }

    /**
     * A quick switch between clients, searchable by name; its header opens SelectClientActivity.
     */
    private fun showClientDialog() {
        val clients = AuthManager.getInstance().availableClients
        // With fewer than two clients there is nothing to switch to, so the icon tap does nothing.
        if (clients.size < 2) return
        val dialogBinding = DialogMainClientSelectBinding.inflate(layoutInflater)
        val dialog = AlertDialog.Builder(this).setView(dialogBinding.root).create()
        dialogBinding.selectedClientName.text = AuthManager.getInstance().currentUser.clientName
        val listAdapter = ArrayAdapter(this, R.layout.client_select_list_item, clients.map { it.name })
        dialogBinding.clientsListView.adapter = listAdapter
        dialogBinding.clientSearchView.setOnQueryTextListener(ClientSelectQueryListener(listAdapter))
        dialogBinding.clientsListView.setOnItemClickListener { _, view, _, _ ->
            dialog.dismiss()
            // Found by the shown name, since the search changes the positions.
            val client = clients.find { it.name == (view as TextView).text }
            // Choosing the current client only closes the dialog; another client shows the loader
            // until onStoresLoad or onUserLoginError hides it.
            if (client != null && client.id != AuthManager.getInstance().currentUser.clientId) {
                binding.mainLoadingConstraintLayout.visibility = View.VISIBLE
                AuthManager.getInstance().changeClient(client)
            }
        }
        dialogBinding.clientConstraintLayout.setSafeOnClickListener {
            dialog.dismiss()
            SelectClientAction(this).invoke()
        }
        dialog.show()
    }

    /**
     * One row per state of the shown store; a row opens StoreSensorsActivity.
     */
    private fun showStatusRows() {
        val recyclerView = RecyclerView(this)
        recyclerView.layoutManager = LinearLayoutManager(this)
        // The adapter gets the map as it is now; a later onMainDataLoad assigns a new map and
        // doesn't change an open dialog.
        recyclerView.adapter = StatusMainRecyclerAdapter(statusCount)
        AlertDialog.Builder(this)
            .setTitle(binding.storeNameMainTitle.text)
            .setView(recyclerView)
            .setPositiveButton(R.string.close_text) { _, _ -> }
            .show()
    }

    private fun openLink(type: LinkTypes) {
        when (type) {
            LinkTypes.STORE_EQUIPMENTS -> openEquipmentList(4)
            LinkTypes.VEHICLE_EQUIPMENTS -> openEquipmentList(5)
            else -> startActivity(Intent(this, StoreSensorsActivity::class.java).apply {
                putExtra(EXTRA_ALARM_STORE_ID, storeId)
                // LinkTypes is an enum, so it is put in the intent as a Serializable.
                putExtra(EXTRA_SENSORS_TYPES, type)
            })
        }
    }

    private fun openEquipmentList(equipmentAlarmType: Int) {
        startActivity(Intent(this, EquipmentListActivity::class.java)
            .putExtra(EXTRA_EQUIPMENT_ALARM_TYPE, equipmentAlarmType))
    }

    private fun showHelper(card: View) {
        binding.helperBackgroundLayout.visibility = View.VISIBLE
        card.visibility = View.VISIBLE
    }

    private fun hideHelpers() {
        binding.helperBackgroundLayout.visibility = View.GONE
        binding.breakHelperCard.visibility = View.GONE
        binding.openDoorHelperCard.visibility = View.GONE
        binding.equipmentHelperCard.visibility = View.GONE
    }

    /**
     * Whole percent rounded down, and 0 for an empty whole: 2 of 3 gives 66.
     */
    private fun percent(part: Int, whole: Int) = if (whole == 0) 0 else part * 100 / whole

    private fun showCard(count: TextView, status: TextView, progressBar: ProgressBar, part: Int, whole: Int) {
        count.text = part.toString()
        status.text = getString(R.string.percent_template, percent(part, whole))
        progressBar.progress = percent(part, whole)
    }

    override fun onStoresLoad(stores: Array<StoreData>) {
        binding.mainLoadingConstraintLayout.visibility = View.GONE
        // The list kept here is what selectStore, onResume and onActivityResult search.
        StoreDataManager.userToken = AuthManager.getInstance().currentUser.token
        StoreDataManager.stores = stores.toCollection(ArrayList())

        val savedStoreId = AppUtils.manageStoreId(this, null, AppUtils.StoreIDAction.LOAD)
        // Without a saved store, as StoreSensorsActivity does, the lowest store id is shown. A saved
        // store of another client is dropped, so that the status rows open the store shown here.
        val store = stores.find { it.storeId == savedStoreId }
            ?: stores.minByOrNull { it.storeId }
            ?: return StoreDataManager.noStoreErrorHandle(this, SelectClientAction(this))
        // Example: saved id 12, but the client's stores are 3 and 7, so store 3 is shown and 0 is
        // saved.
        if (savedStoreId != 0 && store.storeId != savedStoreId) {
            AppUtils.manageStoreId(this, 0, AppUtils.StoreIDAction.SAVE)
        }
        showStore(store)

        binding.storeCardInclude.progressStoresSpinner.visibility = View.VISIBLE
        binding.vehicleCardInclude.progressVehiclesSpinner.visibility = View.VISIBLE
        // Covers every store of the client, not only the shown one; these counts fill the cards
        // below the store section.
        MainDataManager.getInstance().getAlarmsCountAndHealthData(
            stores.map { it.storeId }.toIntArray(),
            null,
            AuthManager.getInstance().checkIsVehicleClientType()
        )
    }

    override fun onStoresError(error: Exception?) {
        binding.mainLoadingConstraintLayout.visibility = View.GONE
        binding.initSwipeRefreshLayout.isRefreshing = false
        // "no_stores" from the API goes to the same handler as an empty store list in
        // onStoresLoad; any other error is only shown.
        if ((error as? ApiException)?.subject == "no_stores") {
            StoreDataManager.noStoreErrorHandle(this, SelectClientAction(this))
        } else {
            AlertDialog.Builder(this)
                .setMessage(error?.localizedMessage)
                .setPositiveButton(android.R.string.ok) { _, _ -> }
                .show()
        }
    }

    override fun onMainDataLoad(alarmsData: Array<MainDataManager.AlarmData>) {
        binding.progressAlarmsSpinner.visibility = View.GONE
        // BeaconState lists the states in the order of MainDataManager.alarmData.
        statusCount = alarmsData.associate { data ->
            BeaconState.values()[MainDataManager.alarmData.indexOfFirst { it.type == data.type }] to data.count
        }
        val breakCount = statusCount[BeaconState.RISK] ?: 0
        val openDoorCount = statusCount[BeaconState.OPEN_DOOR] ?: 0
        binding.breakAlarmsCount.text = breakCount.toString()
        binding.openDoorsCount.text = openDoorCount.toString()
        // The no-alarm card appears only when every state other than NO_ALARMS counts 0; the two
        // alarm cards take the opposite visibility.
        val noAlarms = statusCount.all { (state, count) -> state == BeaconState.NO_ALARMS || count == 0 }
        binding.noAlarmsCard.visibility = if (noAlarms) View.VISIBLE else View.GONE
        binding.breakAlarmsCard.visibility = if (noAlarms) View.GONE else View.VISIBLE
        binding.openDoorsCard.visibility = binding.breakAlarmsCard.visibility
        // Example: 5 without alarms, 2 at risk and 1 open door give 8 sensors and 62 percent
        // without alarms.
        val sensors = statusCount.values.sum()
        val sensorsWithoutAlarms = percent(statusCount[BeaconState.NO_ALARMS] ?: 0, sensors)
        binding.dashboardCount.text = sensors.toString()
        binding.dashboardStatus.text = getString(R.string.percent_template, sensorsWithoutAlarms)
        binding.dashboardProgressBar.progress = sensorsWithoutAlarms

        // Comparing with true treats a missing map as having data.
        val noData = StoreManager.getInstance().currentStoreMap?.isNodata == true
        binding.noDataLayout.visibility = if (noData) View.VISIBLE else View.GONE
        favoritesAdapter.isNoData = noData
        favoritesAdapter.notifyDataSetChanged()
        val offline = MainDataManager.getInstance().storeOfflineStatus
        // offline is nullable: null shows neither notice, and the online notice appears only when
        // a gateway push opened the screen.
        binding.storeOfflineMessage.root.visibility = if (offline == true) View.VISIBLE else View.GONE
        binding.storeOnlineMessage.root.visibility =
            if (offline == false && isGatewayPush) View.VISIBLE else View.GONE
    }

    override fun onGetAlarmsCountAndHealthData(data: Array<StoreEquipmentData>, alarmType: String?) {
        binding.initSwipeRefreshLayout.isRefreshing = false
        binding.storeCardInclude.progressStoresSpinner.visibility = View.GONE
        binding.vehicleCardInclude.progressVehiclesSpinner.visibility = View.GONE

        // Things of all stores, with null lists counted as empty. The alarms card is break alarms
        // over all things, and the door card is open-door alarms over doors only.
        val things = data.flatMap { it.things.orEmpty().toList() }
        val doors = things.filter { it.isDoor }
        showCard(binding.alarmsCardCount, binding.alarmsCardStatus, binding.alarmsCardProgressBar,
            things.count { it.alarmTypeFromAlarms == "break" }, things.size)
        showCard(binding.openDoorCardCount, binding.openDoorCardStatus, binding.openDoorCardProgressBar,
            doors.count { it.alarmTypeFromAlarms == "open_door" }, doors.size)
        // Average health in whole percent, rounded down: 80, 90 and 95 give 88.
        val health = if (things.isEmpty()) 0 else things.sumOf { it.equipmentHealthPercentage } / things.size
        binding.equipmentHealthPercentage.text = getString(R.string.percent_template, health)
        binding.healthProgressBar.progress = health

        val storeSensors = data.filter { !it.isVehicle }.sumOf { it.things.orEmpty().size }
        val vehicleSensors = data.filter { it.isVehicle }.sumOf { it.things.orEmpty().size }
        binding.storeCardInclude.storeCardCount.text = storeSensors.toString()
        binding.vehicleCardInclude.vehicleCardCount.text = vehicleSensors.toString()
        // A card without sensors is hidden, so a client with no vehicles sees only the store card.
        binding.storeCardInclude.root.visibility = if (storeSensors > 0) View.VISIBLE else View.GONE
        binding.vehicleCardInclude.root.visibility = if (vehicleSensors > 0) View.VISIBLE else View.GONE
    }

    override fun onMainDataError(e: Exception?) {
        binding.progressAlarmsSpinner.visibility = View.GONE
        binding.storeCardInclude.progressStoresSpinner.visibility = View.GONE
        binding.vehicleCardInclude.progressVehiclesSpinner.visibility = View.GONE
        binding.initSwipeRefreshLayout.isRefreshing = false
    }

    override fun onGetNewNotificationsCount(count: Int) {
        newNotificationsCount = count
        invalidateOptionsMenu()
    }

    override fun onGetFavorites(allFavorites: Array<ThingFavorite>) {
        binding.progressBar.visibility = View.GONE
        favorites.clear()
        favorites.addAll(allFavorites)
        // A favourite with id 0 is the adapter's "add equipment" item.
        if (favorites.isNotEmpty()) favorites.add(ThingFavorite())
        // The hint shows only when there are no favourites, since the trailing add item is added
        // only to a non-empty list.
        binding.addFavoritesText.visibility = if (favorites.isEmpty()) View.VISIBLE else View.GONE
        favoritesAdapter.notifyDataSetChanged()
    }

    override fun onSetFavoriteStatus(thingId: Int) {
        // Follows a setFavorite call, such as a removal from the favourites adapter, so the list
        // is fetched again.
        loadFavorites()
    }

    override fun onFavoriteManagerError(e: Exception?) {
        binding.progressBar.visibility = View.GONE
    }

    override fun onUserLoggedIn(user: AppUser) {
        // Reached when the client dialog, or a push, switched the client.
        reloadActivity(null)
    }

    override fun onUserLoginError(e: Exception?) {
        binding.mainLoadingConstraintLayout.visibility = View.GONE
    }

    override fun onUserLoggedOut() {
        // Automatic token creation is turned off and the current token is deleted before the login
        // screen opens on a cleared stack.
        FirebaseMessaging.getInstance().isAutoInitEnabled = false
        FirebaseMessaging.getInstance().deleteToken()
        AppUtils.openActivityClear(this, LoginActivity::class.java)
    }

    /**
     * This screen makes no use of the remaining delegate callbacks, so they are left empty.
     */
    override fun onGetFavoriteStatus(thingId: Int, isFavorite: Boolean?) {
    }

    override fun onAlarmsListLoad(alarmData: MainDataManager.AlarmData?) {
    }

    override fun onMapDataLoad(storeMap: StoreMap?) {
    }

    override fun onStoreMapLoad(mapId: String?) {
    }

    override fun onGetEquipmentsHealthData(equipmentsHealthData: Array<StoreEquipmentData>?, distinctStr: String?) {
    }

    override fun onGetAlarmsCount(counters: MutableMap<String, Int>?) {
    }

    override fun onSignup(success: Boolean?) {
    }

    override fun onSignupError(e: Exception?) {
    }

    override fun onResetPassword(success: Boolean?) {
    }

    override fun onBeginVerificationResult(verificationId: String?) {
    }

    override fun onFinishVerificationResult(success: Boolean?) {
    }

    override fun onSetUserNotificationSetting(success: Boolean?) {
    }

    override fun onGetUserNotificationsSettings(settings: UserNotificationSettings?) {
    }

    override fun onGetPushStatus(pushBit: Int?) {
    }

    override fun onPushStatusError(e: Exception?) {
    }

    override fun onDeactivationResult(message: String?) {
    }

    override fun onDeactivationError(e: Exception?) {
    }
}
