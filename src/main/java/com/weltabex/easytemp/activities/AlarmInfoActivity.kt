/*
 * Shows one alarm. It loads the alarm by id through the SDK's AlarmManager, then the thing's data
 * through DeviceManager, and from that data fills the header, a temperature and door-opening chart
 * and the store map, while a socket room streams new chat comments. Control moves by delegate
 * callbacks: loadAlarmInfo leads to onGetAlarm, which requests mention users and thing data, and
 * onThingDataLoad stores thingData before starting the chart, map and header setup, all of which
 * read it. The chart range, selected filter and scroll position live in DetailsViewModel.
 * TicketResolveManager carries the alarm and the chosen reason between this screen and
 * SelectTicketReasonActivity, and drawStoreMap draws the map through this activity's public
 * fields.
 */
package com.weltabex.easytemp.activities

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Rect
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.DisplayMetrics
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.PopupWindow
import android.widget.TextView
import android.widget.Toast

import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.util.Pair
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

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
import com.weltabex.easytemp.activities.details.DetailsViewModel
import com.weltabex.easytemp.activities.details.DetailsViewModelFactory
import com.weltabex.easytemp.database.ChartDatabase
import com.weltabex.easytemp.databinding.ActivityAlarmInfoBinding
import com.weltabex.easytemp.databinding.DialogTicketFixedLayoutBinding
import com.weltabex.easytemp.recycler_view.AlarmInfoChatRecyclerAdapter
import com.weltabex.easytemp.utils.AppUtils
import com.weltabex.easytemp.utils.EditTextWithCursorWatcher
import com.weltabex.easytemp.utils.TicketResolveManager
import com.weltabex.easytemp.utils.setSafeOnClickListener
import com.zaldaro.syossdk.AlarmManager
import com.zaldaro.syossdk.AlarmManagerDelegate
import com.zaldaro.syossdk.AuthManager
import com.zaldaro.syossdk.DeviceManager
import com.zaldaro.syossdk.DeviceManagerDelegate
import com.zaldaro.syossdk.TicketStatusesManager
import com.zaldaro.syossdk.objects.Alarm
import com.zaldaro.syossdk.objects.DefrostWeeklyStats
import com.zaldaro.syossdk.objects.MentionUser
import com.zaldaro.syossdk.objects.Occurrence
import com.zaldaro.syossdk.objects.OpenDoorAlarm
import com.zaldaro.syossdk.objects.StoreData
import com.zaldaro.syossdk.objects.StoreMap
import com.zaldaro.syossdk.objects.TemperatureHistory
import com.zaldaro.syossdk.objects.ThingData
import com.zaldaro.syossdk.objects.ThingTemperatureHistory
import com.zaldaro.syossdk.objects.TicketReason

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.json.JSONObject

/**
 * Intent extra keys; onCreate and onNewIntent read the alarm id under the same string written as a
 * literal, so the two must stay equal.
 */
const val EXTRA_SENSORS_IS_DOOR = "com.weltabex.easytemp.SENSORS_IS_DOOR"
const val EXTRA_ALARM_ID = "com.weltabex.easytemp.ALARM_ID"

/**
 * Registered as a delegate with both SDK managers, so every delegate method below runs for any
 * result those managers report to it; the methods with empty bodies ignore those results.
 */
class AlarmInfoActivity : SocketActivity(), OnMapReadyCallback, DeviceManagerDelegate, AlarmManagerDelegate {

    private lateinit var binding: ActivityAlarmInfoBinding
    /**
     * Public because drawStoreMap draws into it; it stays null until onMapReady, and getStoreMap
     * sends no request while it is null.
     */
    var mMap: GoogleMap? = null
    /**
     * Thing of the loaded alarm, replaced in onGetAlarm; drawStoreMap compares each marker's thing
     * against it to centre the camera.
     */
    var thingId = 0
    private var alarmId: Int = 0
    private var deviceId: Int = 0
    private var alarm: Alarm? = null
    /**
     * Set only in onThingDataLoad; the chart, map and header code reads it without an
     * isInitialized check, except initStoreMap.
     */
    private lateinit var thingData: ThingData
    private lateinit var viewModel: DetailsViewModel
    private var isBlockedScrollView = true
    private lateinit var dateRangePicker: MaterialDatePicker<androidx.core.util.Pair<Long, Long>>
    /**
     * True while a store map request is pending or waiting for the map. It stops getStoreMap from
     * sending duplicate requests and is reset by onMapReady, by initStoreMap when there is no map,
     * and at the end of drawStoreMap.
     */
    var isMapLoading = false
    /**
     * Set when the activity is opened with a deep link string; it selects the browser fallback for
     * a missing alarm and the back behaviour that opens MainActivity.
     */
    private var fallbackUri: Uri? = null
    /**
     * Filter buttons in the order day, week, two weeks, month, custom;
     * viewModel.selectedFilterType and the index passed to updateRange are positions in this list.
     */
    private lateinit var graphFilterButtonsArrayList: ArrayList<TextView>
    /**
     * Non-null only while a mention suggestion popup exists; dismissPopup and the back callback
     * reset it.
     */
    private var mentionPopup: PopupWindow? = null

    /**
     * Users that can be mentioned, filled by onGetMentionUsers and searched by filterMentions.
     */
    private val mentions = arrayListOf<MentionUser>()
    /**
     * Backing list of the chat adapter, changed in place so the adapter created in onCreate keeps
     * seeing the current comments.
     */
    private val comments = arrayListOf<Alarm.ActivityLog>()

    /**
     * When the activity is reused for a new intent, a different alarm id shows the loading overlay
     * and reloads everything through loadAlarmInfo; the same id, or an intent without the key,
     * changes nothing.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)

        if (intent.hasExtra("com.weltabex.easytemp.ALARM_ID")) {
            val newAlarmId = intent.getIntExtra("com.weltabex.easytemp.ALARM_ID", 0)
            if (newAlarmId == this.alarmId) {
                return
            }

            this.alarmId = newAlarmId
            binding.detailLoadingLayout.visibility = View.VISIBLE
            loadAlarmInfo()
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAlarmInfoBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setSupportActionBar(binding.toolbar)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        onBackPressedDispatcher.addCallback(this, backPressedCallback)

        // The factory hands the chart DAO to the view model, and ViewModelProvider returns the
        // same instance across recreation, which is why scroll position and filter are kept there.
        val chartDatabaseDao = ChartDatabase.getInstance(application).chartDatabaseDao
        val mFactory = DetailsViewModelFactory(chartDatabaseDao)
        viewModel = ViewModelProvider(this, mFactory)[DetailsViewModel::class.java]

        // A deep link intent supplies a URI instead of a thing id, so thingId stays 0 until
        // onGetAlarm sets it.
        alarmId = intent.getIntExtra("com.weltabex.easytemp.ALARM_ID", 0)
        val deepLinkString = intent.getStringExtra("com.weltabex.syos.easy.DEEPLINK_STRING")
        if (deepLinkString != null)
            fallbackUri = Uri.parse(deepLinkString)
        else
            thingId = intent.getIntExtra("com.weltabex.easytemp.THING_ID", 0)

        // Records every scroll so onResume can restore the position through scrollToPosition.
        binding.scrollView.viewTreeObserver.addOnScrollChangedListener {
            viewModel.scrollY = binding.scrollView.scrollY
        }

        // Stores this screen's intent before opening the reason picker; on return, onResume needs
        // it together with selectedReason to show the resolved dialog.
        binding.alarmFixButton.setSafeOnClickListener {
            TicketResolveManager.detailsIntent = intent
            val reasonIntent = Intent(this, SelectTicketReasonActivity::class.java)
            reasonIntent.putExtra("com.weltabex.easytemp.SKIP_SGM", false)
            startActivity(reasonIntent)
        }

        // getMapAsync calls onMapReady once the map exists, which can happen after thing data has
        // already arrived.
        val mapFragment = supportFragmentManager
            .findFragmentById(R.id.map) as SupportMapFragment?
        mapFragment?.getMapAsync(this)

        binding.sendMessage.setSafeOnClickListener {
            // Empty input sends nothing. After sending, the field is cleared and the keyboard
            // hidden, using a new view's token when nothing has focus.
            if (binding.editChatMessage.text?.length == 0)
                return@setSafeOnClickListener
            sendMessage(binding.editChatMessage.text.toString())

            binding.editChatMessage.text?.clear()
            val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow((currentFocus ?: View(this)).windowToken, 0)
        }
        binding.editChatMessage.setOnSelectionChanged(object :
            EditTextWithCursorWatcher.EditTextWithCursorWatcherDelegate {
            override fun onSelectionChanged(selStart: Int, selEnd: Int) {
                // Only a collapsed cursor is checked; a range selection leaves any popup as it is.
                if (selStart != selEnd) return
                val textFull = binding.editChatMessage.text.toString()
                val reversedText = textFull.reversed()
                // search backwards from the cursor for the nearest "@" or space
                val found = reversedText.findAnyOf(listOf("@", " "), textFull.length - selEnd)
                // The search starts at reversed index length - selEnd, the character just before
                // the cursor. For "hi @jo" with the cursor at 6, the reversed text "oj@ ih" has
                // "@" at 2, so startIndex is 4, the character before "@" is a space and the query
                // is "jo". A space found first, or no match, dismisses the popup.
                if (found != null && found.second == "@") {
                    val startIndex = textFull.length - found.first
                    // An "@" directly after a non-space character does not start a mention, and
                    // this returns without dismissing the popup; an "@" at index 0 passes because
                    // startIndex - 2 is negative.
                    if (startIndex - 2 >= 0 && !textFull[startIndex - 2].isWhitespace()) {
                        return
                    }
                    val text = textFull.substring(startIndex, selEnd)
                    showPopup(text, startIndex, selEnd)
                } else dismissPopup()
            }

        })
        binding.editChatMessage.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Dims the send button while the field is empty; the button stays clickable, and
                // its click listener does the empty check.
                if (binding.editChatMessage.text?.length == 0)
                    binding.sendMessage.alpha = 0.5f
                else
                    binding.sendMessage.alpha = 1f
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })
        binding.mentionButton.setSafeOnClickListener {
            // Replaces the current selection with "@" and puts the cursor right after it. That is
            // the position the selection watcher treats as the start of a mention, and the empty
            // query then matches every user in filterMentions.
            val startRange = binding.editChatMessage.selectionStart
            binding.editChatMessage.setText(
                binding.editChatMessage.text?.replace(
                    startRange,
                    binding.editChatMessage.selectionEnd,
                    "@"
                )
            )
            binding.editChatMessage.setSelection(startRange + 1)
            binding.editChatMessage.requestFocus()
            val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(binding.editChatMessage, InputMethodManager.SHOW_IMPLICIT)
        }
        val activityRootView: View = findViewById(R.id.main_layout)
        // Runs after every layout pass, including when the keyboard opens or closes, so a showing
        // mention popup is moved to follow the edit text.
        activityRootView.viewTreeObserver
            .addOnGlobalLayoutListener {
                val r = Rect()
                activityRootView.getWindowVisibleDisplayFrame(r)
                val heightDiff: Int = activityRootView.rootView.height - (r.bottom - r.top)
                resetPopup()
            }

        binding.chatList.layoutManager = LinearLayoutManager(this)
        binding.chatList.adapter = AlarmInfoChatRecyclerAdapter(comments, this)

        setupGraphViews()

        // The managers report through these delegates; onStop removes them and onStart adds them
        // back.
        DeviceManager.getInstance().addCallback(this)
        AlarmManager.getInstance().addCallback(this)
        TicketStatusesManager.getInstance().loadTicketStatuses()
        // With no alarm id, a deep link start opens the link in the browser. Otherwise only a log
        // line is written here, and onResume shows the not-found dialog.
        if(alarmId != 0)
           loadAlarmInfo()
        else{
           if(fallbackUri != null)
            {
                openDeeplinkInBrowser()
            }
            else
               Log.d("AlarmInfoActivity", "alarmId is 0")
        }
    }

    /**
     * Hands fallbackUri to whatever handles ACTION_VIEW in a new, cleared task, then finishes this
     * screen; startActivity throws ActivityNotFoundException when nothing can handle the URI.
     */
    private fun openDeeplinkInBrowser(){
        val intent = Intent(Intent.ACTION_VIEW)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        intent.data = fallbackUri
        startActivity(intent)
        finish()
    }

    private fun setMention(mention: MentionUser, startOfMentions: Int, cursorPosition: Int) {
        binding.editChatMessage.text?.replace(
            startOfMentions,
            cursorPosition,
            "${mention.login} "
        )
    }

    /**
     * Moves a showing popup to the same place showPopup uses, x 10 and a gap above the edit text's
     * top on screen, keeping its size.
     */
    private fun resetPopup() {
        this.mentionPopup?.run {
            if (this.isShowing) {
                val location = IntArray(2)
                binding.editChatMessage.getLocationOnScreen(location)
                // 240 scaled by ydpi over the 160 dpi baseline, e.g. 720 px at a ydpi of 480; ydpi
                // is the measured vertical density, not the density bucket.
                val gap: Int =
                    Math.round(240 * (resources.displayMetrics.ydpi / DisplayMetrics.DENSITY_DEFAULT))
                this.update(
                    10,
                    location[1] - gap,
                    this.width,
                    this.height
                )
            }
        }
    }

    /**
     * Always replaces any existing popup. showMentionPopup returns null when no user matches, and
     * then nothing is shown and mentionPopup stays null.
     */
    private fun showPopup(startString: String, startOfMentions: Int, cursorPosition: Int) {
        dismissPopup()
        this.mentionPopup = showMentionPopup(startString, startOfMentions, cursorPosition)
        this.mentionPopup?.let {
            val location = IntArray(2)
            binding.editChatMessage.getLocationOnScreen(location)
            val anchor = binding.editChatMessage
            val gap: Int =
                Math.round(240 * (resources.displayMetrics.ydpi / DisplayMetrics.DENSITY_DEFAULT))
            it.showAtLocation(
                anchor,
                Gravity.NO_GRAVITY,
                10,
                location[1] - gap
            )
        }
    }


    /**
     * Delegates are attached only while the activity is started; onStop removes this screen from
     * both managers.
     */
    override fun onStart() {
        super.onStart()
        DeviceManager.getInstance().addCallback(this)
        AlarmManager.getInstance().addCallback(this)
    }

    override fun onStop() {
        super.onStop()
        DeviceManager.getInstance().removeCallback(this)
        AlarmManager.getInstance().removeCallback(this)
    }

    /**
     * An alarm id of 0 gets a dialog that cannot be cancelled, and its OK runs the back logic.
     * Otherwise the saved scroll is restored, and a reason chosen from this screen shows the
     * resolved dialog.
     */
    override fun onResume() {
        super.onResume()
        if (alarmId == 0) {
            val builder = AlertDialog.Builder(this)
            builder.setMessage(R.string.alarm_not_found)
                .setCancelable(false)
                .setPositiveButton(R.string.button_ok) { _, _ ->
                    backPressedCallback.handleOnBackPressed()
                }

            builder.show()

        } else {
            scrollToPosition()
            if (TicketResolveManager.selectedReason != null) {
                if (TicketResolveManager.detailsIntent != null) {
                    showTicketResolvedDialog()
                }
            }
        }
    }

    /**
     * MAP_TYPE_NONE leaves only the overlay, polygons and markers that drawStoreMap adds.
     * Returning true from the marker listener consumes the click, so the map skips its default
     * camera move and info window.
     */
    override fun onMapReady(googleMap: GoogleMap) {
        googleMap.mapType = GoogleMap.MAP_TYPE_NONE

        mMap = googleMap

        googleMap.setOnMarkerClickListener {
            return@setOnMarkerClickListener true
        }

        val uiSettings = googleMap.uiSettings
        uiSettings.isRotateGesturesEnabled = false

        uiSettings.isMapToolbarEnabled = false

        // Thing data that came before the map could not request the store map; it is asked now.
        if (isMapLoading) {
            isMapLoading = false
            getStoreMap()
        }
    }

    /**
     * Does nothing while the view model holds no scroll position.
     */
    private fun scrollToPosition() {
        viewModel.scrollY?.let { setPosition ->
            binding.scrollView.scrollTo(0, setPosition)
        }
    }

    /**
     * Up navigation takes the same path as back: it closes the popup first, or else leaves the
     * screen.
     */
    override fun onSupportNavigateUp(): Boolean {
        backPressedCallback.handleOnBackPressed()
        return super.onSupportNavigateUp()
    }

    private fun emptyDeviceView() {
        binding.detailLoadingLayout.visibility = View.GONE
        isBlockedScrollView = false
    }

    /**
     * The local binding shadows the activity's field and refers only to the dialog layout.
     */
    private fun showTicketResolvedDialog() {
        val binding = DialogTicketFixedLayoutBinding.inflate(layoutInflater)

        val dialog = AlertDialog.Builder(this).setView(binding.root).create()

        binding.closeFixedDialog.setSafeOnClickListener {
            dialog.dismiss()
        }

        dialog.show()
    }

    /**
     * Remembers the last store per user under a key formatted from the user id and display name,
     * using the login when the name is empty; it expects a signed-in user with a non-null name. An
     * unchanged store id skips the write, and commit writes synchronously on the calling thread.
     */
    private fun updateStore(storeId: Int) {
        val user = AuthManager.getInstance().currentUser
        val id = user?.id ?: 0L
        val name = if(user!!.name!!.isEmpty()) user.login else user.name
        val key = getString(R.string.preference_store_key, id, name)
        val sharedPreferences =
            getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE)
        val prevStoreId = sharedPreferences.getInt(key, 0)
        if (prevStoreId == storeId)
            return
        with(sharedPreferences.edit()) {
            putInt(key, storeId)
            commit()
        }
    }

    /**
     * Fills the header from thingData and the alarm; the temperature card is always coloured as
     * product loss risk, whatever the reading.
     */
    private fun setupDeviceView() {
        updateStore(thingData.storeId)
        deviceId = thingData.deviceId
        viewModel.deviceId = deviceId.toString()
        viewModel.temperatureMin = thingData.productTemperatureMin
        viewModel.temperatureMax = thingData.productTemperatureMax

        supportActionBar?.title = getString(R.string.alarm_title_template, alarmId)
        binding.moduleValue.text = AppUtils.addSymbolsInString(thingData.moduleInstanceId, "-")
        binding.productValue.text = thingData.productName
        binding.sectionValue.text = thingData.productSection
        binding.temperatureValue.text = getString(R.string.alarm_temperature_template, thingData.temperature)
        binding.temperatureRangeValue.text = getString(
            R.string.alarm_temperature_min_max_template,
            thingData.productTemperatureMin.toInt(),
            thingData.productTemperatureMax.toInt()
        )

        val color = ContextCompat.getColor(this, R.color.product_loss_risk)
        binding.temperatureValue.setTextColor(color)
        binding.temperatureStatusCardView.setCardBackgroundColor(color)
        binding.temperatureStatus.text = getString(R.string.product_loss_risk)

        // Maps known English status names to the Portuguese labels shown; an unknown non-empty
        // name is shown as it is, and a null or empty one as "---".
        binding.alarmStatus.text = when (alarm?.ticketStatusName) {
            "Opened" -> "Aberto"
            "Under Work By Store" -> "Em verificação pela loja"
            "Waiting For Store" -> "Aguardando Ação da Loja"
            "Reopened For Evaluation" -> "Reaberto para verificação"
            "Waiting For System Evaluation" -> "Em Validação pelo EasyTemp"
            "Waiting For Evaluation" -> "Pendente Avaliação"
            "Solved" -> "Resolvidos"
            "Canceled" -> "Cancelado"
            "Waiting For Alarm Close" -> "Aguardando fechamento do alarme"
            "Waiting For Service" -> "Aguardando Manutenção"
            "Not Active" -> "Não ativo"
            else -> if(!alarm?.ticketStatusName.isNullOrEmpty()) alarm?.ticketStatusName else "---"
        }

        // Solved alarms get the resolve colour, not_active ones black, and every other status,
        // null included, brown.
        val backgroundCorId =
            if (alarm?.status == Alarm.AlarmSolveStatus.solved) R.color.ticket_resolve_color
            else if (alarm?.status == Alarm.AlarmSolveStatus.not_active) android.R.color.black
            else R.color.colorBrown
        val statusColor = ContextCompat.getColor(this, backgroundCorId)
        binding.alarmStatusCardView.setCardBackgroundColor(statusColor)

        val currentUser = AuthManager.getInstance().currentUser
        val isMaintainer = currentUser.isMaintainer()

        // closed alarms stay actionable only for maintainers waiting for service
        val canShow =
            if (alarm?.status != Alarm.AlarmSolveStatus.opened) {
                if (isMaintainer) {
                    val feedbackType = alarm?.getTicketStatusCustomAttributes()?.feedbackType
                    if (feedbackType == "waiting_for_service") {
                        true
                    } else {
                        val lso = alarm?.getLocalServiceOrder()
                        if (lso != null && lso.statusId == 10)
                            true
                        else false
                    }
                } else {
                    false
                }
            } else {
                true
            }
        // Example: a solved alarm seen by a maintainer whose local service order has statusId 10
        // keeps the button; a non-maintainer sees it only on opened alarms.
        if (!canShow) {
            binding.alarmFixButton.visibility = View.GONE
            binding.alarmTimeCardView.visibility = View.GONE
        } else {
            val feedbackType = alarm?.getTicketStatusCustomAttributes()?.feedbackType
            val lso = alarm?.getLocalServiceOrder()
            // The maintenance title needs both the waiting_for_service feedback type and a local
            // service order with statusId 10; either one alone gives the standard title. Both
            // branches show the elapsed-time card.
            if (feedbackType == "waiting_for_service" && lso != null && lso.statusId == 10) {
                binding.alarmFixBtnTitle.text = getString(R.string.alarm_fix_button_maintain_title)
                binding.alarmTimeCardView.visibility = View.VISIBLE
            } else {
                binding.alarmFixBtnTitle.text = getString(R.string.alarm_fix_button_title)
                binding.alarmTimeCardView.visibility = View.VISIBLE
            }
        }
        alarm?.let {
            val minutes = it.elapsedMinutes

            // Integer division picks the largest unit: 45 gives minutes, 150 gives 2 hours, and
            // 1500 gives 25 hours and so 1 day. Zero or negative minutes leave only "Alarme
            // aberto".
            val success_msg = when {
                minutes <= 0 -> ""
                minutes < 60 -> " há $minutes minutos"
                else -> {
                    val hours = minutes / 60
                    if (hours < 24) {
                        " há $hours horas"
                    } else {
                        val days = minutes / 1440
                        " há $days dias"
                    }
                }
            }

            binding.alarmTime.text = "Alarme aberto$success_msg"
        }
    }

    /**
     * An empty list only shows the placeholder and returns without notifying the adapter.
     * Otherwise the whole adapter is refreshed, because socket comments are appended and a reload
     * replaces the list.
     */
    private fun updateComments() {
        if (comments.isEmpty()) {
            binding.noChatText.visibility = View.VISIBLE
            return
        }
        binding.noChatText.visibility = View.GONE
        binding.chatList.adapter?.notifyItemRangeChanged(0, comments.size)
        binding.chatList.adapter?.notifyDataSetChanged()
    }

    /**
     * Asks the view model for chart data inside a main-thread coroutine. Null means a server
     * request through loadTemperatureHistory with the period bounds, and its result arrives later
     * in onTemperatureHistoryLoad.
     */
    private fun loadTemperatureGraph() {
        GlobalScope.launch(Dispatchers.Main) {
            val temperatureData = viewModel.getChartData()
            if (temperatureData == null) {
                loadTemperatureHistory(true)
            } else {
                addDataToChart(temperatureData)
            }
        }
    }

    /**
     * Restores the selected button from the view model's index, so the list order must match the
     * indices 0 to 4 given to updateRange.
     */
    private fun setupGraphViews() {

        graphFilterButtonsArrayList = arrayListOf(
            binding.graphFilterDay, binding.graphFilterWeek, binding.graphFilter2Weeks,
            binding.graphFilterMonth, binding.graphFilterCustom
        )
        val selectedButton = graphFilterButtonsArrayList[viewModel.selectedFilterType]
        selectedButton.isSelected = true
        selectedButton.setTextColor(
            ContextCompat.getColor(
                this,
                R.color.colorPrimary
            )
        )
        selectedButton.setTypeface(null, Typeface.BOLD)
        createDateRangePicker()

        graphFilterButtonsArrayList.forEach { item ->
            item.setOnClickListener {
                // Clicking the preset that is already selected does nothing. Custom always opens
                // the picker and becomes selected only once the picker confirms a range.
                if (item.isSelected && item != binding.graphFilterCustom)
                    return@setOnClickListener
                if (item != binding.graphFilterCustom)
                    setGraphButtonChecked(item)
                val now = System.currentTimeMillis()
                // Each period ends now and reaches back whole days of 86400000 ms: 1, 7, 14 and 30
                // for day, week, two weeks and month.
                val week = 86400000L * 7
                when (item) {
                    binding.graphFilterDay -> showGraphPeriod(Pair(now - 86400000L, now), 0)
                    binding.graphFilterWeek -> showGraphPeriod(Pair(now - week, now), 1)
                    binding.graphFilter2Weeks -> showGraphPeriod(Pair(now - 2 * week, now), 2)
                    binding.graphFilterMonth -> showGraphPeriod(Pair(now - 86400000L * 30, now), 3)
                    binding.graphFilterCustom -> dateRangePicker.show(supportFragmentManager, "tag")
                }
            }
        }
    }

    /**
     * The expiry value passed to refreshChartData depends on the selected filter: 5, 10, 15 or 20
     * for the presets and 10 for custom. The caller's interval is used only when no button is
     * selected.
     */
    private fun saveDataInDatabase(newData: List<TemperatureHistory>, interval: Int) {
        val expiredInterval = when (graphFilterButtonsArrayList.find { item -> item.isSelected }) {
            null -> interval
            binding.graphFilterDay -> 5
            binding.graphFilterWeek -> 10
            binding.graphFilter2Weeks -> 15
            binding.graphFilterMonth -> 20
            else -> 10
        }
        GlobalScope.launch(Dispatchers.Main) {
            viewModel.refreshChartData(newData, expiredInterval)
        }
    }

    /**
     * Turns an x value back into a list index and labels it with that reading's day and time on
     * two lines. Indices past the end get an empty label, and the timestamp is asserted non-null.
     */
    private class DateValueFormatter(val temperatureData: List<TemperatureHistory>) :
        ValueFormatter() {

        override fun getAxisLabel(value: Float, axis: AxisBase?): String {
            if (value >= temperatureData.size)
                return ""
            val time = temperatureData[value.toInt()].time.timestamp!!

            val date = Date(time)
            return SimpleDateFormat("dd/MM\nHH:mm", Locale.getDefault()).format(date)
        }


    }


    /**
     * Removes the chart's vertical shift from labels: with diff 9, an axis value of 10 is labelled
     * "1". Both values are truncated to Int, so decimals are lost.
     */
    private class TemperatureAxisValueFormatter(val diff: Double) : ValueFormatter() {
        override fun getAxisLabel(value: Float, axis: AxisBase?): String {
            return (value.toInt() - diff.toInt()).toString()
        }

    }

    /**
     * Builds a combined chart of temperature lines split at gaps, a bar for each reading with door
     * openings, and min and max limit lines, all indexed by position in temperatureData. An empty
     * list only hides the loading views.
     */
    private fun addDataToChart(temperatureData: List<TemperatureHistory>) {
        if (temperatureData.isEmpty()) {
            binding.detailLoadingLayout.visibility = View.GONE
            binding.chartProgress.visibility = View.GONE
            return
        }
        // additionMin and additionMax start at the product limits and widen to the lowest and
        // highest reading, so they always include the limits.
        val productTemperatureMin = viewModel.temperatureMin ?: thingData.productTemperatureMin
        val productTemperatureMax = viewModel.temperatureMax ?: thingData.productTemperatureMax
        var additionMin = productTemperatureMin
        var additionMax = productTemperatureMax

        val sets = ArrayList<ILineDataSet>()
        var entries = ArrayList<Entry>()
        var combinedEntriesList = ArrayList<ArrayList<Entry>>()
        var barEntries = ArrayList<BarEntry>()
        var isContainsTemperatureData = false
        var maxCountOfOpenings = 0

        temperatureData.forEachIndexed { index, temperatureHistory ->
            val currentTemperature = temperatureHistory.temperature
            // A valid reading extends the current line segment; a null or NaN one closes it, so
            // gaps break the line instead of joining across.
            if (currentTemperature != null && !currentTemperature.isNaN()) {
                val temperatureValue = currentTemperature.toFloat()
                if (temperatureValue < additionMin)
                    additionMin = temperatureValue
                if (temperatureValue > additionMax)
                    additionMax = temperatureValue
                isContainsTemperatureData = true
                entries.add(
                    Entry(index.toFloat(), temperatureValue)
                )
            } else {
                if (entries.isNotEmpty()) {
                    combinedEntriesList.add(ArrayList(entries))
                    entries.clear()
                }
                // For gaps among the first 24 readings, a one-point dataset without circles is
                // added at the running minimum.
                if (index < 24) {
                    val fakeValue =
                        ArrayList(arrayListOf(Entry(index.toFloat(), additionMin)))
                    sets.add(
                        LineDataSet(
                            /** values = */
                            fakeValue,
                            /** label = */
                            null
                        ).apply {
                            setDrawCircles(false)
                        }
                    )

                }
            }
            val countOfOpening = temperatureHistory.openingCount
            // Missing or zero opening counts add no bar; maxCountOfOpenings keeps the largest
            // count for scaling the bars below.
            if (countOfOpening != null && countOfOpening != 0) {
                barEntries.add(
                    BarEntry(index.toFloat(), countOfOpening.toFloat())
                )
                if (countOfOpening > maxCountOfOpenings)
                    maxCountOfOpenings = countOfOpening
            }
        }

        // Example: limits of -5 to 5 with readings down to -8 give min -8 and diff 9, so the
        // lowest point is drawn at 1.
        val min = Math.min(productTemperatureMin, additionMin)

        // offset that lifts the temperature lines above zero when door openings are drawn
        var diff = (min - 1) * -1.0

        if (entries.isNotEmpty()) {
            combinedEntriesList.add(ArrayList(entries))
            entries.clear()
        }
        if (barEntries.isNotEmpty()) {
            // The shift is applied only when bars exist and diff is positive; otherwise diff
            // becomes 0 and temperatures keep their own values, which the axis formatter and limit
            // lines depend on.
            if (diff > 0) {
                combinedEntriesList.forEach { array ->
                    array.forEach { entry ->
                        entry.y += diff.toFloat()

                    }
                }
            } else {
                diff = 0.0
            }

            // Scales the bars so the tallest one spans the temperature range. With readings from
            // -8 to 4 and at most 4 openings, deleter is (4 + 1 + 8) / 4 = 3.25, and a bar of 4
            // reaches 13, the shifted maximum. Any bar means maxCountOfOpenings is at least 1.
            var deleter = additionMax + 1
            if (additionMin < 0)
                deleter += -1 * additionMin

            deleter /= maxCountOfOpenings

            barEntries.forEach { entry ->
                entry.y *= deleter
            }
        } else {
            diff = 0.0
        }
        /** lines */
        combinedEntriesList.forEach { array ->
            LineDataSet(array, null).apply {
                mode = LineDataSet.Mode.CUBIC_BEZIER
                color = ContextCompat.getColor(this@AlarmInfoActivity, R.color.chartLineColor)
                lineWidth = 1.3f
                setCircleColor(ContextCompat.getColor(this@AlarmInfoActivity, R.color.chartLineColor))
            }.let {
                sets.add(
                    it
                )
            }
        }

        // Data without a single real reading draws nothing, and only the loading views are hidden.
        if (sets.isNotEmpty() && isContainsTemperatureData) {
            // Fill level for every line set, 20 below the shifted minimum.
            val minLevel: Float = (additionMin + diff + -20).toFloat()
                for (index in sets.indices) {
                    (sets[index] as LineDataSet).setFillFormatter { dataSet, dataProvider ->
                        minLevel
                    }
                }

            // Single points at the shifted extremes make the data range, from which the chart
            // scales its y axis, reach both product limits even when no reading does.
            val min = LineDataSet(
                /** values = */
                arrayListOf(Entry(0f, (additionMin + diff).toFloat())),
                /** label = */
                null
            ).apply {
                setDrawCircles(false)
            }

            val max = LineDataSet(
                /** values = */
                arrayListOf(Entry(0f, (additionMax + diff).toFloat())),
                /** label = */
                null
            ).apply {
                setDrawCircles(false)
            }
            sets.add(min)
            sets.add(max)

            val lineData = LineData(sets).apply {
                setDrawValues(false)
            }

            val combinedData = CombinedData().apply {
                setData(lineData)
            }

            val barDataSet = BarDataSet(barEntries, null).apply {
                setDrawValues(false)
                color = ContextCompat.getColor(this@AlarmInfoActivity, R.color.barChartColor)
            }
            combinedData.setData(
                BarData(barDataSet)
            )
            binding.chart.data = combinedData
            binding.chart.description = null

            // Caps zoom so the closest view shows about six readings, e.g. 144 readings allow 24
            // times horizontally; the 1x vertical cap disables vertical zoom.
            binding.chart.viewPortHandler.setMaximumScaleX(temperatureData.size / 6f)
            binding.chart.viewPortHandler.setMaximumScaleY(1f)

            val legend = binding.chart.legend
            legend.form = Legend.LegendForm.NONE

            binding.chart.axisLeft.isEnabled = false

            binding.chart.axisRight.gridColor =
                ContextCompat.getColor(this, R.color.chartGridLineColor)
            // Temperatures are read only on the right axis, with labels shifted back by diff.
            binding.chart.axisRight.valueFormatter = TemperatureAxisValueFormatter(diff)


            binding.chart.xAxis.setLabelRotationAngle(-45f)
            binding.chart.xAxis.isAvoidFirstLastClipping = true
            binding.chart.xAxis.position = XAxis.XAxisPosition.BOTTOM
            binding.chart.xAxis.setDrawGridLines(false)
            binding.chart.xAxis.valueFormatter = DateValueFormatter(temperatureData)

            // Limit lines sit at the product limits plus the same shift as the data; existing
            // limit lines are removed first so that reloads do not stack them.
            val maxLine = LimitLine((productTemperatureMax + diff).toFloat(), "max").apply {
                lineWidth = 1.5f
                lineColor = Color.rgb(71, 71, 71)
                textSize = 12f
            }
            binding.chart.axisRight.removeAllLimitLines()
            binding.chart.axisRight.addLimitLine(maxLine)

            LimitLine((productTemperatureMin + diff).toFloat(), "min").apply {
                lineWidth = 1f
                lineColor = Color.rgb(250, 157, 160)
                labelPosition = LimitLine.LimitLabelPosition.RIGHT_TOP
                textSize = 12f
            }.let {
                binding.chart.axisRight.addLimitLine(it)
            }

            binding.chart.notifyDataSetChanged()
            binding.chart.invalidate()
            binding.detailLoadingLayout.visibility = View.GONE
            binding.chartProgress.visibility = View.GONE
        } else {
            binding.detailLoadingLayout.visibility = View.GONE
            binding.chartProgress.visibility = View.GONE
        }
    }

    private fun showGraphPeriod(period: Pair<Long, Long>, selectedFilter: Int) {
        viewModel.updateRange(period, selectedFilter)
        loadTemperatureGraph()

    }

    private fun setGraphButtonChecked(selectedButton: View) {
        graphFilterButtonsArrayList.forEach { button ->
            val isSelectedButton = selectedButton == button
            button.isSelected = isSelectedButton
            val defaultText = if (isSelectedButton) R.color.colorPrimary
            else R.color.graph_filter_unselect
            button.setTextColor(ContextCompat.getColor(this, defaultText))
            button.setTypeface(null, if (isSelectedButton) Typeface.BOLD else Typeface.NORMAL)
        }
    }

    /**
     * Only dates up to now can be picked, starting from the view model's saved range. A confirmed
     * span over 2629800000 ms (about 30.4 days) only shows a toast; any other span is stored as
     * filter 4 and reloaded.
     */
    private fun createDateRangePicker() {
        val constraintsBuilderRange =
            CalendarConstraints.Builder().setValidator(DateValidatorPointBackward.now())
                .setEnd(Calendar.getInstance().timeInMillis)

        dateRangePicker =
            MaterialDatePicker.Builder.dateRangePicker().setTitleText("Select dates")
                .setCalendarConstraints(constraintsBuilderRange.build())
                .setSelection(viewModel.range).build()

        dateRangePicker.addOnPositiveButtonClickListener { range ->
            if (range.second!! - range.first!! > 2629800000L)
                Toast.makeText(this, "The selected period is too long", Toast.LENGTH_SHORT).show()
            else {
                viewModel.updateRange(range, 4)
                setGraphButtonChecked(binding.graphFilterCustom)
                loadTemperatureGraph()
            }
        }
    }

    /**
     * The answer arrives through onGetAlarm or onDataLoadError.
     */
    private fun loadAlarmInfo() {
        if (alarmId == 0) {
            return
        }

        AlarmManager.getInstance().getAlarm(alarmId)
    }

    /**
     * isPeriod picks the view model's startTime and endTime over startDate and endDate, and equal
     * bounds use endDate as the end. The request covers the alarm's thing and at most one other
     * thing, with a span of 10 under the day filter and 60 otherwise.
     */
    private fun loadTemperatureHistory(isPeriod: Boolean = false) {

        binding.chart.clear()
        binding.chartProgress.visibility = View.VISIBLE
        val start = if (isPeriod) viewModel.startTime else viewModel.startDate
        val end = if (isPeriod) viewModel.endTime else viewModel.endDate
        val timeSpan =
            if (binding.graphFilterDay.isSelected) 10 else 60

        // onTemperatureHistoryLoad reads the alarm's thing and the first other thing of its module.
        AlarmManager.getInstance().getTemperatureHistory(
            (listOf(thingData.thingId) + thingData.otherThings.orEmpty().take(1).map { it.thingId }).toIntArray(),
            start,
            if (end == start) viewModel.endDate else end,
            timeSpan
        )
    }


    /**
     * Before the map exists this only sets isMapLoading and shows the spinner; onMapReady then
     * resets the flag and calls again. moduleId must parse as an Int, or parseInt throws.
     */
    private fun getStoreMap() {
        if (isMapLoading)
            return
        isMapLoading = true
        binding.noMapTextView.visibility = View.GONE
        binding.mapLoadingConstraintLayout.visibility = View.VISIBLE
        mMap?.let {
            // Clears earlier overlays, polygons and markers so that a reload does not draw over
            // the old map.
            it.clear()
            AlarmManager.getInstance().getStoreMap(
                thingData.storeId,
                Integer.parseInt(thingData.moduleId),
                thingData.thingId
            )
        }
    }

    /**
     * Fills the fridge and module labels from the module that holds this thing, following its
     * display settings. It then draws the first map entry, or shows the no-map text when that
     * entry has id -1 or lacks a tile address, origin or scale; getMaps() must not be empty.
     */
    private fun initStoreMap(storeMap: StoreMap) {
        val modules = storeMap.getModules()
        if (!modules.isNullOrEmpty() && ::thingData.isInitialized) {
            var isContain = false
            for (m in modules) {
                for (t in m.getThings()) {
                    if (t.getThingId() == thingData.thingId) {
                        binding.fridgeTitle.text = if (m.getSettings().displayTypeName()) {
                            m.getType() ?: getString(R.string.info_fridge_title)
                        } else {
                            getString(R.string.info_fridge_title)
                        }
                        binding.fridgeValue.text = m.getNicknameOrInstance()

                        binding.moduleTitle.text =
                            getString(if (m.getSettings().showDeviceId()) R.string.info_sensor_title
                            else R.string.alarm_module_title)

                        val thingValue = if (m.getSettings().showDeviceId()) {
                            t.getFormattedNamespaceId() + " " + t.getFormattedInstanceId()
                        } else {
                            t.getNicknameOrInstance()
                        }
                        binding.moduleValue.text = thingValue

                        isContain = true
                        break
                    }
                }
                if (isContain) break
            }
        }

        val map = storeMap.getMaps()[0]
        if ((map.getMapId() != null && map.getMapId() == -1) ||
            map.getTileAddress() == null ||
            map.getTileOrigin() == null ||
            map.getScaleCalc() == null
        ) {
            isMapLoading = false
            binding.mapLoadingConstraintLayout.visibility = View.GONE
            binding.noMapTextView.visibility = View.VISIBLE
            binding.detailLoadingLayout.visibility = View.GONE
        } else {
            // Drawing runs in a main-thread coroutine, and drawStoreMap clears isMapLoading and
            // the spinners when it ends.
            GlobalScope.launch(Dispatchers.Main) {
                drawStoreMap(map, this@AlarmInfoActivity, modules, binding)
            }
        }

    }

    /**
     * Lists mention candidates by login; a click on a row's layout reaches callback with the
     * holder's current adapter position and its user.
     */
    class MentionListAdapter(val context: Context) :
        RecyclerView.Adapter<MentionListAdapter.MentionHolder>() {

        var mentionsList: List<MentionUser> = arrayListOf()

        var callback: RecyclerviewCallbacks<MentionUser>? = null

        /**
         * Replaces the whole list with a copy and redraws every row.
         */
        fun addMentions(filers: List<MentionUser>) {
            this.mentionsList = filers.toMutableList()
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MentionHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.mention_item, parent, false)
            return MentionHolder(view)
        }

        override fun onBindViewHolder(holder: MentionHolder, position: Int) {
            mentionsList[position].let { item ->
                holder.mention.text = item.login
            }
        }

        override fun getItemCount(): Int = mentionsList.size

        inner class MentionHolder(item: View) : RecyclerView.ViewHolder(item) {
            var mention: TextView = item.findViewById(R.id.mention)
            var filterLayout: ConstraintLayout =
                item.findViewById(R.id.alert_filter_item_layout)

            init {
                filterLayout.run {
                    setClickListener(this)
                }
            }

            private fun setClickListener(view: View) {
                view.setOnClickListener {
                    this@MentionListAdapter.callback?.onItemClick(
                            it,
                            adapterPosition,
                            this@MentionListAdapter.mentionsList[adapterPosition]
                    )
                }
            }
        }

        fun setOnClick(click: RecyclerviewCallbacks<MentionUser>) {
            callback = click
        }

    }

    private fun dismissPopup() {
        this.mentionPopup?.let {
            if (it.isShowing) it.dismiss()
            this.mentionPopup = null
        }
    }

    /**
     * Case-insensitive substring match on login; an empty query matches every user, so a bare "@"
     * lists all of them.
     */
    private fun filterMentions(query: String): List<MentionUser> {
        val filteredList = mutableListOf<MentionUser>()
        for (mention in mentions) {
            val text = mention.login
            if (text.contains(query, true))
                filteredList.add(mention)
        }
        return filteredList
    }

    /**
     * Returns null when nothing matches. The window has wrap-content size and keeps the
     * PopupWindow default of not being focusable, so typing stays in the edit text; callers
     * position and show it.
     */
    private fun showMentionPopup(
        filter: String, startOfMentions: Int,
        cursorPosition: Int
    ): PopupWindow? {
        val filteredList = filterMentions(filter)
        if (filteredList.isEmpty())
            return null
        val inflater = getSystemService(LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val popupView: View = inflater.inflate(R.layout.popup_mentions, null)
        val recyclerView = popupView.findViewById<RecyclerView>(R.id.mentions)
        val dividerItemDecoration = DividerItemDecoration(
            recyclerView.context,
            LinearLayoutManager.VERTICAL
        )
        recyclerView.addItemDecoration(dividerItemDecoration)
        val adapter = MentionListAdapter(this)
        adapter.addMentions(filteredList)
        recyclerView.adapter = adapter

        adapter.setOnClick(object : RecyclerviewCallbacks<MentionUser> {
            override fun onItemClick(view: View, position: Int, item: MentionUser) {
                setMention(item, startOfMentions, cursorPosition)
                dismissPopup()
            }
        })

        // create the popup window
        val width = ViewGroup.LayoutParams.WRAP_CONTENT
        val height = ViewGroup.LayoutParams.WRAP_CONTENT

        return PopupWindow(popupView, width, height)

    }

    interface RecyclerviewCallbacks<T> {
        fun onItemClick(view: View, position: Int, item: T)
    }

    /**
     * Always enabled, so every back press comes here. An open popup is closed, and that uses up
     * the press; otherwise a deep-link start opens MainActivity through openActivityClear and any
     * other start finishes.
     */
    private val backPressedCallback: OnBackPressedCallback =
        object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                this@AlarmInfoActivity.mentionPopup?.let {
                    if (it.isShowing) it.dismiss()
                    this@AlarmInfoActivity.mentionPopup = null
                    return
                }
                if (fallbackUri != null)
                    AppUtils.openActivityClear(this@AlarmInfoActivity, MainActivity::class.java)
                else
                    finish()
            }
        }

    /**
     * thingData is assigned before the chart, map and header setup, which all read it; null data
     * only hides the loading overlay.
     */
    override fun onThingDataLoad(data: ThingData?) {
        if (data == null) {
            emptyDeviceView()
        } else {
            thingData = data
            loadTemperatureGraph()
            getStoreMap()
            setupDeviceView()

        }
    }

    override fun onDataLoadError(error: Exception, cause: String) {
        Toast.makeText(this, error.localizedMessage, Toast.LENGTH_SHORT).show()
    }

    /**
     * Any load error hides the loaders. For a deep-link start, only the exact message "Alarm is
     * not found" leads to the browser fallback.
     */
    override fun onDataLoadError(error: Exception) {
        Toast.makeText(this, error.localizedMessage, Toast.LENGTH_SHORT).show()
        binding.detailLoadingLayout.visibility = View.GONE
        binding.chartProgress.visibility = View.GONE
        emptyDeviceView()

        if(fallbackUri != null && error.message == "Alarm is not found"){
            openDeeplinkInBrowser()
        }
    }

    override fun onTemperatureHistoryLoad(temperatures: Array<TemperatureHistory>?) {

    }

    /**
     * Decides which returned history feeds the temperatures and which the door openings, matching
     * histories by thing id compared as strings.
     */
    override fun onTemperatureHistoryLoad(tth: Array<ThingTemperatureHistory>?) {
        var mainThingId: Int? = thingData.thingId
        var secondaryThingId: Int? = null
        val thingsIds = arrayListOf(mainThingId)
        val otherThings = thingData.otherThings
        if (otherThings != null && otherThings.isNotEmpty()) {
            val thing = otherThings[0]
            thingsIds.add(thing.thingId)
            // openings are taken from the thing with the motion sensor
            if (thing.hasMotionSensor()) {
                secondaryThingId = thing.thingId
            } else {
                secondaryThingId = mainThingId
                mainThingId = thing.thingId
            }
        }
        val timeSpan =
            if (binding.graphFilterDay.isSelected) 10 else 60

        val mainThingTH = tth?.find { it.thingId == mainThingId.toString() }
        // Without a history for the temperature thing, only the chart spinner is hidden.
        if (mainThingTH == null) {
            binding.chartProgress.visibility = View.GONE
            return
        }

        var temperatures = mainThingTH.temperatureHistory.toList()
        val openingsThingTH = tth?.find { it.thingId == secondaryThingId.toString() }
            if(secondaryThingId != null && openingsThingTH != null)
                // Openings are copied by index into the temperature entries, so both histories
                // must line up, and an openings history shorter than the temperatures throws.
                for (index in temperatures.indices) {
                    val openingsHistory = openingsThingTH.temperatureHistory[index]
                    temperatures[index].openingCount = openingsHistory.openingCount
                }

            addDataToChart(temperatures)
        // The merged list is drawn and then passed on for caching with the same span that was
        // requested.
        saveDataInDatabase(temperatures, timeSpan)

    }

    override fun onStoreMapLoadError(error: Exception) {
        binding.mapLayout.visibility = View.GONE
    }

    /**
     * A null map hides only the page overlay.
     */
    override fun onGetStoreMap(storeMap: StoreMap?) {
        if (storeMap != null) {
            binding.mapLayout.visibility = View.VISIBLE
            initStoreMap(storeMap)
        } else
            binding.detailLoadingLayout.visibility = View.GONE
    }

    /**
     * Only a result whose id matches alarmId is used.
     */
    override fun onGetAlarm(alarm: Alarm?) {
        if (alarm != null && alarm.alarmId == alarmId) {
            binding.chatProgress.visibility = View.GONE

            // A reason chosen for a different alarm is dropped together with its stored intent
            // before this alarm becomes TicketResolveManager.alarm, so a later onResume does not
            // show the resolved dialog for it.
            if (TicketResolveManager.selectedReason != null) {
                if (TicketResolveManager.alarm != alarm) {
                    TicketResolveManager.detailsIntent = null
                    TicketResolveManager.selectedReason = null
                }
            }

            TicketResolveManager.alarm = alarm
            this.alarm = alarm
            thingId = alarm.thingId
            binding.storeName?.text = alarm.storeName
            binding.temperatureStatusDate?.text =
                alarm.alarmCreateTime
            // Starts mention loading, joins the socket room for this ticketId, replaces the
            // comments and asks for thing data, which continues in onThingDataLoad.
            AlarmManager.getInstance().getMentionUsers(alarmId, alarm.ticketId)
            joinRoom(alarm.ticketId)
            comments.clear()
            comments.addAll(alarm.activityLog)
            DeviceManager.getInstance().getThingData(alarm.thingId)
            updateComments()
        }
    }

    override fun onAlarmGet(alarm: String?) {

    }

    override fun onAlarmSetStatusResult(result: Boolean?) {

    }

    override fun onGetTicketReasons(ticketReasons: String?) {

    }

    override fun onGetFavoriteStatus(status: Boolean?) {

    }

    override fun onSetFavoriteStatus() {

    }

    override fun onGetStoreData(store: StoreData?) {

    }

    /**
     * Every socket event is treated as a new comment: the object's "data" field is turned into a
     * string and parsed by AlarmManager, and JSONObject.get throws when that key is missing. The
     * list is changed before the main-thread refresh, and the scroll to the bottom is posted so
     * that it runs after the new row is laid out.
     */
    override fun onSocketEvent(message: Any) {
        super.onSocketEvent(message)

        val data = message as? JSONObject
        val comment = AlarmManager.getInstance()
            .parseCommentString(data?.get("data").toString())

        comments.add(comment)

        GlobalScope.launch(Dispatchers.Main) {
            updateComments()
            binding.scrollView.post {
                binding.scrollView.fullScroll(View.FOCUS_DOWN)
            }
        }
    }

    override fun onGetTicketReasons(ticketReasons: Array<TicketReason>?) {

    }

    override fun onOccurrencesDetailedLoad(occurrences: Array<Occurrence>?) {

    }

    override fun onOpenDoorAlarmLoad(openDoorAlarms: Array<OpenDoorAlarm>?) {

    }

    override fun onAlarmTypeLoad(alarmType: String?, result: String?) {

    }

    override fun onStoreAlarmsGet(alarms: Array<Alarm>?) {

    }

    override fun onGetMediaTemp(mediaTemp: MutableMap<String, Double>?) {

    }

    /**
     * Clearing first means a null result leaves nobody to mention.
     */
    override fun onGetMentionUsers(mentionUsers: Array<MentionUser>?) {

        this.mentions.clear()
        if (mentionUsers == null) return
        this.mentions.addAll(mentionUsers)
    }

    override fun onDefrostWeeklyStatsLoad(stats: DefrostWeeklyStats?) {

    }

    override fun onThingTemperatureHistoryLoad(tth: Array<ThingTemperatureHistory>?) {

    }

    override fun onThingGet(thingObject: String?) {

    }
}
