/*
 * Finds one beacon over Bluetooth, identified by namespace and instance ids passed in the intent,
 * and downloads its history through BeaconSDK while showing progress. Startup runs in a fixed
 * order: runtime permissions are checked first, then the Bluetooth adapter, then initStartScan
 * initialises the SDK, logs in and starts a lookup guarded by a 30-second timeout. When
 * onBeaconUpdated sees the target ids, it stops the lookup, cancels the timeout and requests the
 * history. The SDK's "HistoryManager" log lines are turned into Portuguese status text and a
 * coarse percentage, and onHistoryLoadComplete then shows the done or error layout.
 */
package com.weltabex.easytemp.activities

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.RequiresApi
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import com.weltabex.easytemp.R
import com.weltabex.easytemp.databinding.ActivityHistoryLoadingBinding
import com.weltabex.easytemp.utils.AppUtils
import com.weltabex.easytemp.utils.setSafeOnClickListener
import com.zaldaro.syossdk.AuthManager
import com.zaldaro.utils.EncryptionManager
import com.zaldaro.syossdk.Logger
import com.sellavia.beacon.AppUser
import com.sellavia.beacon.BatteryProtocol
import com.sellavia.beacon.Beacon
import com.sellavia.beacon.BeaconSDK
import com.sellavia.beacon.BeaconSDKEventHandler
import com.sellavia.beacon.DongleProtocol
import com.sellavia.beacon.NodeProtocol
import com.sellavia.beacon.RepeaterProtocol
import com.sellavia.beacon.SyosEncryptionManager
import com.sellavia.beacon.TelemetryProperty
import com.sellavia.beacon.SellaviaDFUProtocol
import com.sellavia.beacon.SellaviaProtocol
import com.sellavia.beacon.SellaviaV2Protocol
import java.util.Timer
import java.util.TimerTask

class HistoryLoadingActivity : ChIntConnectionActivity(), BeaconSDKEventHandler, Logger.LoggerBackend {
    /**
     * Milliseconds before the pending timeout task swaps the visible layout for the error layout,
     * unless the timer is cancelled first.
     */
    private val timeout = 30000L
    /**
     * One Timer is shared by every timeout scheduled in startBeaconLookupWithTimer. It is
     * cancelled when the target beacon matches and again in onDestroy.
     */
    private val timer = Timer()
    /**
     * Set only when a beacon matching the intent ids is seen. While it is non-null, Try again
     * reloads history instead of searching, and log and onHistoryLoadComplete react only to this
     * device.
     */
    private var currentDevice: Beacon? = null
    private var isBeaconsSDKInitialized = false
    lateinit var binding: ActivityHistoryLoadingBinding
    private var namespaceId: String? = null
    private var instanceId: String? = null
    /**
     * Assigned only when both id extras are present. It prefixes every status line shown by log.
     */
    private lateinit var beaconId: String
    /**
     * Stops a second timeout from being scheduled while one is pending. The timeout task clears it
     * when it fires.
     */
    var timerIsRunning = false
    /**
     * Taken from the IS_FROM_DEVICE_PAGE extra. When true, sensorLayout is shown and scanning
     * waits for the Proceed button instead of starting once Bluetooth is ready.
     */
    var isSensorSettings = false
    private lateinit var permissionLauncher: ActivityResultLauncher<Array<String>>
    /**
     * These three flags are filled by checkPermissions and refreshed by the permission launcher's
     * callback.
     */
    private var isLocationPermissionGranted = false
    private var isBluetoothScanPermissionGranted = false
    private var isBluetoothConnectPermissionGranted = false

    @RequiresApi(Build.VERSION_CODES.N)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityHistoryLoadingBinding.inflate(layoutInflater)
        setContentView(binding.root)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = getString(R.string.history_loading_activity_title)
        onBackPressedDispatcher.addCallback(this, backPressedCallback)

        namespaceId = intent.getStringExtra("com.weltabex.syoseasy.BEACON_NAMESPACE_ID")
        instanceId = intent.getStringExtra("com.weltabex.syoseasy.BEACON_INSTANCE_ID")
        isSensorSettings = intent.getBooleanExtra("com.weltabex.syoseasy.IS_FROM_DEVICE_PAGE", false)
        // beaconId is the dashed namespace and the dashed instance joined by a space.
        if (namespaceId != null && instanceId != null) {
            val namespaceWithDash = AppUtils.addSymbolsInString(namespaceId!!, "-")
            val instanceWithDash = AppUtils.addSymbolsInString(instanceId!!, "-")
            beaconId = "$namespaceWithDash $instanceWithDash"
        }
        // The result map holds only the permissions that were requested, so a missing key keeps
        // the value checkPermissions already found.
        permissionLauncher = registerForActivityResult(
            ActivityResultContracts.RequestMultiplePermissions()
        ) { permissions ->
            isLocationPermissionGranted = permissions[android.Manifest.permission.ACCESS_FINE_LOCATION] ?: isLocationPermissionGranted

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                isBluetoothConnectPermissionGranted =
                    permissions[android.Manifest.permission.BLUETOOTH_CONNECT] ?: isBluetoothConnectPermissionGranted
                isBluetoothScanPermissionGranted =
                    permissions[android.Manifest.permission.BLUETOOTH_SCAN] ?: isBluetoothScanPermissionGranted
            }

            // Bluetooth runtime permissions only exist from Android 12 on
            if (isLocationPermissionGranted && (Build.VERSION.SDK_INT < Build.VERSION_CODES.S ||
                        (isBluetoothConnectPermissionGranted && isBluetoothScanPermissionGranted))) {
                checkBluetoothIsEnabled()
            }
        }

        // Runs after the launcher is registered, because it may launch it.
        checkPermissions()

        // The starting layout depends on the mode: sensor mode waits on the Proceed screen, while
        // the other mode shows processing straight away.
        if (isSensorSettings) {
            binding.sensorLayout.visibility = View.VISIBLE
            binding.processingLayout.visibility = View.GONE
        } else {
            binding.processingLayout.visibility = View.VISIBLE
            binding.sensorLayout.visibility = View.GONE
        }
        // Try again hides the error and restores the mode's layout. If a device was already
        // matched, only its history is reloaded; otherwise the lookup and timeout start again.
        binding.hlaTryAgainButton.setSafeOnClickListener {
            binding.errorLayout.visibility = View.GONE
            if (isSensorSettings) {
                binding.sensorLayout.visibility = View.VISIBLE
            } else {
                binding.processingLayout.visibility = View.VISIBLE
            }
            if (currentDevice != null)
                BeaconSDK.loadBeaconHistory(currentDevice)
            else
                startBeaconLookupWithTimer()
        }
        // In sensor mode this just finishes; otherwise it goes through AppUtils.openActivityClear
        // to MainActivity.
        binding.hlaDoneButton.setSafeOnClickListener {
            if (isSensorSettings) {
                backPressedCallback.handleOnBackPressed()
            } else {
                AppUtils.openActivityClear(this@HistoryLoadingActivity, MainActivity::class.java)
            }
        }

        // This is the sensor-mode entry into scanning. The button hides itself so scanning is not
        // started twice from here.
        binding.hlaProceedButton.setSafeOnClickListener {
            binding.sensorLoadingDescription.text = getString(R.string.checking_location)
            it.visibility = View.GONE
            binding.sensorLoadingHistoryProgress.visibility = View.VISIBLE
            binding.sensorLoadingHistoryPercentage.visibility = View.VISIBLE
            initStartScan()
        }
    }

    /**
     * Finishes the activity. Back, Up, the sensor-mode Done button and the Bluetooth error dialog
     * all use it.
     */
    private val backPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            finish()
        }
    }

    /**
     * Paired with the removals in onStop, so SDK events and log lines arrive only while the
     * activity is started.
     */
    override fun onStart() {
        super.onStart()
        BeaconSDK.addListener(this)
        Logger.addBackend(this)
    }

    override fun onResume() {
        super.onResume()

        try {
            // Restarts searching when the activity returns to the foreground, but only in
            // processing mode, when logged in and not already looking. Any SDK exception is only
            // logged.
            if (BeaconSDK.isLoggedIn() && !BeaconSDK.isLookingForBeacons()) {
                if (binding.processingLayout.visibility == View.VISIBLE)
                    startBeaconLookupWithTimer()
            }
        } catch (e: Exception) {
            e.localizedMessage?.let { Log.d("HistoryLoadingActivity", it) }
        }
    }

    override fun onStop() {
        super.onStop()
        stopBeaconLookup()
        BeaconSDK.removeListener(this)
        Logger.removeBackend(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops any pending timeout so its task cannot run after the activity is destroyed.
        timer.cancel()
    }

    override fun onSupportNavigateUp(): Boolean {
        backPressedCallback.handleOnBackPressed()
        return super.onSupportNavigateUp()
    }

    /**
     * The dialog only informs; OK simply dismisses it.
     */
    override fun onLostInternetConnection() {
        super.onLostInternetConnection()
        AlertDialog.Builder(this)
            .setMessage(R.string.no_internet_connection_error_text)
            .setCancelable(false)
            .setPositiveButton(android.R.string.ok) { _, _ -> }
            .show()
    }

    @RequiresApi(Build.VERSION_CODES.N)
    private fun checkPermissions() {
        val permissionsToRequest = mutableListOf<String>()

        isLocationPermissionGranted =
            ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
        if (!isLocationPermissionGranted) permissionsToRequest.add(android.Manifest.permission.ACCESS_FINE_LOCATION)

        // Check permissions dynamically depending on API level
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            isBluetoothConnectPermissionGranted =
                ContextCompat.checkSelfPermission(this, android.Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED
            if (!isBluetoothConnectPermissionGranted) permissionsToRequest.add(android.Manifest.permission.BLUETOOTH_CONNECT)

            isBluetoothScanPermissionGranted =
                ContextCompat.checkSelfPermission(this, android.Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED
            if (!isBluetoothScanPermissionGranted) permissionsToRequest.add(android.Manifest.permission.BLUETOOTH_SCAN)
        }

        // Request only if needed
        if (permissionsToRequest.isNotEmpty()) {
            permissionLauncher.launch(permissionsToRequest.toTypedArray())
        } else {
            // All permissions granted, proceed
            checkBluetoothIsEnabled()
        }
    }

    @RequiresApi(Build.VERSION_CODES.N)
    private fun checkBluetoothIsEnabled() {
        // Below API 23 the static default adapter is used; from then on the adapter comes from
        // BluetoothManager.
        val bluetoothAdapter = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            BluetoothAdapter.getDefaultAdapter()
        } else {
            (getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
        }
        // A null adapter means the device has no Bluetooth; the dialog's OK finishes the activity.
        if (bluetoothAdapter == null) {
            showBluetoothErrorDialog()
            return
        }
        // A disabled adapter triggers the system enable request, whose result goes to
        // btActivityResultLauncher. In sensor mode no scan starts here, because Proceed does that.
        if (!bluetoothAdapter.isEnabled) {
            val enableBtIntent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
            btActivityResultLauncher.launch(enableBtIntent)
        } else if (!isSensorSettings) {
            initStartScan()
        }
    }

    /**
     * Registered as a property initializer, that is, during construction, which is before the
     * activity reaches STARTED as registerForActivityResult requires.
     */
    private val btActivityResultLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            if (!isSensorSettings)
                initStartScan()
        } else {
            showBluetoothErrorDialog()
        }
    }

    private fun showBluetoothErrorDialog() {
        val dialog = AlertDialog.Builder(this)
            .setTitle(R.string.error_title)
            .setMessage(R.string.no_bluetooth_error)
            .setCancelable(false)
            .setPositiveButton(R.string.button_ok) { _, _ ->
                backPressedCallback.handleOnBackPressed()
            }
        // The dialog is not shown once the activity is already finishing.
        if (!isFinishing) {
            dialog.show()
        }
    }

    /**
     * The SDK lookup starts only if the SDK is initialised, logged in and not already looking. The
     * timeout is scheduled regardless, at most one at a time. Example when not logged in:
     * initStartScan calls this and only the 30-second timeout is scheduled. After login,
     * onUserLoggedIn calls it again, which starts the lookup and returns early at timerIsRunning,
     * so the one 30-second window covers both login and search.
     */
    private fun startBeaconLookupWithTimer() {
        if (isBeaconsSDKInitialized && BeaconSDK.isLoggedIn() && !BeaconSDK.isLookingForBeacons()) {
            BeaconSDK.startBeaconLookup(false, false)
        }
        if (timerIsRunning)
            return
        timerIsRunning = true
        timer.schedule(object : TimerTask() {
            override fun run() {
                // TimerTask runs on the Timer's own thread, so view changes are posted to the UI
                // thread.
                runOnUiThread {
                    // Sensor mode explains the failure with the distance text; the other mode uses
                    // the history-loading text.
                    if(isSensorSettings) {
                        binding.distanceErrorText.visibility = View.VISIBLE
                        binding.historyLoadingErrorText.visibility = View.GONE
                    } else {
                        binding.distanceErrorText.visibility = View.GONE
                        binding.historyLoadingErrorText.visibility = View.VISIBLE
                    }
                    binding.processingLayout.visibility = View.GONE
                    binding.sensorLayout.visibility = View.GONE
                    binding.errorLayout.visibility = View.VISIBLE
                    // Clearing the flag lets a later call schedule a fresh timeout.
                    timerIsRunning = false
                }
            }
        }, timeout)
        // The searching status appears as soon as the timeout is armed.
        binding.historyStatus.visibility = View.VISIBLE
        binding.historyStatus.text = getString(R.string.searching_beacons)
    }

    private fun initStartScan() {
        val encProvider: EncryptionManager = SyosEncryptionManager()
        try {
            // Every protocol except the DFU one shares the single SyosEncryptionManager. Any
            // exception from init, from the SDK login call or from reading the current user is
            // caught below and shown as a dialog with the exception's message.
            BeaconSDK.init(
                this, HistoryLoadingActivity::class.java,
                SellaviaProtocol(encProvider),
                SellaviaV2Protocol(encProvider),
                SellaviaDFUProtocol(),
                RepeaterProtocol(encProvider),
                NodeProtocol(encProvider),
                DongleProtocol(encProvider),
                BatteryProtocol(encProvider))
            isBeaconsSDKInitialized = true
            // Both branches arm the timeout. When not logged in, the lookup cannot start yet, so
            // it begins from onUserLoggedIn after the login made with AuthManager's current user
            // credentials.
            if (BeaconSDK.isLoggedIn())
                startBeaconLookupWithTimer()
            else {
                startBeaconLookupWithTimer()
                val user = AuthManager.getInstance().currentUser
                BeaconSDK.login(user.login, user.password)
            }
        } catch (ex: Exception) {
            val dialog = AlertDialog.Builder(this)
                .setTitle(R.string.error_title)
                .setMessage(ex.message)
                .setCancelable(false)
                .setPositiveButton(R.string.button_ok) { _, _ -> }
            if (!isFinishing) {
                dialog.show()
            }
        }
    }

    /**
     * SDK calls here may throw; failures are only logged, so onStop and matching continue.
     */
    private fun stopBeaconLookup() {
        try {
            if (BeaconSDK.isLookingForBeacons())
                BeaconSDK.stopBeaconLookup()
        } catch (ex: Exception) {
            ex.localizedMessage?.let { Log.d("HistoryLoadingActivity", it) }
        }
    }

    /**
     * Matches on the namespace_id and instance_id properties against the intent ids. A match stops
     * the lookup and the timeout, records the device and starts the history download, whose
     * progress then arrives through log.
     */
    override fun onBeaconUpdated(
        beacon: Beacon,
        updatedProps: java.util.HashSet<TelemetryProperty>
    ) {
        val deviceNamespace = beacon.getProperty<String>(TelemetryProperty.namespace_id)
        val deviceInstance = beacon.getProperty<String>(TelemetryProperty.instance_id)
        if (deviceNamespace == namespaceId && deviceInstance == instanceId) {
            stopBeaconLookup()
            timer.cancel()
            currentDevice = beacon
            BeaconSDK.loadBeaconHistory(beacon)
        }
    }

    /**
     * Login completing is the point where a deferred lookup can actually start.
     */
    override fun onUserLoggedIn(appUser: AppUser) {
        startBeaconLookupWithTimer()
    }

    override fun onNewBeaconFound(newBeacon: Beacon) {

    }

    override fun onUserLoggedOut() {

    }

    override fun onLookupStarted() {

    }

    override fun onLookupStopped(exception: Exception?) {

    }

    override fun onUserLoginError(ex: Exception) {

    }

    /**
     * Completions for any beacon other than the matched one are ignored. A load error always shows
     * the history-loading error text, even in sensor mode.
     */
    override fun onHistoryLoadComplete(beacon: Beacon, error: Exception?, items: Int) {
        if (currentDevice != beacon)
            return
        binding.processingLayout.visibility = View.GONE
        binding.sensorLayout.visibility = View.GONE
        if (error == null) {
            binding.doneLayout.visibility = View.VISIBLE
        } else {
            binding.distanceErrorText.visibility = View.GONE
            binding.historyLoadingErrorText.visibility = View.VISIBLE
            binding.errorLayout.visibility = View.VISIBLE
        }
    }

    /**
     * Acts as a Logger backend. It ignores null tags or messages, and everything that arrives
     * before a device has matched. Only "HistoryManager" messages that begin with this device's
     * MAC address update the UI.
     */
    override fun log(tag: String?, message: String?, level: Logger.ErrorLevel?) {
        if (tag == null || message == null)
            return
        val device = currentDevice ?: return
        val mac = device.getProperty<String?>(TelemetryProperty.macAddress)
        if (tag == "HistoryManager") {
            // The SDK logs from its download threads: views change on the UI thread.
            if (message.startsWith(mac!!)) runOnUiThread {
                // Skip the MAC address prefix and its separator
                val suffix = message.substring(19)
                // Example: the suffix "Connecting" is shown as "<beaconId>: Conectando".
                binding.historyStatus.text = "$beaconId: ${translateLog(suffix)}"
                Log.d("HistoryLoadingActivity", "log: $beaconId: ${translateLog(suffix)}")
                // A null result leaves the previous percentage on screen.
                val percents = logPercentage(suffix)
                if (percents != null) {
                    binding.historyLoadingPercentage.text = percents
                    binding.sensorLoadingHistoryPercentage.text = percents
                }
            }
        }
    }

    /**
     * Persists for the activity's lifetime and is never reset, so only the first "Successfully"
     * message is skipped.
     */
    private var firstSuccess = true
    /**
     * The status is mapped to a fixed step: "Connecting" gives 25%, "Authenticating" 50%, anything
     * starting with "Requesting" 75%, and every "Successfully" message after the first 100%.
     * Anything else returns null.
     */
    private fun logPercentage(msg: String): String? {
        when {
            msg == "Connecting" -> {
                return "25%"
            }
            msg == "Authenticating" -> {
                return "50%"
            }
            msg.startsWith("Requesting") -> {
                return "75%"
            }
            msg.startsWith("Successfully") -> {
                if (firstSuccess) {
                    firstSuccess = false
                    return null
                } else {
                    return "100%"
                }
            }
            else -> {
                return null
            }
        }
    }

    /**
     * An exact match in translations wins first, then the prefix rewrites apply, and any other
     * text is returned unchanged. Example: "Received 5 of 10 items" becomes "Recebeu 5 de 10
     * itens", while "Successfully received 120 items" keeps all its digits, "120", and becomes
     * "120 itens recebidos com sucesso!". Because replace rewrites every occurrence, "of" is
     * changed inside other words too.
     */
    private fun translateLog(msg: String): String {
        translations[msg]?.let { return it }
        when {
            msg.startsWith("Total") -> {
                return msg.replace("values", "valores")
            }
            msg.startsWith("Requesting") -> {
                return msg
                    .replace("Requesting", "Solicitando")
                    .replace("history elements", "elementos históricos")
            }
            msg.startsWith("Received") -> {
                return msg
                    .replace("Received", "Recebeu")
                    .replace("of", "de")
                    .replace("items", "itens")
            }
            msg.startsWith("Successfully") -> {
                val digits = msg.filter { it.isDigit() }
                return "$digits itens recebidos com sucesso!"
            }
            else -> {
                return msg
            }
        }
    }

    override fun noticeError(message: String?, exception: java.lang.Exception?) {

    }

    /**
     * A lookup table for exact status messages only, consulted before the prefix rules in
     * translateLog.
     */
    private val translations = mapOf(
        "Connecting" to "Conectando",
        "Access denied" to "Acesso negado",
        "Discovering services" to "Descobrindo serviços",
        "Authenticating" to "Autenticando",
        "Changing priority" to "Alterando prioridade",
        "Updating MTU" to "Atualizando MTU",
        "Reading time" to "Tempo de leitura",
        "Writing type" to "Tipo de escrita",
        "Reading total" to "Leitura total",
        "Beacon history is empty" to "O histórico do Beacon está vazio",
        "Searching for provided timestamp" to "Procurando pelo carimbo de data/hora fornecido",
        "No records matching provided timestamp" to "Nenhum registro correspondente ao carimbo de data/hora fornecido",
        "Setting start element" to "Configurando o elemento inicial",
        "Subscribing for data notifications" to "Inscrever-se para receber notificações de dados",
        "Clearing read flag" to "Limpando sinalizador de leitura",
    )
}
