/*
 * Shows a searchable list of stores with name, company and company icon, marking the store whose
 * storeId equals StoreDataManager.currentStoreId. One Picasso instance is built on the first
 * onCreateViewHolder call, kept in a field and handed to every later holder. Its OkHttp client
 * adds StoreDataManager.userToken as a cookie to requests whose scheme, host and port match
 * Utils.HOST_URL. setFilter stores a case-insensitive substring filter and rebinds all rows. Each
 * time the filtered list is computed, for the item count or an item lookup, it is also written to
 * StoreDataManager.filteredStores, so readers of that field see the list this adapter last
 * produced.
 */
package com.weltabex.easytemp.recycler_view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.weltabex.easytemp.R
import com.weltabex.easytemp.databinding.SelectStoreItemBinding
import com.weltabex.easytemp.utils.StoreDataManager
import com.squareup.picasso.OkHttp3Downloader
import com.squareup.picasso.Picasso
import com.zaldaro.syossdk.Utils
import com.zaldaro.syossdk.objects.StoreData
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import java.util.Locale

class SelectStoreAdapter (private val stores : ArrayList<StoreData>, private val context: Context, private val clickListener: RecyclerViewClickListener) :
    RecyclerView.Adapter<SelectStoreAdapter.ItemViewHolder>()
{
    private var filter: String? = null
    /**
     * Null until the first row is created; after that it holds the shared instance.
     */
    private var picasso: Picasso? = null

    class ItemViewHolder(private val binding: SelectStoreItemBinding, private val picasso:Picasso) :
        RecyclerView.ViewHolder(binding.root) {
        fun bind(item: StoreData?) {
            binding.apply {
                // A null item leaves the recycled row's views unchanged.
                item?.let {
                    // currentStoreId is read at bind time, so the mark follows it only after a
                    // rebind.
                    selectedBackground.visibility = if(it.storeId ==  StoreDataManager.currentStoreId)
                        View.VISIBLE else View.GONE
                    storeName.text = it.name
                    storeCompany.text = it.companyName
                    // With a null or empty companyIcon, the URL is built from the company id, for
                    // example HOST_URL plus "/companyiconraw/7" for id 7, and it gets the cookie.
                    // A non-empty companyIcon is loaded as given and gets the cookie only if it
                    // points at the host.
                    picasso.load(
                        if(it.companyIcon.isNullOrEmpty())
                            Utils.HOST_URL+"/companyiconraw/"+it.companyId.toString()
                        else
                            it.companyIcon
                    ).placeholder(R.drawable.store_no_image).into(storeImage)
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        // The run block executes only while the field is null, and it stores what it builds, so
        // every holder shares one downloader.
        val picasso = this.picasso ?: run {
        // Image requests to the host carry the user's token as a cookie
        val client = OkHttpClient.Builder().addInterceptor { chain ->
            val request = chain.request()
            chain.proceed(
                if (isHostUrl(request.url))
                    request.newBuilder()
                        .addHeader("Cookie", "token=${ StoreDataManager.userToken}")
                        .build()
                else
                    request
            )
        }.build()
        Picasso.Builder(context).downloader(OkHttp3Downloader(client))
            .build().also { this.picasso = it }
        }
        return ItemViewHolder(
            SelectStoreItemBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            ),
            picasso
        )
    }

    private fun isHostUrl(url: HttpUrl): Boolean {
        val host = Utils.HOST_URL.toHttpUrlOrNull() ?: return false
        return url.scheme == host.scheme && url.host == host.host && url.port == host.port
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        // The click reports the position this row had when it was bound.
        holder.itemView.setOnClickListener{
            clickListener.recyclerViewItemClicked(holder.itemView, position)
        }
        holder.bind(getItem(position))
    }

    override fun getItemCount(): Int {
        return filteredStores().size
    }

    fun setFilter(filter: String) {
        this.filter = filter
        notifyDataSetChanged()
    }

    private fun filteredStores(): ArrayList<StoreData> {
        val filter = this.filter
        // An empty filter publishes the constructor's own list, not a copy.
        if (filter.isNullOrEmpty()) {
            StoreDataManager.filteredStores = stores
            return stores
        }
        // Both sides are lowercased with Locale.ROOT, so filter "North" keeps a store named
        // "Northgate".
        val list = ArrayList(stores.filter { it.name.lowercase(Locale.ROOT)
            .contains(filter.lowercase(Locale.ROOT))
        })
        StoreDataManager.filteredStores = list
        return list
    }

    /**
     * Returns null when the position falls outside the freshly filtered list.
     */
    private fun getItem(position: Int): StoreData? {
        val list = filteredStores()
        return if (position in list.indices) {
            list[position]
        } else {
            null
        }
    }
}
