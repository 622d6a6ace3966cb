/*
 * Shows a list of alarms as rows with creation time, an optional fix reason, the last status
 * change and a status badge. The adapter inflates one row binding per holder using the parent's
 * context and binds each alarm by position. The constructor flag appSolveAlarmFlow goes unchanged
 * to every row and decides whether rows open AlarmInfoActivity on tap. The badge text, text color
 * and rounded background are each picked by the same three-way split on status: opened,
 * not_active, or anything else.
 */
package com.weltabex.easytemp.recycler_view

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.weltabex.easytemp.R
import com.weltabex.easytemp.activities.AlarmInfoActivity
import com.weltabex.easytemp.databinding.AlarmDetailItemBinding
import com.weltabex.easytemp.utils.setSafeOnClickListener
import com.zaldaro.syossdk.objects.Alarm

class AlarmsDetailRecyclerAdapter(
    private val alarms: ArrayList<Alarm>,
    private val appSolveAlarmFlow: Boolean
) : RecyclerView.Adapter<AlarmsDetailRecyclerAdapter.AlarmsDetailViewHolder>() {

    class AlarmsDetailViewHolder(
        private val binding: AlarmDetailItemBinding,
        private val context: Context
    ) : RecyclerView.ViewHolder(binding.root) {

        /**
         * Both branches of each check assign their view, because a recycled holder still shows
         * whatever the previous alarm set.
         */
        fun bindItem(alarm: Alarm, canSolve: Boolean) {

            binding.adiCreateData.text = context.getString(
                R.string.adi_create_data_template,
                alarm.alarmCreateTime
            )

            // Fix info shows only when the alarm is neither opened nor not_active and has a
            // reason; an empty reason is shown as "-".
            if (alarm.status != Alarm.AlarmSolveStatus.opened &&
                alarm.ticketActivityReason != null &&
                // Do not display fix info if Alarm is no more active
                alarm.status != Alarm.AlarmSolveStatus.not_active
            ) {
                binding.adiFixInfo.visibility = View.VISIBLE
                binding.adiFixInfo.text = context.getString(
                    R.string.adi_fix_info_template,
                    alarm.ticketActivityReason.ifEmpty { "-" }
                )
            } else {
                binding.adiFixInfo.visibility = View.GONE
                binding.adiFixInfo.text = ""
            }

            // With no status-change time the text is cleared, so null never reaches the template.
            if (alarm.ticketStatusChangedAt != null) {
                binding.adiUpdateTime.text = context.getString(
                    R.string.adi_update_time_template,
                    alarm.ticketStatusChangedAt
                )
            } else {
                binding.adiUpdateTime.text = ""
            }

            // show status text
            val statusStr = when (alarm.status) {
                // Any status other than opened and not_active counts as resolved here, for text,
                // color and background alike.
                Alarm.AlarmSolveStatus.opened -> context.getString(R.string.ticket_open_text)
                Alarm.AlarmSolveStatus.not_active -> context.getString(R.string.ticket_not_active_text)
                else -> context.getString(R.string.ticket_resolve_text)
            }
            binding.adiStatus.text = statusStr

            // show status color
            val statusTextColor = when (alarm.status) {
                Alarm.AlarmSolveStatus.opened -> ContextCompat.getColor(context, R.color.colorBrown)
                Alarm.AlarmSolveStatus.not_active -> ContextCompat.getColor(context, android.R.color.black)
                else ->
                    ContextCompat.getColor(context, R.color.ticket_resolve_color)
            }
            binding.adiStatus.setTextColor(statusTextColor)

            // set background to rounded
            binding.adiStatus.background =
                ContextCompat.getDrawable(
                    context,
                    when (alarm.status) {
                        Alarm.AlarmSolveStatus.opened -> R.drawable.adi_round_corner_alarm
                        Alarm.AlarmSolveStatus.not_active -> R.drawable.adi_round_corner_not_active
                        else -> R.drawable.adi_round_corner_resolve
                    }
                )

            // With canSolve, a tap on the whole row opens AlarmInfoActivity with the alarm id as
            // an extra; otherwise the arrow is INVISIBLE rather than GONE, so it keeps its space
            // in the layout.
            if (canSolve) {
                binding.adiLayout.setSafeOnClickListener {

                    context.startActivity(
                        Intent(context, AlarmInfoActivity::class.java).apply {
                            putExtra("com.weltabex.easytemp.ALARM_ID", alarm.alarmId)
                        }
                    )
                }
                binding.adiArrowImage.visibility = View.VISIBLE
            } else {
                binding.adiArrowImage.visibility = View.INVISIBLE
            }
        }
    }

    /**
     * The holder gets parent.context, which it uses for its string, color and drawable lookups and
     * to start the activity.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AlarmsDetailViewHolder {
        return AlarmsDetailViewHolder(
            AlarmDetailItemBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            ),
            parent.context
        )
    }

    override fun getItemCount() = alarms.size

    override fun onBindViewHolder(holder: AlarmsDetailViewHolder, position: Int) {
        // The position indexes straight into alarms, within the range that getItemCount reports.
        holder.bindItem(alarms[position], appSolveAlarmFlow)
    }
}
