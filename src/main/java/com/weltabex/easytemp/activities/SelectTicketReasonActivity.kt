/*
 * Shows the ticket reasons for the alarm held in TicketResolveManager and, when one is tapped,
 * records it there and opens TicketCommentActivity. onCreate attaches the adapter to ticketReasons
 * and then asks SyosAPI to update the token locale. Reasons are fetched only after that update
 * succeeds, either from the local service order reasons or from the ticket's own reasons. Both
 * system back and the app bar close button clear the shared selection and finish.
 */
package com.weltabex.easytemp.activities

import android.content.Intent
import android.os.Bundle
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import com.weltabex.easytemp.databinding.ActivitySelectTicketReasonBinding
import com.weltabex.easytemp.recycler_view.TicketReasonRecyclerAdapter
import com.weltabex.easytemp.utils.TicketResolveManager
import com.weltabex.easytemp.utils.setSafeOnClickListener
import com.zaldaro.syossdk.AuthManager
import com.zaldaro.syossdk.Permission
import com.zaldaro.syossdk.SyosAPI
import com.zaldaro.syossdk.objects.TicketReason
import com.zaldaro.syossdk.restapi.ApiMethod
import com.zaldaro.syossdk.restapi.PartialAsyncResult

class SelectTicketReasonActivity : AppCompatActivity() {

    private lateinit var binding: ActivitySelectTicketReasonBinding

    /**
     * Filled in place by the load callbacks, which then notify the adapter that was given this
     * list.
     */
    var ticketReasons: MutableList<TicketReason> = mutableListOf()
    private var selectedReason: TicketReason? = null

    lateinit var adapter: TicketReasonRecyclerAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivitySelectTicketReasonBinding.inflate(layoutInflater)
        setContentView(binding.root)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // The close button below calls this same callback directly, so both exits behave the same.
        onBackPressedDispatcher.addCallback(this, backPressedCallback)
        // The selection is still null at this point; taps go to onItemClick.
        adapter = TicketReasonRecyclerAdapter(ticketReasons, selectedReason) {
            onItemClick(it)
        }
        binding.ticketReasonsList.adapter = adapter

        updateTokenLocale()

        binding.selectTicketReasonAppBar.closeActivity.setSafeOnClickListener { backPressedCallback.handleOnBackPressed() }
    }

    private fun updateTokenLocale(){
        // TicketResolveManager.alarm must be set before this activity starts, or onCreate throws.
        val alarm = TicketResolveManager.alarm!!

        val newTokenLocale = "pt"

        // Both flags are computed once, before the request, and decide which reason list is
        // loaded.
        val isFeature: Boolean = AuthManager.getInstance().currentUser.getPermission(Permission.FeatureServiceOrderLocal)

        val isLocalFeedback = (alarm.ticketStatusCustomAttributes.feedbackType == "waiting_for_service" && alarm.localServiceOrder.statusId == 10)

        // Reasons are requested only inside success, so a failed locale update leaves the list
        // empty.
        SyosAPI.updateTokenLocale(newTokenLocale).execute( object : PartialAsyncResult<Void?>(){
            override fun success(result: Void?, method: ApiMethod<Void?>?){
                // Local service order reasons are used only when both flags are true; otherwise
                // the ticket's reasons are loaded by alarm.ticketId.
                if(isFeature && isLocalFeedback){
                    SyosAPI.getLocalServiceOrderReasons().execute(object : PartialAsyncResult<Array<TicketReason>>() {
                        override fun success(result: Array<TicketReason>, method: ApiMethod<Array<TicketReason>>?){
                            // Clearing first means a repeated load replaces the reasons instead of
                            // appending to them.
                            ticketReasons.clear()
                            ticketReasons.addAll(result)
                            adapter.notifyDataSetChanged()
                        }
                        override fun error(ex: Exception?, method: ApiMethod<Array<TicketReason>>?): Boolean {
                            return super.error(ex, method)
                        }
                    })
                }else{
                    // Re-reads the alarm when the callback runs rather than using the value
                    // captured earlier.
                    val alarm = TicketResolveManager.alarm!!

                    SyosAPI.getTicketReasons(alarm.ticketId, false).execute(object : PartialAsyncResult<Array<TicketReason>>() {
                        override fun success(reasons: Array<TicketReason>, method: ApiMethod<Array<TicketReason>>?){
                            ticketReasons.clear()
                            ticketReasons.addAll(reasons)
                            adapter.notifyDataSetChanged()
                        }
                        override fun error(ex: Exception?, method: ApiMethod<Array<TicketReason>>?): Boolean {
                            return super.error(ex, method)
                        }
                    })
                }
            }
            override fun error(ex: Exception?, method: ApiMethod<Void?>?): Boolean {
                return super.error(ex, method)
            }
        })
    }

    private fun onItemClick(reason: TicketReason) {
        selectedReason = reason
        // The selection is shared through TicketResolveManager; the back callback resets it to
        // null.
        TicketResolveManager.selectedReason = selectedReason

        val intent = Intent(this, TicketCommentActivity::class.java)
        // The extra is always set to false from this screen.
        intent.putExtra(EXTRA_SKIP_SGM, false)
        this.startActivity(intent)
    }

    private val backPressedCallback: OnBackPressedCallback =
        object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                TicketResolveManager.selectedReason = null
                this@SelectTicketReasonActivity.finish()
            }
        }
}
