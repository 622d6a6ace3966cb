package com.weltabex.easytemp.activities.details

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.util.Log
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.gms.maps.OnMapReadyCallback
import com.weltabex.easytemp.R
import com.weltabex.easytemp.activities.ChIntConnectionActivity
import com.weltabex.easytemp.activities.ScanActivity
import com.weltabex.easytemp.databinding.ActivityDetailsBinding
import com.weltabex.easytemp.databinding.DialogTicketFixedLayoutBinding
import com.weltabex.easytemp.utils.TicketResolveManager
import com.weltabex.easytemp.utils.setSafeOnClickListener
import com.zaldaro.syossdk.AlarmDisableManager
import com.zaldaro.syossdk.AlarmDisableManagerDelegate
import com.zaldaro.syossdk.AlarmManager
import com.zaldaro.syossdk.AlarmManagerDelegate
import com.zaldaro.syossdk.AuthManager
import com.zaldaro.syossdk.DeviceManager
import com.zaldaro.syossdk.DeviceManagerDelegate
import com.zaldaro.syossdk.MainDataManager
import com.zaldaro.syossdk.MainDataManagerDelegate
import com.zaldaro.syossdk.objects.ThingData

class DetailsActivity : ChIntConnectionActivity(), DeviceManagerDelegate, AlarmManagerDelegate,
    MainDataManagerDelegate, OnMapReadyCallback, AlarmDisableManagerDelegate {

    companion object {

        private const val CAMERA_PERMISSION_REQUEST_CODE = 9001
    }

    private lateinit var viewModel: DetailsViewModel
    lateinit var binding: ActivityDetailsBinding
    private var pushStoreId: Int = 0
    private var thingId: Int = 0
    private var alarmTypeString: String? = null

    private var isBlockedScrollView = true
    private var isInitializing = false



    /**
     * Without camera permission this only asks for it; the scan screen does not open on this tap,
     * and the answer comes back under CAMERA_PERMISSION_REQUEST_CODE.
     */
    private fun qrCodeButtonClick() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA), CAMERA_PERMISSION_REQUEST_CODE)
        } else {
            val intent = Intent(this, ScanActivity::class.java)
            startActivity(intent)
        }
    }

    override fun onStart() {
        super.onStart()
        // Registered in onStart and removed in onStop, so the shared managers hold this activity
        // and deliver updates only while it is visible.
        DeviceManager.getInstance().addCallback(this)
        AlarmManager.getInstance().addCallback(this)
        MainDataManager.getInstance().addCallback(this)
        mapViewModel.addCallbacks()
        AlarmDisableManager.getInstance().addCallback(this)
    }

    override fun onStop() {
        super.onStop()
        DeviceManager.getInstance().removeCallback(this)
        AlarmManager.getInstance().removeCallback(this)
        MainDataManager.getInstance().removeCallback(this)
        mapViewModel.removeCallbacks()
        AlarmDisableManager.getInstance().removeCallback(this)
    }

    private fun showTicketResolvedDialog() {
        val dialogBinding = DialogTicketFixedLayoutBinding.inflate(layoutInflater)

        val dialog = AlertDialog.Builder(this)
            .setView(dialogBinding.root)
            .create()

        dialogBinding.closeFixedDialog.setSafeOnClickListener {
            dialog.dismiss()
        }

        dialog.show()
    }

    override fun onResume() {
        super.onResume()
        // Makes group 0 of the bottom menu uncheckable, so no tab shows as selected on this
        // screen.
        binding.bottomNavView?.menu?.setGroupCheckable(0, false, true)

        // Restores the scroll offset kept in the view model; a null offset leaves the view where
        // it is.
        viewModel.getScrollY()?.let {
            binding.scrollView?.scrollTo(0, it)
        }

        // The dialog needs both a selected reason and a details intent; this method clears
        // neither.
        if (TicketResolveManager.selectedReason != null &&
            TicketResolveManager.detailsIntent != null) {
            showTicketResolvedDialog()
        }
    }

    private fun scrollToPosition() {
        viewModel.getScrollY()?.let {
            binding.scrollView?.scrollTo(0, it)
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        // Up navigation takes the same path as the back press before the default handling.
        backPressedCallback.handleOnBackPressed()
        return super.onSupportNavigateUp()
    }

    private fun setupActivityData() {
        setupBottomHint(alarmTypeString)

        // Если это ticket_mention, всегда грузим данные сенсора
        val pushType = intent.getStringExtra("com.weltabex.syoseasy.PUSH_TYPE")
        val isTicketMention = pushType == "ticket_mention"

        // Ticket mentions return early, so the alarm and door lists get no layout manager on this
        // path.
        if (isTicketMention && thingId != 0) {
            Log.d("DetailsActivity", "setupActivityData: Loading sensor data for ticket_mention, thingId = $thingId")
            DeviceManager.getInstance().getThingData(thingId)
            binding.favoriteStatusLoading?.visibility = View.VISIBLE
            DeviceManager.getInstance().getFavoriteStatus(thingId)
            return
        }

        // A nonzero thingId wins over pushStoreId == -1 and over any ThingData passed in the
        // intent.
        if (thingId != 0) {
            DeviceManager.getInstance().getThingData(thingId)
            binding.favoriteStatusLoading?.visibility = View.VISIBLE
            DeviceManager.getInstance().getFavoriteStatus(thingId)
        } else if (pushStoreId == -1) {
            getAlarm()
            return
        } else {
            val dataThing = intent.getSerializableExtra("com.weltabex.easytemp.THING_DATA") as? ThingData
            // With no serialized ThingData, the thing is looked up by namespace and instance ids.
            if (dataThing == null) {
                val namespace = intent.getStringExtra("com.weltabex.easytemp.THING_NAMESPACE_ID")
                val instance = intent.getStringExtra("com.weltabex.easytemp.THING_INSTANCE_ID")
                DeviceManager.getInstance().getThingData(namespace, instance)

            } else {
                setupDeviceView(dataThing)
            }
        }
        binding.alarmsList?.layoutManager = LinearLayoutManager(this)
        binding.doorsRecyclerView?.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
    }

    private fun emptyDeviceView(){
        binding.currentTemperature?.setText(R.string.no_data_string)
        binding.detailLoadingLayout?.visibility = View.GONE
        // Unblocks scrolling and ends initializing even though no data was shown.
        isBlockedScrollView = false
        isInitializing = false
    }

    private fun updateStore(storeId: Int) {
        val currentUser = AuthManager.getInstance().currentUser
        val userId = currentUser?.id ?: 0L

        val userEmail =
            if (currentUser!!.name!!.isEmpty()) currentUser.login
            else currentUser.name
        val storeKey = getString(R.string.preference_store_key, userId, userEmail)
        val sharedPref = this.getSharedPreferences(
            getString(R.string.preference_file_key), Context.MODE_PRIVATE)

        val pushStoreId = sharedPref.getInt(storeKey, 0)
        // Writes only when a nonzero id is already saved and differs; 0 means none is saved, so
        // nothing is written.
        if (pushStoreId != 0 && pushStoreId != storeId) {
            with (sharedPref.edit()) {
                putInt(storeKey, storeId)
                commit()
            }
        }
    }

}
