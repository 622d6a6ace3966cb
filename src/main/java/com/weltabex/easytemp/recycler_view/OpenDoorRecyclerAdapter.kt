/*
 * Lists open-door alarms in the same row layout as occurrences, always with the open-door label
 * and icon. The adapter passes the same position code (1 for first, 2 for last, 0 otherwise), so
 * only the end rows show their blocks. Each row shows the start time and the duration in hours and
 * minutes through one string template.
 */
package com.weltabex.easytemp.recycler_view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.weltabex.easytemp.R
import com.weltabex.easytemp.databinding.OccurrenceItemBinding
import com.zaldaro.syossdk.objects.OpenDoorAlarm
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Locale
import java.util.TimeZone

class OpenDoorRecyclerAdapter(private val openDoorAlarms: ArrayList<OpenDoorAlarm>):
    RecyclerView.Adapter<OpenDoorRecyclerAdapter.OpenDoorViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OpenDoorViewHolder {
        val binding = OccurrenceItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return OpenDoorViewHolder(binding, parent.context)
    }

    override fun getItemCount(): Int {
        return openDoorAlarms.size
    }

    override fun onBindViewHolder(holder: OpenDoorViewHolder, position: Int) {
        // As in the occurrence list, a one-item list gets code 1 because position 0 is tested
        // first.
        val firstLastElement = when (position) {
            0 -> 1
            openDoorAlarms.size - 1 -> 2
            else -> 0
        }
        holder.bindItem(openDoorAlarms[position], firstLastElement)
    }

    class OpenDoorViewHolder(private val binding: OccurrenceItemBinding,
                               private val context: Context): RecyclerView.ViewHolder(binding.root) {
        private val parser = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault())
        /**
         * Start times are shown as day/month/year followed by 24-hour hours and minutes.
         */
        private val formatter = SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault())

        fun bindItem(openDoorAlarm: OpenDoorAlarm, firstLastElement: Int) {
            binding.apply {
                when (firstLastElement) {
                    1 -> {
                        firstElementBlock.visibility = View.VISIBLE
                        lastElementBlock.visibility = View.GONE
                    }
                    2 -> {
                        firstElementBlock.visibility = View.GONE
                        lastElementBlock.visibility = View.VISIBLE
                    }
                    else -> {
                        firstElementBlock.visibility = View.GONE
                        lastElementBlock.visibility = View.GONE
                    }
                }

                typeTextView.text = context.getString(R.string.open_door)
                alertImageView.setImageResource(R.drawable.alert_circle_open_door)

                parser.timeZone = TimeZone.getTimeZone("UTC")
                val durationRaw = openDoorAlarm.duration.raw
                // The raw duration is treated as minutes: 135 gives "2 h 15 min", while exactly 60
                // stays "60 min" because the test is strictly greater.
                val duration = if (durationRaw > 60) "${durationRaw / 60} h ${durationRaw % 60} min" else "$durationRaw min"
                // The template receives the formatted start first and the duration text second.
                timeTextView.text = context.getString(R.string.odraTextTemplate,
                    formatter.format(openDoorAlarm.startTime?.timestamp!!), duration)
            }
        }
    }
}
