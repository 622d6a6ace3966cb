/*
 * Lists API environments as radio-button rows and tracks which one is selected.
 * selectedEnvironment starts as the current environment passed in, and it changes when a row is
 * tapped or when updateEnvironments runs. Every bind compares names against it to set the radio
 * state. Tapping a row redraws all rows so the old check clears, then reports the chosen
 * environment through onItemClick.
 */
package com.weltabex.easytemp.recycler_view

import android.annotation.SuppressLint
import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.weltabex.easytemp.R
import com.weltabex.easytemp.databinding.ListItemEnvironmentBinding
import com.weltabex.easytemp.utils.setSafeOnClickListener
import com.zaldaro.syossdk.SyosAPI.SyosApiEndPoint
import com.zaldaro.syossdk.restapi.ApiEndPoint.EndPointType

class EnvironmentsRecyclerAdapter(
    private var environments: List<SyosApiEndPoint>, // Initial list of environments
    currentEnvironment: SyosApiEndPoint,
    private val onItemClick: (SyosApiEndPoint) -> Unit
) : RecyclerView.Adapter<EnvironmentsRecyclerAdapter.EnvironmentHolder>() {

    /**
     * Compared by name, so an endpoint from a new list with the same name still shows as checked.
     */
    private var selectedEnvironment: SyosApiEndPoint = currentEnvironment

    /**
     * Declared inner so the click handler can write selectedEnvironment and call
     * notifyDataSetChanged on the adapter.
     */
    inner class EnvironmentHolder(
        private val context: Context,
        private val binding: ListItemEnvironmentBinding,
        private val onItemClick: (SyosApiEndPoint) -> Unit
    ) : RecyclerView.ViewHolder(binding.root) {


        @SuppressLint("NotifyDataSetChanged")
        fun bind(environment: SyosApiEndPoint) {

            Log.d("EnvironmentsAdapter", "here -->")
            binding.apply {

                // Maps the endpoint type to a label; any other name falls back to no_data_string.
                environmentTitle.text = context.getString(
                    when (environment.name) {
                        EndPointType.PROD -> R.string.production_text
                        EndPointType.DEV -> R.string.test_text
                        EndPointType.STAGE -> R.string.demo_text
                        EndPointType.CUSTOM -> R.string.custom_text
                        else -> R.string.no_data_string
                    }
                )

                // Shows the endpoint only when rawHost has content, otherwise a placeholder.
                environmentDescription.text = if (!environment.rawHost.isNullOrEmpty())
                    environment.endpoint else "---"

                environmentRadioButton.isChecked = environment.name == selectedEnvironment.name

                // The listener is set again on every bind, so a recycled row always reports the
                // environment it currently shows.
                itemView.setSafeOnClickListener {
                    selectedEnvironment = environment
                    // A full redraw is needed because the previously checked row may be anywhere
                    // in the list.
                    notifyDataSetChanged()
                    onItemClick(environment)
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EnvironmentHolder {
        val binding = ListItemEnvironmentBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return EnvironmentHolder(parent.context, binding, onItemClick)
    }

    override fun getItemCount(): Int = environments.size

    override fun onBindViewHolder(holder: EnvironmentHolder, position: Int) {
        holder.bind(environments[position])
    }

    @SuppressLint("NotifyDataSetChanged")
    fun updateEnvironments(newEnvironments: List<SyosApiEndPoint>) {
        environments = newEnvironments
        // The last entry becomes selected; last() throws NoSuchElementException on an empty list,
        // so callers must pass at least one environment.
        selectedEnvironment = newEnvironments.last()
        notifyDataSetChanged()
    }

}
