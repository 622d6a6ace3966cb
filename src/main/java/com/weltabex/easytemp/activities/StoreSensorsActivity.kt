/*
 * Shows the sensors of one store, filtered by the link type passed in the starting intent.
 * onCreate reads the store id and link type, then initData loads the store list and picks the
 * current store. getStoreAlarms then fetches that store's map, gives each thing a BeaconState and
 * keeps only the things checkBeaconState accepts, grouped under their modules. modulesData is
 * cleared and refilled in place before the adapter is notified, with a summary entry at index 0.
 * The current store changes through the SelectStoreActivity result or through a saved store id
 * picked up in onResume.
 */
package com.weltabex.easytemp.activities

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.weltabex.easytemp.R
import com.weltabex.easytemp.databinding.ActivityStoreSensorsBinding
import com.weltabex.easytemp.objects.Store
import com.weltabex.easytemp.recycler_view.SensorsModule
import com.weltabex.easytemp.recycler_view.StoreSensorsRecyclerAdapter
import com.weltabex.easytemp.utils.AppUtils
import com.zaldaro.syossdk.AuthManager
import com.zaldaro.syossdk.SyosAPI
import com.zaldaro.syossdk.objects.BeaconState
import com.zaldaro.syossdk.objects.StoreData
import com.zaldaro.syossdk.objects.StoreMap
import com.zaldaro.syossdk.restapi.ApiMethod
import com.zaldaro.syossdk.restapi.PartialAsyncResult

/**
 * Extends ChIntConnectionActivity, which supplies isNetworkActive and onLostInternetConnection
 * used in onResume.
 */
class StoreSensorsActivity : ChIntConnectionActivity() {
	companion object {
		/**
		 * Request code passed with the camera permission request in qrCodeButtonClick.
		 */
		private const val PERMISSION_REQUEST_CAMERA = 9001
	}
	
	private lateinit var binding: ActivityStoreSensorsBinding
	private lateinit var adapter: StoreSensorsRecyclerAdapter
	/**
	 * After a load, index 0 holds the summary entry and every later entry is one module with its
	 * matching sensors.
	 */
	private lateinit var modulesData: ArrayList<SensorsModule>
	/**
	 * 0 means no store was given; initData then replaces it with the id of the first store after
	 * sorting.
	 */
	private var currentStoreId = 0
	private lateinit var stores: MutableList<Store>
	/**
	 * Keeps initData from starting a second getAllStores call. It is reset only on a null result
	 * or an error, so after a successful load later calls return at once.
	 */
	private var isInitializing = false

	private var sensorsType: String? = null
	private var alarmTypes: MainActivity.LinkTypes? = null
	
	/**
	 * Back simply closes the screen; up navigation reuses this same handler.
	 */
	private val backPressedCallback = object : OnBackPressedCallback(true) {
		override fun handleOnBackPressed() {
			finish()
		}
	}
	
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityStoreSensorsBinding.inflate(layoutInflater)
        setContentView(binding.root)
	    onBackPressedDispatcher.addCallback(this, backPressedCallback)
	    setSupportActionBar(binding.toolbar)
		if (supportActionBar != null) {
			supportActionBar!!.setDisplayHomeAsUpEnabled(true)
		}
		modulesData = ArrayList()
		stores = ArrayList()

		currentStoreId = intent.getIntExtra("com.weltabex.easytemp.ALARM_STORE_ID", 0)
		// The caller must supply this extra, because the cast to a non-null type throws if it is
		// absent.
		alarmTypes = intent.getSerializableExtra("com.weltabex.easytemp.SENSORS_TYPES") as MainActivity.LinkTypes
		supportActionBar?.setTitle(
			when (alarmTypes) {
				MainActivity.LinkTypes.NO_ALARMS -> R.string.no_alarms_text
				MainActivity.LinkTypes.BREAK_ALARMS -> R.string.product_loss_risk
				MainActivity.LinkTypes.OPEN_DOOR -> R.string.open_doors
				else -> R.string.no_data_string
			}
		)
		
		binding.recyclerView.layoutManager = LinearLayoutManager(this)
		sensorsType = "alarms"
		adapter = StoreSensorsRecyclerAdapter(modulesData, this, alarmTypes!!)
		binding.recyclerView.adapter = adapter
		// A pull to refresh reloads the map of the current store and shows the loading overlay
		// until the request ends.
		binding.mainSwipeRefreshLayout.setOnRefreshListener {
			binding.recyclerView.stopScroll()
			binding.loadingLayout.visibility = View.VISIBLE
			getStoreAlarms(currentStoreId.toString())
		}
		binding.mainSwipeRefreshLayout.setColorSchemeColors(
			ContextCompat.getColor(
				this, R.color.colorPrimary
			)
		)
		
		binding.selectStoreFilter.setOnClickListener {
			selectStore()
		}

		initData()

	    // Returning true marks the tapped item as handled.
	    binding.bottomNavView.setOnItemSelectedListener { item ->
		    when (item.itemId) {
			    R.id.nav_home -> {
				    AppUtils.openActivityClear(this, MainActivity::class.java)
			    }
			    R.id.nav_alarms -> {
				    val intent = Intent(this, EquipmentListActivity::class.java)
				    intent.flags =
					    Intent.FLAG_ACTIVITY_CLEAR_TOP
				    intent.putExtra("com.weltabex.syoseasy.EQUIPMENT_ALARM_TYPE", 1)
				    startActivity(intent)
			    }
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
    }
	
	/**
	 * When the camera permission is missing, this only asks for it and does not open the scanner.
	 */
	private fun qrCodeButtonClick() {
		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA), PERMISSION_REQUEST_CAMERA)
		} else {
			startActivity(Intent(this, ScanActivity::class.java))
		}
	}

	override fun onResume() {
		super.onResume()

		// Makes menu group 0 non-checkable, so no bottom item shows as selected on this screen.
		binding.bottomNavView.menu.setGroupCheckable(0, false, true)
		
		if (!isNetworkActive()) {
			onLostInternetConnection()
		}

		// The saved store id is checked only when there is more than one store. For example, if
		// the current id is 5 and the saved id is 7, the current id becomes 7, the alarms reload
		// and the label shows store 7's name, or the first store's name when 7 is not listed.
		if (stores.size > 1) {
			val storeId = AppUtils.manageStoreId(this, null, AppUtils.StoreIDAction.LOAD)
			if (storeId != null) {
				if (storeId != currentStoreId) {
					currentStoreId = storeId
					binding.recyclerView.stopScroll()
					binding.loadingLayout.visibility = View.VISIBLE
					getStoreAlarms(currentStoreId.toString())
					val selectedIndex = stores.indexOfFirst { it.storeId == storeId }
					val index = if (selectedIndex != -1) selectedIndex else 0
					binding.selectStoreFilter.setText(stores[index].name)
				}
			}
		}
	}
	
	/**
	 * Finishes through the back handler, then lets the superclass complete up navigation.
	 */
	override fun onSupportNavigateUp(): Boolean {
		backPressedCallback.handleOnBackPressed()
		return super.onSupportNavigateUp()
	}
	
	private fun initData() {
		if (isInitializing) return
		isInitializing = true
		
		SyosAPI.getAllStores().execute(object : PartialAsyncResult<Array<StoreData>>() {
			override fun success(result: Array<StoreData>?, method: ApiMethod<Array<StoreData>>?) {
				// A null store list is handled by logging out.
				if (result == null) {
					isInitializing = false
					AuthManager.getInstance().logout()
					return
				}
				stores.clear()
				for (storeData in result) {
					// Deleted stores are left out of both the picker label and the default choice.
					if (storeData.isDeleted) continue
					stores.add(Store(storeData))
				}
				if (stores.isEmpty()) {
					noStoreErrorHandle()
					return
				}
				// Sorting by id makes stores[0] the lowest id, which becomes the default store
				// when none was given.
				if (stores.size > 1)
					stores.sortBy { it.storeId }
				
				if (currentStoreId == 0) {
					currentStoreId = stores[0].storeId
				}
				
				// If the current id is not in the list, the label falls back to the first store's
				// name, but alarms are still requested for the unchanged current id.
				val selectedIndex = stores.indexOfFirst { it.storeId == currentStoreId }
				val index = if (selectedIndex != -1) selectedIndex else 0
				binding.selectStoreFilter.setText(stores[index].name)
				
				getStoreAlarms(currentStoreId.toString())
			}
			
			// Clears the guard so a later call can retry.
			override fun error(ex: Exception?, method: ApiMethod<Array<StoreData>>?): Boolean {
				isInitializing = false
				return super.error(ex, method)
			}
		})
	}

	/**
	 * The dialog cannot be dismissed, so the user must either log out or close the screen.
	 */
	private fun noStoreErrorHandle() {
		AlertDialog.Builder(this)
			.setMessage(R.string.no_store_error_message)
			.setCancelable(false)
			.setPositiveButton(R.string.logout_text) { _: DialogInterface?, _: Int ->
				AuthManager.getInstance().logout()
			}
			.setNegativeButton(R.string.exit_text) { _: DialogInterface?, _: Int ->
				this.finish()
			}
			.show()
	}
	
	/**
	 * Registered as a property initializer, as the Activity Result API requires before the
	 * activity starts. The chosen id is also saved, so the onResume check finds it equal to
	 * currentStoreId and does not reload a second time.
	 */
	private val selectStoreResultLauncher =
		registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
			if (result.resultCode == Activity.RESULT_OK) {
				val data: Intent? = result.data
				if (data != null) {
					currentStoreId = data.getIntExtra("com.weltabex.easytemp.RESULT_STORE_ID", currentStoreId)
					AppUtils.manageStoreId(this, currentStoreId, AppUtils.StoreIDAction.SAVE)
					getStoreAlarms(currentStoreId.toString())
					val selectedIndex = stores.indexOfFirst { it.storeId == currentStoreId }
					val index = if (selectedIndex != -1) selectedIndex else 0
					binding.selectStoreFilter.setText(stores[index].name)
				}
			}
		}

	/**
	 * Does nothing until at least one store has been loaded.
	 */
	private fun selectStore() {
		if (stores.isNotEmpty()) {
			selectStoreResultLauncher.launch(
				Intent(this, SelectStoreActivity::class.java)
			)
			// Called right after launching, so the slide-up animation applies to that transition.
			overridePendingTransition(
				R.anim.activity_up_enter,
				R.anim.activity_up_close
			)
		}
	}
	
	private fun getStoreAlarms(storeId: String) {
		binding.loadingLayout.visibility = View.VISIBLE
		binding.noModuleTextView.visibility = View.GONE
		// allThings counts every thing in the map; curCount counts only those that pass the
		// filter.
		var allThings = 0
		var curCount = 0
		SyosAPI.getStoreMap(storeId.toInt())
			.execute(object : PartialAsyncResult<StoreMap>() {
				override fun success(storeMap: StoreMap, method: ApiMethod<StoreMap>?) {
					// The summary entry added first keeps index 0; its count and percent are
					// filled in after the loop.
					modulesData.clear()
					// Summary entry holding the count and percentage of matching sensors
					modulesData.add(
						SensorsModule(
							"",
							"",
							0,
							getString(R.string.refrigerator_text)
						)
					)
					for (module in storeMap.modules) {
						for (thing in module.things) {
							val device = thing.device
							val product = thing.product
							var state: BeaconState? = null
							val hasMotion = device.hasMotion()
							val alarms = device.alarms
							// OPEN_DOOR is set only for motion devices that carry an open_door
							// alarm, and it skips all of the classification below.
							if (hasMotion && !alarms.isNullOrEmpty()) {
								for (alarm in alarms) {
									if (alarm.alarmType == "open_door") {
										state = BeaconState.OPEN_DOOR
									}
								}
							}
							allThings++
							if (state == null) {
								// Online when the device was detected within the last hour
								var online = (device.deviceId
											  != null && device.detectTime != null && ((device.detectTime?.timestamp?.plus(3600000L) ?: 0L) > System.currentTimeMillis()))
								// A disabled alarm wins even when the device is offline.
								if (device.alarmType == "alarm_disabled") {
									state = BeaconState.ALARM_DISABLED
								} else if (device.temperature != null
										   && product?.temperatureMin != null
										   && product?.temperatureMax != null) {
									// With a temperature and a product range, offline comes first,
									// then alarmType decides; an unknown type counts as NO_ALARMS.
									if (!online) {
										state = BeaconState.OFFLINE
									} else {
										if (device.alarmType == "break") {
											state = BeaconState.RISK
										} else if (device.alarmType
												== "turned_off"
										) {
											state = BeaconState.TURNED_OFF
										} else if (device.alarmType
												== "defrost"
												|| device.alarmType
											== "misconfigured_defrost"
										) {
											state = BeaconState.DEFROST
										} else if (device.alarmType
												== "critical_temperature"
										) {
											state =
												BeaconState.CRITICAL_TEMPERATURE
										} else if (device.alarmType
												== "temperature_attention"
										) {
											state = BeaconState.HIGH_TEMPERATURE
										} else {
											state = BeaconState.NO_ALARMS
										}
									}
								} else {
									// Without temperature data, only an online motion device
									// counts as NO_ALARMS.
									state = if (online && device.hasMotion()) {
										BeaconState.NO_ALARMS
									} else {
										BeaconState.OFFLINE
									}
								}
							}
							if (!checkBeaconState(state)) continue
							curCount++
							val description = if (hasMotion) {
								getString(
									if (module.settings.showDeviceId())
										R.string.sensor_description_format
									else
										R.string.module_description_format,

									if (module.settings.showDeviceId())
										"${device.formattedNamespaceId} ${device.formattedInstanceId}"
									else
										thing.nicknameOrInstance,

									"Porta",
									"--"
								)
							} else {
								getString(
									if (module.settings.showDeviceId())
										R.string.sensor_description_format
									else
										R.string.module_description_format,

									if (module.settings.showDeviceId())
										"${device.formattedNamespaceId} ${device.formattedInstanceId}"
									else
										thing.nicknameOrInstance,

									product?.section ?: "",

									String.format("%s\u00b0C", device.temperature ?: "--")
								)
							}
							val sensor = SensorsModule.Sensor(
								thing.thingId,
								description,
								thing.instanceId ?: "FFFFFF",
								thing.nicknameOrInstance,
								if (state == BeaconState.OPEN_DOOR) "open_door" else device.alarmType,
								hasMotion,
								thing.disableAlarmStatus,
								state
							)
							// Sensors are grouped by module instanceId, so a module appears only
							// when at least one of its things passes the filter.
							val curModule = modulesData.firstOrNull { it.instanceId == module.instanceId }
							if (curModule == null) {
								val newModule = SensorsModule(
									module.instanceId!!,
									module.nicknameOrInstance,
									storeMap.storeId,
									if (module.settings.displayTypeName())
										module.type ?: getString(R.string.refrigerator_text)
									else
										getString(R.string.refrigerator_text)
								)
								newModule.sensors.add(sensor)
								modulesData.add(newModule)
							} else {
								val selectedModuleIndex = modulesData.indexOf(curModule)
								modulesData[selectedModuleIndex].sensors.add(sensor)
							}
						}
					}
					modulesData[0].count = curCount
					// Integer division rounds down, for example 3 of 7 gives 42. A nonzero count
					// that rounds to 0, such as 1 of 200, is raised to 1 so that it shows.
					var percent = if (allThings != 0) curCount * 100 / allThings else 0
					if (percent == 0 && curCount != 0) percent = 1
					modulesData[0].percent = percent
					// The summary's empty instanceId sorts before any non-empty one, which keeps
					// it at index 0.
					if (modulesData.size > 1)
						modulesData.sortBy { it.instanceId }
					binding.loadingLayout.visibility = View.GONE
					binding.mainSwipeRefreshLayout.isRefreshing = false
					adapter.notifyDataSetChanged()
					
					// Only the summary entry is left, so no module matched the filter.
					if (modulesData.size <= 1) {
						binding.noModuleTextView.visibility = View.VISIBLE
					}
				}
				
				override fun error(
					ex: Exception?, method: ApiMethod<StoreMap>?
				): Boolean {
					// Hides both loading indicators so the screen does not stay blocked after a
					// failed request.
					binding.loadingLayout.visibility = View.GONE
					binding.mainSwipeRefreshLayout.isRefreshing = false
					return super.error(ex, method)
				}
			})
	}

	/**
	 * Maps each link type to the single BeaconState it shows; any other link type shows nothing.
	 */
	private fun checkBeaconState(state: BeaconState?) = when (alarmTypes) {
		MainActivity.LinkTypes.NO_ALARMS -> state == BeaconState.NO_ALARMS
		MainActivity.LinkTypes.BREAK_ALARMS -> state == BeaconState.RISK
		MainActivity.LinkTypes.OPEN_DOOR -> state == BeaconState.OPEN_DOOR
		else -> false
	}
}
