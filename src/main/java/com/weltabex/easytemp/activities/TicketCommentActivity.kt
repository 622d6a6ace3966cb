/*
 * Collects a comment for resolving an alarm ticket and sends it together with the reason chosen
 * earlier. It works on shared TicketResolveManager state: selectedReason titles the page and
 * receives the comment, alarm supplies the ticket and its previous status, and detailsIntent is
 * reopened after a successful send. The send button stays disabled until some text is entered.
 */
package com.weltabex.easytemp.activities

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import com.weltabex.easytemp.databinding.ActivityTicketCommentBinding
import com.weltabex.easytemp.utils.TicketResolveManager
import com.weltabex.easytemp.utils.setSafeOnClickListener
import com.zaldaro.syossdk.SyosAPI
import com.zaldaro.syossdk.restapi.ApiMethod
import com.zaldaro.syossdk.restapi.PartialAsyncResult

class TicketCommentActivity : AppCompatActivity() {

    private lateinit var binding: ActivityTicketCommentBinding
    private val backPressedCallback = object:  OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityTicketCommentBinding.inflate(layoutInflater)
        setContentView(binding.root)

        onBackPressedDispatcher.addCallback(this,backPressedCallback)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        binding.commentPageTitle.text = TicketResolveManager.selectedReason?.name

        binding.commentBackButton.setSafeOnClickListener {
            backPressedCallback.handleOnBackPressed()
        }
        // Disabled and half transparent until the comment is non-empty; afterTextChanged keeps
        // both in step with the text.
        binding.sendResolveTicketButton.isEnabled = false
        binding.sendResolveTicketButton.alpha = 0.5f
        binding.sendResolveTicketButton.setSafeOnClickListener {
            sendResolveTicket()
        }

        binding.commentEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                binding.sendResolveTicketButton.isEnabled = !s.isNullOrEmpty()
                binding.sendResolveTicketButton.alpha = if (!s.isNullOrEmpty()) 1f else 0.5f
            }

        })


    }


    /**
     * Needs selectedReason and alarm to be set before this screen opens. The comment is stored on
     * the reason first, because the request reads observations from there.
     */
    private fun sendResolveTicket() {
        TicketResolveManager.selectedReason?.observations = binding.commentEditText.text.toString()
        val previousFeedbackType = TicketResolveManager.alarm?.ticketStatusCustomAttributes?.feedbackType

        val previousLocalServiceOrderSt = TicketResolveManager.alarm?.localServiceOrder

        // A ticket waiting for service whose local service order has status id 10 takes the
        // reason's local service order status. Any other ticket takes the reason's plain new
        // status.
        val newTicketStatus = if(previousFeedbackType == "waiting_for_service" && previousLocalServiceOrderSt?.statusId == 10){
            TicketResolveManager.selectedReason!!.newLocalServiceOrderStatus

        }else{
            TicketResolveManager.selectedReason!!.newStatus

        }

        SyosAPI.setAlarmStatus(TicketResolveManager.alarm!!.ticketId, newTicketStatus, TicketResolveManager.selectedReason!!.name,
            TicketResolveManager.selectedReason!!.observations!!, TicketResolveManager.selectedReason!!.type).execute(object : PartialAsyncResult<Boolean>() {
            override fun success(result: Boolean, method: ApiMethod<Boolean>?) {
                val intent: Intent? = TicketResolveManager.detailsIntent
                // Navigates only on a true result with a stored details intent. Clear-top returns
                // to that screen without the drawer, showing the same thing and alarm. A false
                // result does nothing here.
                if (result && intent != null) {
                    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                    intent.putExtra("com.weltabex.easytemp.USE_DRAWER", false)
                    intent.putExtra("com.weltabex.easytemp.THING_ID", TicketResolveManager.alarm!!.thingId)
                    intent.putExtra(
                        "com.weltabex.easytemp.ALARM_ID",
                        TicketResolveManager.alarm!!.alarmId
                    )
                    startActivity(intent)
                }
            }

            // Logs and shows the error message, or a fixed text when there is none, then leaves
            // the rest to the base class.
            override fun error(ex: Exception?, method: ApiMethod<Boolean>?): Boolean {
                Log.d("TicketCommentActivity", ex?.localizedMessage?:"unknown error")
                Toast.makeText(this@TicketCommentActivity, ex?.localizedMessage?:"Unknown server error!", Toast.LENGTH_SHORT).show()
                return super.error(ex, method)
            }
        })
    }
}
