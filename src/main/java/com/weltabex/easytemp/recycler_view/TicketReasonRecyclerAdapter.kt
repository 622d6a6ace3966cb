/*
 * Shows ticket reasons as a single-choice list of radio buttons with alternating row shading. The
 * adapter holds the selected reason, seeded from currentReason, and each bind checks the radio
 * button whose id matches it. A tap stores the new selection and rebinds every row so only one
 * stays checked. It then reports the reason through onItemClick.
 */
package com.weltabex.easytemp.recycler_view

import android.graphics.Color
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.weltabex.easytemp.databinding.ItemTicketReasonBinding
import com.weltabex.easytemp.utils.setSafeOnClickListener
import com.zaldaro.syossdk.objects.TicketReason

class TicketReasonRecyclerAdapter(
    private var ticketReasons: List<TicketReason>,
    currentReason: TicketReason?,
    private val onItemClick: (reason: TicketReason) -> Unit
) :
    RecyclerView.Adapter<TicketReasonRecyclerAdapter.TicketReasonHolder>() {

    /**
     * Selection is compared by id, so a different instance with the same id still shows as
     * checked.
     */
    private var selectedReason: TicketReason? = currentReason


    /**
     * Declared inner so bind can read and change selectedReason and call notifyDataSetChanged on
     * the adapter.
     */
    inner class TicketReasonHolder(
        private val binding: ItemTicketReasonBinding,
        private val onItemClick: (reason: TicketReason) -> Unit
    ) :
        RecyclerView.ViewHolder(binding.root) {
        fun bind(ticketReason: TicketReason, isOdd: Boolean) {
            binding.apply {
                // Both cases are set because holders are recycled: odd rows are tinted and even
                // rows are made transparent.
                itemView.setBackgroundColor(if (isOdd) Color.parseColor("#0A747474") else Color.TRANSPARENT)
                radioButton.text = ticketReason.name
                radioButton.isChecked = selectedReason?.id == ticketReason.id
                radioButton.setSafeOnClickListener {
                    selectedReason = ticketReason
                    // Rebinds all rows so the previously checked button is cleared. The callback
                    // runs after this.
                    notifyDataSetChanged()
                    onItemClick.invoke(ticketReason)
                }
            }
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TicketReasonHolder {
        return TicketReasonHolder(
            ItemTicketReasonBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            ),
            onItemClick
        )
    }

    override fun getItemCount(): Int {
        return ticketReasons.size
    }

    override fun onBindViewHolder(holder: TicketReasonHolder, position: Int) {
        // Positions 1, 3, 5 and so on are odd, so those rows are shaded.
        holder.bind(ticketReasons[position], position % 2 != 0)
    }
}
