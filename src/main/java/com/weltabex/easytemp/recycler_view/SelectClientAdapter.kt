/*
 * Shows a searchable list of clients, highlighting the one whose id equals the signed-in user's
 * clientId and loading each client's icon from the host. One Picasso instance is built lazily when
 * the first row is created, and every row holder shares it. Its OkHttp client adds the user's
 * token as a cookie only to requests on the host. setFilter stores a case-insensitive substring
 * filter and rebinds all rows. Item count and item lookup both rebuild the filtered list from the
 * constructor's list on each call.
 */
package com.weltabex.easytemp.recycler_view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.weltabex.easytemp.R
import com.weltabex.easytemp.databinding.SelectClientItemBinding
import com.squareup.picasso.OkHttp3Downloader
import com.squareup.picasso.Picasso
import com.zaldaro.syossdk.AuthManager
import com.zaldaro.syossdk.Client
import com.zaldaro.syossdk.Utils
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import java.util.Locale

class SelectClientAdapter (private val clients : ArrayList<Client>, private val context: Context, private val clickListener: RecyclerViewClickListener) :
    RecyclerView.Adapter<SelectClientAdapter.ItemViewHolder>()
{
    /**
     * Null or empty means every client is shown; it changes only through setFilter.
     */
    private var filter: String? = null

    class ItemViewHolder(private val binding: SelectClientItemBinding, private val picasso: Picasso) :
        RecyclerView.ViewHolder(binding.root) {
        /**
         * A null item skips the block entirely, so a recycled row keeps whatever it showed before.
         */
        fun bind(item: Client?) {
            binding.apply {
                item?.let {
                    // The current user is read at bind time, so the highlight moves only when rows
                    // are rebound.
                    selectedBackground.visibility = if(it.id ==  AuthManager.getInstance().currentUser.clientId)
                        View.VISIBLE else View.GONE
                    clientName.text = it.name
                    // When iconAddress is a path, the joined URL has the host's scheme, host and
                    // port, so isHostUrl accepts it and the request carries the token cookie.
                    picasso.load(Utils.HOST_URL + it.iconAddress)
                        .placeholder(R.drawable.store_no_image)
                        .fit()
                        .centerInside()
                        .into(clientImage)
                }
            }
        }
    }

    /**
     * Built once, on the first onCreateViewHolder call, then reused by every holder this adapter
     * creates.
     */
    private val picasso: Picasso by lazy {
        // Image requests to the host carry the current user's token as a cookie
        val client = OkHttpClient.Builder().addInterceptor { chain ->
            val request = chain.request()
            // The token is read per request, so a change of current user applies to later image
            // loads without rebuilding the client.
            chain.proceed(
                if (isHostUrl(request.url))
                    request.newBuilder()
                        .addHeader("Cookie", "token=${AuthManager.getInstance().currentUser.token}")
                        .build()
                else
                    request
            )
        }.build()
        Picasso.Builder(context).downloader(OkHttp3Downloader(client)).build()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val binding = SelectClientItemBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return ItemViewHolder(binding, picasso)
    }

    private fun isHostUrl(url: HttpUrl): Boolean {
        // If HOST_URL does not parse, no request gets the cookie.
        val host = Utils.HOST_URL.toHttpUrlOrNull() ?: return false
        return url.scheme == host.scheme && url.host == host.host && url.port == host.port
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        // The click reports the position this row had when it was bound.
        holder.itemView.setOnClickListener {
            clickListener.recyclerViewItemClicked(holder.itemView, position)
        }
        holder.bind(getItem(position))
    }

    override fun getItemCount(): Int {
        return filteredClients().size
    }

    fun setFilter(filter: String) {
        this.filter = filter
        notifyDataSetChanged()
    }

    private fun filteredClients(): ArrayList<Client> {
        val filter = this.filter
        if (filter.isNullOrEmpty()) {
            return clients
        }
        // Both sides are lowercased with Locale.ROOT, so filter "Ab" keeps a client named "Cab
        // Shop".
        return ArrayList(clients.filter { it.name.lowercase(Locale.ROOT)
            .contains(filter.lowercase(Locale.ROOT))
        })
    }

    /**
     * Positions outside the filtered list yield null rather than throwing.
     */
    fun getItem(position: Int): Client? {
        val list = filteredClients()
        return if (position in list.indices) {
            list[position]
        } else {
            null
        }
    }
}
