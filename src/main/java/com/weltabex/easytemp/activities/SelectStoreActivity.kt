/*
 * Lets the user pick a store from StoreDataManager.stores and scrolls to the current store. Text
 * typed in the filter field is passed to the adapter. Tapping a row returns the store's id and
 * name as RESULT_OK extras. Back and the close button both finish with RESULT_CANCELED and a
 * slide-down animation.
 */
package com.weltabex.easytemp.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.weltabex.easytemp.R
import com.weltabex.easytemp.databinding.ActivitySelectStoreBinding
import com.weltabex.easytemp.recycler_view.RecyclerViewClickListener
import com.weltabex.easytemp.recycler_view.SelectStoreAdapter
import com.weltabex.easytemp.utils.StoreDataManager
import com.weltabex.easytemp.utils.setSafeOnClickListener

class SelectStoreActivity : AppCompatActivity(), RecyclerViewClickListener {

    private lateinit var binding: ActivitySelectStoreBinding
    private lateinit var adapter: SelectStoreAdapter

    /**
     * Shared by the system back button and the close button.
     */
    private val backPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            overridePendingTransition(R.anim.activity_down_enter, R.anim.activity_down_close)
            setResult(Activity.RESULT_CANCELED)
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySelectStoreBinding.inflate(layoutInflater)
        setContentView(binding.root)

        onBackPressedDispatcher.addCallback(this, backPressedCallback)

        val manager = LinearLayoutManager(this)
        binding.storesRecycler.layoutManager = manager

        val stores = StoreDataManager.stores
        // When stores is null, no adapter is created and the list stays empty. The filter
        // guards against this case with isInitialized.
        if (stores != null) {
            adapter = SelectStoreAdapter(stores, this, this)
            binding.storesRecycler.adapter = adapter

            val storeIds = stores.map { it.storeId }
            // Scrolls so that the current store's row sits 20 pixels below the top of the list.
            manager.scrollToPositionWithOffset(
                storeIds.indexOf(StoreDataManager.currentStoreId),
                20
            )
        }

        // Reuses the back callback, so closing and going back cancel in the same way.
        binding.selectStoreAppBar.closeActivity.setSafeOnClickListener {
            backPressedCallback.handleOnBackPressed()
        }

        filterStores()

    }

    override fun recyclerViewItemClicked(v: View, position: Int) {
        // The position comes from the adapter, so it indexes the filtered list, not the full store
        // list. Looking it up in stores would pick the wrong store once a filter is applied.
        val store = StoreDataManager.filteredStores?.get(position)!!
        // The caller reads these extras with the keys in SelectStoreActivityKt. setResult runs
        // before finish because a result set after finishing is not delivered.
        Intent().apply {
            putExtra(RESULT_STORE_ID, store.storeId)
            putExtra(RESULT_STORE_NAME, store.name)
        }.also {
            setResult(Activity.RESULT_OK, it)
            finish()
        }
    }

    /**
     * Installed once from onCreate. Each change passes the whole current text to setFilter.
     */
    private fun filterStores() {
        binding.storeFilter.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(string: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(string: CharSequence?, start: Int, before: Int, count: Int) {
                // The adapter exists only when the store list was non-null in onCreate.
                if (::adapter.isInitialized) {
                    adapter.setFilter(string.toString())
                }
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })
    }

}
