/*
 * Renders a list of door sensors, each row showing a sensor label and a status of offline, open
 * with an elapsed duration, or no alarms. The adapter only passes the SMThing at each position to
 * ViewHolder.bindItem, which makes every decision from the device's detect time and its alarms.
 * Each holder gets showDeviceId and the parent's context when it is created, so the choice of
 * which ID to show is fixed for the whole adapter.
 */
package com.weltabex.easytemp.recycler_view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.weltabex.easytemp.R
import com.weltabex.easytemp.databinding.DetailsDoorItemBinding
import com.weltabex.easytemp.utils.AppUtils
import com.zaldaro.syossdk.objects.StoreMap.SMThing
import java.util.ArrayList

/**
 * doors is read by index on every bind; nothing here watches it, so callers must notify the
 * adapter after changing it.
 */
class DetailsDoorsRecyclerAdapter(private val doors: ArrayList<SMThing>,
                                  val showDeviceId: Boolean): RecyclerView.Adapter<DetailsDoorsRecyclerAdapter.ViewHolder>() {

    class ViewHolder(private val binding: DetailsDoorItemBinding,
                     private val showDeviceId: Boolean,
                     private val context: Context): RecyclerView.ViewHolder(binding.root) {
        /**
         * Minutes added to every computed open duration; bindItem has a local with the same name,
         * so this one is read as this.openTime.
         */
        private val openTime = 48
        fun bindItem(item: SMThing) {
            // Uses the device's instanceId when showDeviceId is set, otherwise the thing's own; a
            // null ID becomes dashes before addSymbolsInString and the sensor template are
            // applied.
            val sensorTextWithTemplate =
                AppUtils.addSymbolsInString((if (showDeviceId) item.device.instanceId else item.instanceId) ?: "------", "-")
                    .let { instanceId -> context.getString(R.string.info_content_sensor_template,
                        instanceId) }
            binding.sensorTextView.text = sensorTextWithTemplate
            // Only a device with both an ID and a detect time can be online; any other device
            // falls through to the offline styling at the end.
            if(item.device.deviceId!=null && item.device.detectTime!=null) {
                // The device counts as online if it reported within the last hour
                var updateTime = item.device.detectTime?.timestamp
                    ?.let { it + 3600000 } ?: 0L
                // Example: a device detected at time T counts as online until T + 3,600,000 ms; a
                // null timestamp gives 0, which is always offline.
                if (updateTime > System.currentTimeMillis()) {
                    // Starts from the device's top-level alarm; the first open_door entry in
                    // alarms then replaces both the type and the start date.
                    var doorAlarmType = item.device.alarmType
                    var openDoorDate = item.device.alarmDate
                    for (alarm in item.device.alarms!!) {
                        if (alarm.alarmType == "open_door") {
                            openDoorDate = alarm.alarmStart
                            doorAlarmType = "open_door"
                            break
                        }
                    }
                    if (doorAlarmType == "open_door") {
                        binding.doorStatusTextView.text = context.getString(R.string.open_text)
                        binding.doorStatusTextView.setTextColor(
                            ContextCompat.getColor(context, R.color.open_door_alert)
                        )
                        // Visibility is set in every branch because holders are recycled, and a
                        // previous row's state would otherwise stay on screen.
                        binding.detailsDoorDelimiter.visibility = View.VISIBLE
                        binding.detailsDoorOpenTimeLayout.visibility = View.VISIBLE
                        binding.openDoorTimeTextView.text = ""
                        val currTime = System.currentTimeMillis()
                        // A local that shadows the field; it holds the alarm start in ms, with 0
                        // meaning unknown.
                        var openTime = openDoorDate?.timestamp?: 0L
                        // With no known start time, the duration text stays empty.
                        if (openTime!=0L) {
                            // Example: an alarm that started 1 h ago gives 3,600,000 + 48·60,000 =
                            // 6,480,000 ms, which produces 1 hour and 48 minutes.
                            val openDoorTime = (currTime - openTime + this.openTime * 60 * 1000)
                            val hoursOpen = openDoorTime / (1000 * 60 * 60)
                            // Minutes left over after the whole hours: total minutes minus
                            // hoursOpen·60.
                            val minutesOpen = (openDoorTime / (1000 * 60)) - hoursOpen * 60
                            binding.openDoorTimeTextView.text = context.getString(R.string.duration_template,
                                hoursOpen, minutesOpen)
                        }
                    } else {
                        binding.doorStatusTextView.text = context.getString(R.string.no_alarms_text)
                        binding.doorStatusTextView.setTextColor(
                            ContextCompat.getColor(context, R.color
                                .no_alarm)
                        )
                        binding.detailsDoorDelimiter.visibility = View.INVISIBLE
                        binding.detailsDoorOpenTimeLayout.visibility = View.GONE
                    }
                    // Returning here keeps the offline styling below from overwriting the online
                    // result.
                    return
                }
            }
            // Reached when there is no device ID, no detect time, or the last detection is more
            // than an hour old.
            binding.doorStatusTextView.text = context.getString(R.string.offline_text)
            binding.doorStatusTextView.setTextColor(
                ContextCompat.getColor(context, R.color
                    .offline)
            )
            binding.detailsDoorDelimiter.visibility = View.INVISIBLE
            binding.detailsDoorOpenTimeLayout.visibility = View.GONE
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(DetailsDoorItemBinding
            .inflate(LayoutInflater.from(parent.context),parent,false), showDeviceId,
            parent.context)
    }

    override fun getItemCount(): Int {
        return doors.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val door = doors[position]
        holder.bindItem(door)
    }
}
