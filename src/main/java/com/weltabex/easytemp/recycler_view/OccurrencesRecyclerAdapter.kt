/*
 * Shows a list of occurrences. Each row gets a label and icon chosen from its alarmType string,
 * plus its start date as day/month/year. onBindViewHolder tells the holder, through a small
 * integer code, whether the row is first, last or in between. The holder uses that code to show a
 * decorative block only on the first or last row.
 */
package com.weltabex.easytemp.recycler_view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.weltabex.easytemp.R
import com.weltabex.easytemp.databinding.OccurrenceItemBinding
import com.zaldaro.syossdk.objects.Occurrence
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Locale

class OccurrencesRecyclerAdapter(private val occurrences: ArrayList<Occurrence>):
    RecyclerView.Adapter<OccurrencesRecyclerAdapter.OccurrenceViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OccurrenceViewHolder {
        val binding = OccurrenceItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return OccurrenceViewHolder(binding, parent.context)
    }

    override fun getItemCount(): Int {
        return occurrences.size
    }

    override fun onBindViewHolder(holder: OccurrenceViewHolder, position: Int) {
        // Code 1 means first row, 2 means last and 0 any other. For three items, positions 0, 1
        // and 2 give 1, 0 and 2. A one-item list gets 1 because the first branch of when is
        // matched first.
        val firstLastElement = when (position) {
            0 -> 1
            occurrences.size - 1 -> 2
            else -> 0
        }
        holder.bindItem(occurrences[position], firstLastElement)
    }

    class OccurrenceViewHolder(private val binding: OccurrenceItemBinding,
                               private val context: Context): RecyclerView.ViewHolder(binding.root) {
        /**
         * Created once per holder and reused on every bind; day and month are padded to two digits
         * and the year has four.
         */
        private val formatter = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())

        fun bindItem(occurrence: Occurrence, firstLastElement: Int) {
            binding.apply {
                // Both blocks are set in every branch, so a recycled holder never keeps the block
                // from its previous position.
                when(firstLastElement) {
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

                // An unknown alarm type shows its raw string as the label and the gray circle as
                // the icon. "maintenance_alarms" and "defrost_alarms" share one icon but keep
                // separate labels.
                typeTextView.text = when (occurrence.alarmType) {
                    "break_alarms" -> context.getString(R.string.product_loss_risk)
                    "temp_high" -> context.getString(R.string.high_temperature_alert)
                    "turned_off" -> context.getString(R.string.turned_off)
                    "temp_attention" -> context.getString(R.string.critical_temperature)
                    "maintenance_alarms" -> context.getString(R.string.maintenance_alert)
                    "defrost_alarms" -> context.getString(R.string.misconfigured_defrost)
                    else -> occurrence.alarmType
                }
                alertImageView.setImageResource(when (occurrence.alarmType) {
                    "break_alarms" -> R.drawable.circle_product_loss_risk
                    "temp_high" -> R.drawable.alert_circle_high_temperature
                    "turned_off" -> R.drawable.circle_turned_off
                    "temp_attention" -> R.drawable.alert_circle_critical_temperature
                    "maintenance_alarms" -> R.drawable.alert_circle_maintenance
                    "defrost_alarms" -> R.drawable.alert_circle_maintenance
                    else -> R.drawable.ic_gray_circle
                })
                // A missing start time, or one without a timestamp, shows "---" instead of a date.
                timeTextView.text = if (occurrence.startTime?.timestamp != null)
                    formatter.format(occurrence.startTime?.timestamp!!) else "---"
            }
        }
    }
}
