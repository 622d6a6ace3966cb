/*
 * Lets the user snooze alarms for the thing whose id arrives in the launching intent, by picking a
 * period and a reason and calling the AlarmDisableManager singleton. onCreate builds both
 * spinners, wires the buttons and asks the manager for the reason list. This activity is
 * registered as the manager's delegate only between onStart and onStop, and the manager reports
 * back through the three delegate overrides. On success it relaunches the stored details intent
 * with the new disabled state. If no reasons have arrived by onStop, the request is sent again on
 * the next onStart.
 */
package com.weltabex.easytemp.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.weltabex.easytemp.R
import com.weltabex.easytemp.databinding.ActivitySetSnoozeAlarmsBinding
import com.weltabex.easytemp.utils.SnoozeAlarmDataObject
import com.weltabex.easytemp.utils.setSafeOnClickListener
import com.zaldaro.syossdk.AlarmDisableManager
import com.zaldaro.syossdk.AlarmDisableManagerDelegate
import com.zaldaro.syossdk.objects.AlarmDisableReason
import com.zaldaro.syossdk.objects.BeaconState

class SetSnoozeAlarmsActivity: AppCompatActivity(), AlarmDisableManagerDelegate {

    private lateinit var binding: ActivitySetSnoozeAlarmsBinding

    /**
     * Zero means the extra was missing; onCreate then shows a dialog whose only way out cancels
     * the activity.
     */
    private var thingId = 0

    /**
     * Set on confirm and read in onSetAlarmsEnabled to choose the message resource passed on to
     * the details screen.
     */
    private var reasonId: String? = null

    private lateinit var reasonsSpinnerAdapter: ArrayAdapter<String>

    /**
     * Holds the last list the manager delivered; confirm matches spinner titles against it, and
     * onStop checks whether it is still empty.
     */
    private var reasons = arrayListOf<AlarmDisableReason>()

    /**
     * Set in onStop while no reasons have arrived, so the next onStart sends the request again.
     */
    private var reasonsRequestPending = false

    /**
     * The single exit path, shared by back, the up arrow, the cancel button and the missing-id
     * dialog; it always reports RESULT_CANCELED.
     */
    private val backPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            setResult(RESULT_CANCELED)
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivitySetSnoozeAlarmsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        onBackPressedDispatcher.addCallback(this, backPressedCallback)

        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            title = getString(R.string.activity_set_snooze_alarms_title)
        }

        thingId = intent.getIntExtra("com.weltabex.easytemp.THING_ID", 0)

        // The dialog cannot be dismissed except by OK, but onCreate keeps running underneath and
        // still sets up the views and sends the request.
        if (thingId == 0) {
            AlertDialog.Builder(this)
                .setTitle("Unknown error!")
                .setMessage("Please try again later!")
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok) { _, _ -> backPressedCallback.handleOnBackPressed() }
                .show()
        }

        val hoursText = getString(R.string.hours_text)
        val daysText = getString(R.string.days_text)

        // A local captured by both the adapter and the listener below, so it lives only in these
        // closures and starts again at zero when the activity is recreated.
        var disabledPeriodPosition = 0

        binding.disablePeriodSpinner.adapter = object : ArrayAdapter<String>(
            this,
            R.layout.spinner_item,
            arrayListOf(
                "6 $hoursText",
                "12 $hoursText",
                "24 $hoursText",
                "48 $hoursText",
                "72 $hoursText",
                "7 $daysText",
                "15 $daysText",
                "30 $daysText"
            )
        ) {
            // Highlights the row matching the last selected position and paints every other row in
            // the normal colors.
            override fun getDropDownView(
                position: Int,
                convertView: View?,
                parent: ViewGroup
            ): View {
                val view = super.getDropDownView(position, convertView, parent)
                // Throws ClassCastException unless the root view of spinner_dropdown_item is a
                // TextView.
                view as TextView
                view.setBackgroundColor(
                    ContextCompat.getColor(
                        this@SetSnoozeAlarmsActivity,
                        if (position == disabledPeriodPosition) R.color.spinner_selected_color else android.R.color.background_light
                    )
                )
                view.setTextColor(
                    ContextCompat.getColor(
                        this@SetSnoozeAlarmsActivity,
                        if (position == disabledPeriodPosition) R.color.spinner_selected_text_color else R.color.spinner_text_color
                    )
                )
                return view
            }
        }.apply {
            setDropDownViewResource(R.layout.spinner_dropdown_item)
        }

        binding.disablePeriodSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                disabledPeriodPosition = position
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }

        // Position 0 is the placeholder prompt that onGetAlarmDisableReasons puts first, so 0
        // means no reason chosen yet.
        var reasonPosition = 0

        binding.reasonsSpinner.adapter = object : ArrayAdapter<String>(
            this,
            R.layout.spinner_item,
            arrayListOf()
        ) {
            override fun getDropDownView(
                position: Int,
                convertView: View?,
                parent: ViewGroup
            ): View {
                val view = super.getDropDownView(position, convertView, parent)
                view as TextView
                view.setBackgroundColor(
                    ContextCompat.getColor(
                        this@SetSnoozeAlarmsActivity,
                        if (position == reasonPosition) R.color.spinner_selected_color else android.R.color.background_light
                    )
                )
                view.setTextColor(
                    ContextCompat.getColor(
                        this@SetSnoozeAlarmsActivity,
                        if (position == reasonPosition) R.color.spinner_selected_text_color else R.color.spinner_text_color
                    )
                )
                return view
            }
        }.also { reasonsSpinnerAdapter = it }.apply {
            setDropDownViewResource(R.layout.spinner_dropdown_item)
        }

        binding.reasonsSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                reasonPosition = position
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }

        binding.assaCancelButton.setSafeOnClickListener {
            backPressedCallback.handleOnBackPressed()
        }

        binding.assaConfirmButton.setSafeOnClickListener {
            val position = reasonPosition

            // Covers the placeholder and also the state before any reasons have arrived, when
            // reasonPosition is still its initial 0.
            if (position == 0) {
                AlertDialog.Builder(this)
                    .setMessage(getString(R.string.select_situation))
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.ok) { _, _ -> }
                    .show()
                return@setSafeOnClickListener
            }

            // Durations in hours, in the same order as the period spinner entries
            val duration = arrayListOf(6, 12, 24, 48, 72, 168, 360, 720)[disabledPeriodPosition]

            val title = reasonsSpinnerAdapter.getItem(position)

            // The reason is found by its display text, so if two reasons share a title the first
            // one in the list is used.
            val selectedReason = reasons.firstOrNull { reason -> reason.title == title }

            // Null when the spinner title matches none of the stored reasons.
            if (selectedReason == null) {
                AlertDialog.Builder(this)
                    .setMessage("Por Favor, Selecione a Situação")
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.ok) { _, _ -> }
                    .show()
                return@setSafeOnClickListener
            }

            // Hidden again by onSetAlarmsEnabled or onAlarmDisableManagerError.
            binding.assaLoadingLayout.visibility = View.VISIBLE

            val description = binding.reasonDescriptionEditText.text.toString()

            // Saved because onSetAlarmsEnabled receives only a Boolean and needs the id to pick
            // its message.
            reasonId = selectedReason.id

            AlarmDisableManager.getInstance()
                .setAlarmsEnabled(thingId, duration, selectedReason.id, description)
        }

        // The answer arrives through onGetAlarmDisableReasons, which also hides the loading
        // layout.
        AlarmDisableManager.getInstance().getAlarmDisableReasons()
    }

    override fun onStart() {
        super.onStart()

        AlarmDisableManager.getInstance().addCallback(this)

        // The flag is cleared before the call so that each pending request is sent only once.
        if (reasonsRequestPending) {
            reasonsRequestPending = false
            AlarmDisableManager.getInstance().getAlarmDisableReasons()
        }
    }

    override fun onStop() {
        super.onStop()

        AlarmDisableManager.getInstance().removeCallback(this)

        // The retry is marked only when no list has arrived; once reasons are stored they are kept
        // across stop and start.
        if (reasons.isEmpty()) {
            reasonsRequestPending = true
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        backPressedCallback.handleOnBackPressed()
        // handleOnBackPressed has already called finish, and the superclass navigation still runs
        // afterwards.
        return super.onSupportNavigateUp()
    }

    override fun onGetAlarmDisableReasons(reasons: Array<out AlarmDisableReason>) {
        // The placeholder takes index 0, so the reason at array index i sits at spinner position i
        // + 1; for example, three reasons give four entries.
        val options = arrayListOf(getString(R.string.select_situation))

        for (reason in reasons) {
            options.add(reason.title)
        }

        // Clearing first makes each delivery replace the entries rather than add to them.
        reasonsSpinnerAdapter.clear()
        reasonsSpinnerAdapter.addAll(options)
        reasonsSpinnerAdapter.notifyDataSetChanged()

        // Replaced in place because the spinner titles and the stored list must describe the same
        // set for the title lookup on confirm.
        this.reasons.clear()
        this.reasons.addAll(reasons)

        binding.assaLoadingLayout.visibility = View.GONE
    }

    override fun onSetAlarmsEnabled(result: Boolean) {
        binding.assaLoadingLayout.visibility = View.GONE

        if (result) {
            // When no details intent was stored, nothing is launched and this activity stays open
            // with the loading layout hidden.
            val intent = SnoozeAlarmDataObject.detailsIntent

            if (intent != null) {
                SnoozeAlarmDataObject.isDisableStatusChanged = true
                // With CLEAR_TOP, if the details activity is already in this task, the activities
                // above it, including this one, are finished and it is brought to the front.
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                intent.putExtra("com.weltabex.easytemp.USE_DRAWER", false)
                intent.putExtra("com.weltabex.easytemp.THING_ID", thingId)
                intent.putExtra("com.weltabex.easytemp.ALARM_TYPE", BeaconState.ALARM_DISABLED)
                intent.putExtra("com.weltabex.easytemp.ALARM_TYPE_STRING", "alarm_disabled")
                // Maps the reason id to a message resource, and any id not listed falls back to
                // the generic disabled-status text.
                intent.putExtra(
                    "com.weltabex.easytemp.ALARM_DISABLED_TYPE",
                    when (reasonId) {
                        "condemned" -> R.string.alarms_disabled_condemned
                        "in_reform" -> R.string.alarms_disabled_in_reform
                        "awaiting_repair" -> R.string.alarms_disabled_awaiting_repair
                        "inventory" -> R.string.alarms_disabled_inventory
                        "in_cleaner" -> R.string.alarms_disabled_in_cleaner
                        "disconnected" -> R.string.alarms_disabled_disconnected
                        "fallen_beacon" -> R.string.alarms_disabled_fallen_beacon
                        "others" -> R.string.alarms_disabled_others
                        else -> R.string.alarms_disabled_status
                    }
                )

                startActivity(intent)
            }
            return
        }

        // Shown when the manager reports failure; the activity stays open so the user can try
        // again.
        AlertDialog.Builder(this)
            .setMessage("Unknown error!")
            .setCancelable(false)
            .setPositiveButton(android.R.string.ok) { _, _ -> }
            .show()
    }

    override fun onAlarmDisableManagerError(error: Exception?) {
        binding.assaLoadingLayout.visibility = View.GONE
        AlertDialog.Builder(this)
            .setMessage(error?.localizedMessage ?: return)
            .setCancelable(false)
            .setPositiveButton(android.R.string.ok) { _, _ -> }
            .show()
    }
}
