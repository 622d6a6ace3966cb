/*
 * Shows one row per beacon state with the number of sensors in that state, and lets a row open the
 * sensor list filtered by that state. The adapter takes a map from state to count and uses its key
 * order as the row order. onBindViewHolder looks up the key at a position and passes the count and
 * state to ItemViewHolder.bindItem. Each holder keeps a fixed table from state to icon and label
 * resources. Its click handler loads the saved store id through AppUtils before starting
 * StoreSensorsActivity.
 */
package com.weltabex.easytemp.recycler_view

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.weltabex.easytemp.R
import com.weltabex.easytemp.activities.EXTRA_SENSORS_TYPES
import com.weltabex.easytemp.activities.MainActivity
import com.weltabex.easytemp.activities.StoreSensorsActivity
import com.weltabex.easytemp.databinding.MainAlarmItemBinding
import com.weltabex.easytemp.utils.AppUtils
import com.weltabex.easytemp.utils.setSafeOnClickListener
import com.zaldaro.syossdk.objects.BeaconState

/**
 * statusCount is only read. Row order follows the map's key iteration order, so the caller sets
 * the order through the map it passes.
 */
class StatusMainRecyclerAdapter(private val statusCount: Map<BeaconState, Int>) :
    RecyclerView.Adapter<StatusMainRecyclerAdapter.ItemViewHolder>() {

    class ItemViewHolder(private val binding: MainAlarmItemBinding, private val context: Context) :
        RecyclerView.ViewHolder(binding.root) {


        /**
         * A key absent from this table leaves the previous image on a recycled row and sets the
         * label to null.
         */
        private val statusData = mapOf(
                BeaconState.RISK to StatusData(
                    R.drawable.circle_product_loss_risk,
                    R.string.product_loss_risk
                ),
                BeaconState.CRITICAL_TEMPERATURE to StatusData(
                    R.drawable.alert_circle_critical_temperature,
                    R.string.critical_temperature
                ),
                BeaconState.DEFROST to StatusData(
                    R.drawable.alert_circle_maintenance,
                    R.string.misconfigured_defrost
                ),
                BeaconState.HIGH_TEMPERATURE to StatusData(
                    R.drawable.alert_circle_high_temperature,
                    R.string.high_temperature_alert
                ),
                BeaconState.OPEN_DOOR to StatusData(
                    R.drawable.alert_circle_open_door,
                    R.string.open_door
                ),
                BeaconState.TURNED_OFF to StatusData(
                    R.drawable.circle_turned_off,
                    R.string.turned_off
                ),
                BeaconState.OFFLINE to StatusData(R.drawable.circle_offline, R.string.sensors_offline),
                BeaconState.NO_ALARMS to StatusData(R.drawable.circle_no_alarm, R.string.no_alarms_text),
                BeaconState.ALARM_DISABLED to StatusData(
                    R.drawable.ic_alarm_disabled,
                    R.string.alarms_disabled
                )
            )

        /**
         * count is shown as is, zero included. key selects the resources from statusData and the
         * LinkTypes entry used on tap.
         */
        fun bindItem(count: Int, key: BeaconState) {
            binding.apply {

                statusData[key]?.let {
                    statusImageView.setImageResource(it.imageRid)
                }
                statusNameTextView.text =
                    statusData[key]?.nameRid?.let { context.getString(it) }
                countTextView.text = count.toString()


                // Tapping a zero-count row does nothing, nor does a state that StoreSensorsActivity
                // has no list for. Otherwise it opens the sensor list filtered by this state for
                // the saved store, and does nothing when no store id is saved.
                root.setSafeOnClickListener {
                    // Picks the first LinkTypes constant whose state equals key, or null when no
                    // constant matches.
                    val linkType = MainActivity.LinkTypes.values().find { it.state == key }
                    if (count == 0 || linkType == null) return@setSafeOnClickListener
                    else {
                        // Called with the LOAD action and a null second argument. The returned id
                        // may be null.
                        val storeId = AppUtils.manageStoreId(
                            context,
                            null, AppUtils.StoreIDAction.LOAD
                        )
                        if (storeId != null) {
                            val intent = Intent(context, StoreSensorsActivity::class.java).apply {
                                // The key is a literal string, not a shared constant, so it has to
                                // match the key StoreSensorsActivity reads.
                                putExtra("com.weltabex.easytemp.ALARM_STORE_ID", storeId)
                                // StoreSensorsActivity reads the state as its LinkTypes entry.
                                putExtra(EXTRA_SENSORS_TYPES, linkType)
                            }
                            // context is the RecyclerView's own context, captured in
                            // onCreateViewHolder.
                            context.startActivity(intent)
                        }
                    }
                }
            }
        }
    }


    /**
     * Passing false leaves the item view unattached, because RecyclerView adds it itself. The
     * parent's context also goes to the holder for strings and intents.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val binding = MainAlarmItemBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return ItemViewHolder(binding, parent.context)
    }

    override fun getItemCount(): Int {
        return statusCount.size
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        // Builds a fresh key list on every bind, so position i maps to the i-th key. For example,
        // with keys RISK then OFFLINE, position 1 binds OFFLINE.
        val key = statusCount.keys.toList()[position]
        // The lookup uses a key taken from the same map, so it finds a count and the row is bound.
        statusCount[key]?.let { holder.bindItem(it, key) }
    }

    /**
     * Pairs a drawable resource id with a string resource id for one state.
     */
    class StatusData(val imageRid: Int, val nameRid: Int)
}
