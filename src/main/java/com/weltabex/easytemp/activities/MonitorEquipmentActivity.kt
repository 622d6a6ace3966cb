/*
 * Shows one row per piece of equipment across every store that StoreDataManager holds. onCreate
 * attaches an empty EquipmentListAdapter to the RecyclerView, then asks SyosAPI for equipment
 * health data for all those store ids. The success callback flattens each store's things into
 * ListItem rows that carry the store name, appends them to the adapter's list and refreshes the
 * view. The adapter and its ItemViewHolder only read that list and copy three fields into each
 * row's text views.
 */
package com.weltabex.easytemp.activities

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.weltabex.easytemp.databinding.ActivityMonitorEquipmentBinding
import com.weltabex.easytemp.databinding.MonitorEquipmentItemBinding
import com.weltabex.easytemp.utils.StoreDataManager
import com.zaldaro.syossdk.AuthManager
import com.zaldaro.syossdk.SyosAPI
import com.zaldaro.syossdk.objects.StoreEquipmentData
import com.zaldaro.syossdk.restapi.ApiMethod
import com.zaldaro.syossdk.restapi.PartialAsyncResult

/**
 * Lists the equipment of all the stores that the home screen loaded: id, nickname and store of
 * each.
 */
class MonitorEquipmentActivity : AppCompatActivity() {

    private lateinit var binding: ActivityMonitorEquipmentBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityMonitorEquipmentBinding.inflate(layoutInflater)
        setContentView(binding.root)

        val manager = LinearLayoutManager(this)
        binding.equipmentRecyclerView.layoutManager = manager

        val adapter = EquipmentListAdapter()
        binding.equipmentRecyclerView.adapter = adapter
        // A null store list becomes an empty id array, and the request is still sent with no ids.
        val storeIds = StoreDataManager.stores.orEmpty().map { it.storeId }.toIntArray()
        // The third argument is whatever checkIsVehicleClientType reports for the current
        // AuthManager instance, and the second is passed as null.
        SyosAPI.getEquipmentsHealthData(storeIds, null, AuthManager.getInstance().checkIsVehicleClientType())
            .execute(object : PartialAsyncResult<Array<StoreEquipmentData>>() {
                override fun success(result: Array<StoreEquipmentData>?, method: ApiMethod<Array<StoreEquipmentData>>?) {
                    // A null result adds nothing, a store without things adds no rows, and a null
                    // nickname is shown as an empty string. For example, two stores with 3 and 2
                    // things give 5 rows, each tagged with its own store's name.
                    result?.forEach { store ->
                        store.things.orEmpty().forEach {
                            adapter.equipments.add(ListItem(it.thingId, it.nickname ?: "", store.storeName))
                        }
                    }
                    // Rows are added straight to the backing list with no per-item notifications,
                    // so the whole list has to be refreshed. This happens only in the success
                    // override.
                    adapter.notifyDataSetChanged()
                }
            })
    }

    class EquipmentListAdapter : RecyclerView.Adapter<EquipmentListAdapter.ItemViewHolder>() {

        /**
         * Mutable and public so that the activity's callback can append to it, and getItemCount
         * reads its size.
         */
        val equipments = arrayListOf<ListItem>()

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
            val binding = MonitorEquipmentItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            return ItemViewHolder(binding)
        }

        override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
            holder.bind(getItem(position))
        }

        override fun getItemCount(): Int = equipments.size

        private fun getItem(position: Int) = equipments[position]

        class ItemViewHolder(private val binding: MonitorEquipmentItemBinding) : RecyclerView.ViewHolder(binding.root) {

            fun bind(item: ListItem) {
                binding.nicknameText.setText(item.nickname)
                // The Int id is turned into a String so that setText shows the number rather than
                // treating it as a resource id.
                binding.idText.setText(item.id.toString())
                binding.storeText.setText(item.storeName)
            }
        }

    }

    class ListItem(val id: Int, val nickname: String, val storeName: String)
}
