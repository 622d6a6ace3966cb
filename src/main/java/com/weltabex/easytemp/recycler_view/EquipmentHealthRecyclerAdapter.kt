/*
 * Renders a flat list of SEDThing entries in a RecyclerView, where an entry with no thingId is
 * drawn as a store-name row and every other entry becomes an equipment card. Each card shows a
 * health percentage or vehicle code, the current temperature and optional humidity, their limits,
 * an alarm chip and a category image. onCreateViewHolder lazily builds one Picasso instance,
 * backed by an OkHttp client that attaches the current user's token cookie, and hands it to every
 * EquipmentHolder. onBindViewHolder passes the item and the module type list to bindEquipment.
 * Tapping a card opens DetailsActivity with the thing id and the alarm type.
 */
package com.weltabex.easytemp.recycler_view

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.RecyclerView

import com.weltabex.easytemp.R
import com.weltabex.easytemp.activities.details.DetailsActivity
import com.weltabex.easytemp.databinding.ItemEquipmentBinding
import com.weltabex.easytemp.utils.setSafeOnClickListener
import com.squareup.picasso.OkHttp3Downloader
import com.squareup.picasso.Picasso
import com.zaldaro.syossdk.AuthManager
import com.zaldaro.syossdk.Utils
import com.zaldaro.syossdk.objects.BeaconState
import com.zaldaro.syossdk.objects.ClientModuleType
import com.zaldaro.syossdk.objects.StoreEquipmentData.SEDThing

import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response

/**
 * Items are read by position from equipment, and getItemCount reads its size on each call;
 * moduleTypes is only used to look up category images.
 */
class EquipmentHealthRecyclerAdapter (val equipment: ArrayList<SEDThing>,
                                      private val moduleTypes: ArrayList<ClientModuleType>
) : RecyclerView.Adapter<EquipmentHealthRecyclerAdapter.EquipmentHolder>() {

    /**
     * Holds the inflated card binding, the context used for strings and for launching
     * DetailsActivity, and the Picasso instance shared by all holders of this adapter.
     */
    class EquipmentHolder(private val binding: ItemEquipmentBinding,
                          private val context: Context,
                          private val picasso: Picasso
    ) :
        RecyclerView.ViewHolder(binding.root) {

            /**
             * Because holders are recycled, each branch below sets the visibility of every view it
             * touches rather than relying on layout defaults.
             */
            fun bindEquipment(equipment: SEDThing, moduleTypes: ArrayList<ClientModuleType>) {

                // SET A STORE NAME
                if (equipment.thingId == null) {
                    // A header row hides the card and the alarm chip; the card's old contents are
                    // left as they are but stay hidden.
                    binding.equipmentCard.visibility = View.GONE
                    binding.storeName.visibility = View.VISIBLE
                    binding.storeName.text = equipment.nickname
                    binding.alarmSignal.visibility = View.GONE

                    return
                } else {
                    // Equipment rows must undo the header state a recycled holder may still carry.
                    binding.equipmentCard.visibility = View.VISIBLE
                    binding.storeName.visibility = View.GONE
                }

                // SET EQUIPMENT HEALTH PERCENTAGE AND DISABLE IT FOR VEHICLES
                binding.equipmentNickname.text = equipment.formattedNickname

                // Vehicles show their code in place of the health percentage block.
                if (equipment.isVehicle) {
                    binding.equipmentHealthLayout.visibility = View.GONE
                    binding.codeText.visibility = View.VISIBLE
                    binding.codeText.text = equipment.code
                } else {
                    binding.equipmentHealthLayout.visibility = View.VISIBLE
                    binding.codeText.visibility = View.GONE

                    // SET EQUIPMENT HEALTH PERCENTAGE MENU

                    binding.equipmentHealthPercentage.text = "${equipment.equipmentHealthPercentage}%"
                    // Picks the percentage color by range: 45 gives "#FF5036", 65 gives "#FFBB12",
                    // 80 gives "#1AD7CE", and anything outside 0..89, such as 95, falls to
                    // "#2D97EF".
                    binding.equipmentHealthPercentage.setTextColor(Color.parseColor(
                        when(equipment.equipmentHealthPercentage) {
                            in 0..49 -> "#FF5036"
                            in 50..59 -> "#FF7F23"
                            in 60..69 -> "#FFBB12"
                            in 70..89 -> "#1AD7CE"
                            else -> "#2D97EF"
                        }
                    ))

                }

                // SET ACTUAL AND AVERAGE TEMPERATURE

                val averageLastValuePermission = AuthManager.getInstance().currentUser.isAverageLastValuePermission
                // Both flags are read from the current user on every bind.
                val averageLastValueHighPriority = AuthManager.getInstance().currentUser.isAverageLastValueHighPriority

                // Only when the permission is on and high priority is off does it prefer the last
                // temperature string, falling back to deviceTemperatureString when that is null; a
                // "C" suffix is appended, while the limits below use "°C".
                binding.currentTemperature.text = if(averageLastValuePermission && !averageLastValueHighPriority)  //перепроверь это условие
                    "${equipment.deviceTemperatureLastString ?: equipment.deviceTemperatureString}C"
                else
                    "${equipment.deviceTemperatureString}C"

                binding.temperatureRangeValue1.text = "${equipment.productTemperatureMin}°C"
                binding.temperatureRangeValue2.text = "${equipment.productTemperatureMax}°C"

                // The chip is made visible first so only the unmatched alarm branch below has to
                // hide it again.
                binding.alarmSignal.visibility = View.VISIBLE

                // SET CHIP EQUIPMENT SIGNAL
                // "open_door" keeps this initial color
                var deviceHealthColor = "#FFBB12"

                // Each known alarm type sets the chip's text, text color and background tint.
                // deviceHealthColor is reused afterwards for the temperature text, the icon and
                // the humidity text.
                when (equipment.deviceAlarmType) {
                    "offline" -> {
                        binding.alarmSignal.text = context.getString(R.string.offline_text)
                        deviceHealthColor = "#ABABB1"
                        binding.alarmSignal.setTextColor(Color.parseColor("#ABABB1"))

                        DrawableCompat.setTint(
                            binding.alarmSignal.background,
                            Color.parseColor("#E9EAED")
                        )
                    }
                    "critical_temperature" -> {
                        binding.alarmSignal.text = context.getString(R.string.critical_temperature)
                        deviceHealthColor = "#914800"
                        binding.alarmSignal.setTextColor(Color.parseColor("#914800"))

                        DrawableCompat.setTint(
                            binding.alarmSignal.background,
                            Color.parseColor("#FFEEE1")
                        )
                    }
                    "temperature_attention" -> {
                        binding.alarmSignal.text = context.getString(R.string.high_temperature_alert)
                        deviceHealthColor = "#FBBD08"
                        binding.alarmSignal.setTextColor(Color.parseColor("#FBBD08"))

                        DrawableCompat.setTint(
                            binding.alarmSignal.background,
                            Color.parseColor("#FFF9E1")
                        )
                    }

                    "break" -> {
                        binding.alarmSignal.text = context.getString(R.string.product_loss_risk)
                        deviceHealthColor = "#E74C3C"
                        binding.alarmSignal.setTextColor(Color.parseColor("#E74C3C"))

                        DrawableCompat.setTint(
                            binding.alarmSignal.background,
                            Color.parseColor("#FFE5E1")
                        )
                    }

                    "turned_off" -> {
                        binding.alarmSignal.text = context.getString(R.string.turned_off)
                        deviceHealthColor = "#000000"
                        binding.alarmSignal.setTextColor(Color.parseColor("#000000"))

                        DrawableCompat.setTint(
                            binding.alarmSignal.background,
                            Color.parseColor("#B9B9B9")
                        )
                    }

                    "open_door" -> {
                        // Unlike the other cases, deviceHealthColor is not changed here, so the
                        // temperature uses "#FFBB12" while the chip text uses "#FFA800".
                        binding.alarmSignal.text = context.getString(R.string.open_door)
                        binding.alarmSignal.setTextColor(Color.parseColor("#FFA800"))

                        DrawableCompat.setTint(
                                binding.alarmSignal.background,
                                Color.parseColor("#FFF4DA"))

                    }

                    else -> {
                        // A null or unrecognised alarm type, for example "defrost", hides the chip
                        // and colors the temperature "#1AD7CE".
                        binding.alarmSignal.visibility = View.GONE
                        deviceHealthColor = "#1AD7CE"
                    }
                }

                binding.currentTemperature.setTextColor(Color.parseColor(deviceHealthColor))
                // The icon resource is reset before tinting so each bind starts from the same
                // drawable.
                binding.currentTemperatureIcon.setImageResource(R.drawable.ic_temperature)
                // mutate() gives this view its own drawable state, so the tint does not spread to
                // other drawables loaded from the same resource.
                binding.currentTemperatureIcon.drawable.mutate().let {
                    DrawableCompat.setTint(it, Color.parseColor(deviceHealthColor))
                }

                // The temperature is shrunk from 28sp to 20sp when a humidity value shares the
                // space.
                binding.currentTemperature.setTextSize(TypedValue.COMPLEX_UNIT_SP, if (equipment.hasHumidity()) 20f else 28f)

                if (equipment.hasHumidity()) {
                    binding.currentHumidity.text = equipment.deviceHumidity
                    binding.currentHumidity.setTextColor(Color.parseColor(deviceHealthColor))
                    binding.currentHumidity.visibility = View.VISIBLE
                    binding.humidityRangeLayout.visibility = View.VISIBLE
                    binding.humidityRangeMin.text = "${equipment.productHumidityMin ?: 0}%"
                    // Missing humidity limits are shown as 0% and 100%.
                    binding.humidityRangeMax.text = "${equipment.productHumidityMax ?: 100}%"

                } else {
                    binding.currentHumidity.visibility = View.GONE
                    binding.humidityRangeLayout.visibility = View.GONE
                }

                binding.equipmentTimeTextView.text = equipment.equipmentTime

                // SET EQUIPMENT CARD CLICK EVENTS
                binding.equipmentCard.setSafeOnClickListener {

                    // For non-door equipment an "open_door" alarm type is replaced by the type taken from its alarms
                    val alarmType =  if (!equipment.isDoor && equipment.deviceAlarmType == "open_door") equipment.getAlarmTypeFromAlarms() else equipment.deviceAlarmType
                    // thingId is non-null here because header rows returned early, so the !! below
                    // cannot throw for rows that reach this point.
                    val intent = Intent(context, DetailsActivity::class.java)
                    intent.putExtra(
                        "com.weltabex.easytemp.THING_ID",
                        equipment.thingId!!
                    )

                    // Converts the string alarm type to a BeaconState. "alarm_disabled" and
                    // "defrost" have a mapping here even though the chip has no branch for them,
                    // and null or unknown strings become NO_ALARMS.
                    intent.putExtra(
                        "com.weltabex.easytemp.ALARM_TYPE",
                        when(alarmType) {
                            "critical_temperature" -> BeaconState.CRITICAL_TEMPERATURE
                            "alarm_disabled" -> BeaconState.ALARM_DISABLED
                            "open_door" -> BeaconState.OPEN_DOOR
                            "offline" -> BeaconState.OFFLINE
                            "break" -> BeaconState.RISK
                            "temperature_attention" -> BeaconState.HIGH_TEMPERATURE
                            "turned_off" -> BeaconState.TURNED_OFF
                            "defrost" -> BeaconState.DEFROST
                            else -> {
                                BeaconState.NO_ALARMS
                            }
                        }
                    )
                    // The raw string, possibly null, is sent alongside the enum.
                    intent.putExtra(
                        "com.weltabex.easytemp.ALARM_TYPE_STRING",
                        alarmType
                    )
                    // Starting the activity uses the holder's context, which comes from the
                    // RecyclerView's parent in onCreateViewHolder.
                    context.startActivity(intent)
                }

                // SET DEVICE CATEGORY IMAGE

                picasso.cancelRequest(binding.fridgeIcon)

                // check alarms disabled
                if (equipment.isAlarmsDisabled) {
                    // The Picasso request is cancelled just before this, so a load still pending
                    // from the holder's previous item cannot overwrite the snooze icon. The return
                    // skips the category image entirely.
                    binding.fridgeIcon.setImageResource(R.drawable.snooze_24)
                    return
                }

                if (!equipment.isVehicle) {
                    // The fridge icon is set first so it stays in place when no module type
                    // matches or its image address is empty.
                    binding.fridgeIcon.setImageResource(R.drawable.ic_fridge)
                    val moduleType = moduleTypes.find {
                        it.typeId == equipment.moduleTypeId
                    } ?: return

                    if (moduleType.imageAddress.isEmpty()) return

                    // The URL is HOST_URL joined directly to imageAddress with no separator added;
                    // the fridge icon shows while the image loads.
                    val imageAddress = Utils.HOST_URL + moduleType.imageAddress
                    picasso
                        .load(imageAddress)
                        .placeholder(R.drawable.ic_fridge)
                        .into(binding.fridgeIcon)

                } else {
                    binding.fridgeIcon.setImageResource(R.drawable.transport_1)
                }

        }

    }

    /**
     * Header view that inflates the module header layout into itself and exposes a setter for its
     * module name text.
     */
    class EquipmentModuleSectionHolder(context: Context) : ConstraintLayout(context) {
        private lateinit var moduleNameTextView: TextView

        init {
            inflate(context, R.layout.item_equipment_module_header, this)
            moduleNameTextView = findViewById(R.id.iemh_module_name)
        }

        fun setName(name: String) {
            moduleNameTextView.text = name
        }

    }

    /**
     * Header view combining a store name block, a store-type icon and a module name, all looked up
     * once after inflation.
     */
    class EquipmentSectionHolder(context: Context) : ConstraintLayout(context) {
        private lateinit var textViewStoreName: TextView
        private lateinit var storeNameLayout: ConstraintLayout
        private lateinit var storeTypeIcon: ImageView
        private lateinit var moduleNameTextView: TextView

        init {
            inflate(context, R.layout.item_equipment_header, this)
            textViewStoreName = findViewById(R.id.ieh_store_name)
            moduleNameTextView = findViewById(R.id.ieh_module_name)
            storeNameLayout = findViewById(R.id.store_name_layout)
            storeTypeIcon = findViewById(R.id.store_type_icon)
        }

        /**
         * Text is only replaced for a non-empty name; for null or "" the layout is hidden and
         * keeps whatever text it had.
         */
        fun setStoreName(name: String?) {
            name?.let {
                if (it.isNotEmpty()) {
                    textViewStoreName.text = it
                }
            }

            storeNameLayout.visibility = if(name.isNullOrEmpty()) GONE else VISIBLE
        }

        /**
         * Chooses the vehicle icon when isVehicle is true and the store map icon otherwise, and
         * prints which branch ran to standard output.
         */
        fun setStoreNameImage(isVehicle: Boolean) {
            storeTypeIcon.setImageDrawable(if (isVehicle) {
                System.out.println("setStoreNameImage called - isVehicle")
                ContextCompat.getDrawable(context, R.drawable.ic_vehicle_store_equipment_list)
            } else {
                System.out.println("setStoreNameImage called - Not Vehicle")
                ContextCompat.getDrawable(context, R.drawable.ic_menu_store_map)
            })
        }

        fun setModuleName(name: String) {
            moduleNameTextView.text = name
        }

    }

    /**
     * Header view that only shows a store name.
     */
    class EquipmentStoreSectionHolder(context: Context) : ConstraintLayout(context) {
        private lateinit var textViewStoreName: TextView


        init {
            inflate(context, R.layout.item_equipment_store_header, this)
            textViewStoreName = findViewById(R.id.iesh_store_name)
        }

        fun setName(name: String) {
            textViewStoreName.text = name
        }

    }

    // Create ViewHolder based on LayoutInflater
    private var picasso: Picasso? = null

    /**
     * The first call builds Picasso and stores it in the field, and later calls reuse it, so every
     * holder shares one OkHttpClient and cache.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EquipmentHolder {
        val picasso = this.picasso ?: run {
            // Adds the current user's token cookie to image requests
            val client = OkHttpClient.Builder()
                .addInterceptor(object: Interceptor {
                    // The token is read when each request runs, not when the client is built, so a
                    // later change to the current user's token applies to subsequent image loads.
                    override fun intercept(chain: Interceptor.Chain): Response {
                        val originalRequest = chain.request()
                        val modifiedRequest = originalRequest.newBuilder()
                            .addHeader("Cookie", "token=${AuthManager.getInstance().currentUser.token}")
                            .build()

                        return chain.proceed(modifiedRequest)
                    }
                }).build()

            // All view holders share one OkHttpClient and Picasso instance, built with the first holder.
            Picasso.Builder(parent.context)
                .downloader(OkHttp3Downloader(client))
                .build().also { this.picasso = it }
        }

        // attachToRoot is false because RecyclerView attaches item views itself.
        val binding = ItemEquipmentBinding.inflate(
            LayoutInflater.from(parent.context), parent, false)

        return EquipmentHolder(binding, parent.context, picasso)
    }

    // Populate ViewHolder
    override fun onBindViewHolder(holder: EquipmentHolder, position: Int) {
        // Passes the full moduleTypes list so bindEquipment can search it by moduleTypeId.
        holder.bindEquipment(equipment[position], moduleTypes)
    }

    override fun getItemCount() = equipment.size

    /**
     * Returns the nickname when the row at position is a header row, and "" for equipment rows or
     * an empty list. The !! requires header rows to carry a non-null nickname.
     */
    fun getHeaderForCurrentPosition(position: Int): String {
        var headerName = ""

        if (equipment.size > 0) {
            if (equipment[position].thingId == null) {
                headerName = equipment[position].nickname!!
            }
        }

        return headerName
    }

}
