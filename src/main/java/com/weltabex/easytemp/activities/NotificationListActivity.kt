/*
 * Displays the user's notifications as a list split into today, yesterday and earlier sections,
 * fed by the shared NotificationsManager singleton. The activity registers itself as that
 * manager's delegate in onCreate and removes itself in onDestroy. In between, fetch requests and
 * socket pushes come back through onGetUserNotifications, which hands the array to the nested
 * adapter. The adapter rebuilds its own ListItem list, inserting header rows whose notification is
 * null, and the view holder picks header or card layout from that null check. Tapping a card marks
 * it checked and opens either mention details or alarm info, while a filter dialog and a bottom
 * bar lead elsewhere.
 */
package com.weltabex.easytemp.activities

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.weltabex.easytemp.R
import com.weltabex.easytemp.activities.details.DetailsActivity
import com.weltabex.easytemp.databinding.ActivityNotificationListBinding
import com.weltabex.easytemp.databinding.DialogFilterNotificationsBinding
import com.weltabex.easytemp.databinding.NotificationItemBinding
import com.weltabex.easytemp.recycler_view.RecyclerViewClickListener
import com.weltabex.easytemp.utils.AppUtils
import com.zaldaro.syossdk.NotificationsManager
import com.zaldaro.syossdk.NotificationsManagerDelegate
import com.zaldaro.syossdk.objects.UserNotification
import org.json.JSONObject

/**
 * Serves as the adapter's click listener, the manager's delegate and the swipe refresh listener,
 * so all three kinds of event arrive as overrides on this one class.
 */
class NotificationListActivity : SocketActivity(), RecyclerViewClickListener, NotificationsManagerDelegate,
    SwipeRefreshLayout.OnRefreshListener {

    /**
     * One row of the list: a header when notification is null, with name as its text, or a
     * notification card with an empty name; type is filled with one of the adapter's constants,
     * but rendering goes only by whether notification is null.
     */
    class ListItem(val type: Int, val name: String, val notification: UserNotification?)

    private lateinit var binding: ActivityNotificationListBinding
    private lateinit var adapter: NotificationListAdapter

    /**
     * Enabled from the start, so back always just finishes this screen; onSupportNavigateUp routes
     * the toolbar up arrow through the same callback.
     */
    private val backPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            finish()
        }
    }

    /**
     * Local state of the two filter switches in showFilterDialog; both start true each time the
     * activity is created, and any switch change sends both current values to the manager
     * together.
     */
    private var filterSettings = mutableMapOf("alarms" to true, "mentions" to true)

    /**
     * While true, onGetUserNotifications ignores incoming results and leaves the list as it is.
     */
    private var addingNotification = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityNotificationListBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setSupportActionBar(binding!!.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = getString(R.string.notifications_text)

        onBackPressedDispatcher.addCallback(this, backPressedCallback)

        binding.notificationRecycler.layoutManager = LinearLayoutManager(this)
        adapter = NotificationListAdapter(this, this)
        binding.notificationRecycler.adapter = adapter

        // The loading overlay stays up until onGetUserNotifications receives a non-null array or
        // onDataError hides it.
        binding.notificationsListLoadingLayout.visibility = View.VISIBLE

        // The delegate is registered before the fetch is requested so the result has somewhere to
        // arrive, and the filter is reset first so the fetch uses the manager's reset filter
        // rather than an earlier choice.
        NotificationsManager.getInstance().addCallback(this)
        NotificationsManager.getInstance().resetUserNotificationFilterSetting()
        NotificationsManager.getInstance().getUserNotifications()

        binding.notificationRefreshLayout.setOnRefreshListener(this)
        binding.notificationRefreshLayout.setColorSchemeColors(ContextCompat.getColor(this, R.color.colorPrimary))

        // The listener returns true for every item id, including ones no branch handles.
        binding.bottomNavView.setOnItemSelectedListener {
            when (it.itemId) {
                R.id.nav_home -> {
                    AppUtils.openActivityClear(this@NotificationListActivity, MainActivity::class.java)
                }
                R.id.nav_alarms -> {
                    val intent = Intent(this@NotificationListActivity, EquipmentListActivity::class.java)
                    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                    // CLEAR_TOP brings back an existing EquipmentListActivity in the back stack,
                    // closing anything above it, and the alarm type extra is passed through
                    // unchanged.
                    intent.putExtra("com.weltabex.syoseasy.EQUIPMENT_ALARM_TYPE", 1)
                    startActivity(intent)
                }
                R.id.nav_qr_code_scan -> {
                    qrCodeButtonClick()
                }
                R.id.nav_map -> {
                    AppUtils.openActivityClearTop(this@NotificationListActivity, StoreMapActivity::class.java)
                }
                R.id.nav_reports -> {
                    AppUtils.openActivityClearTop(this@NotificationListActivity, ConfigActivity::class.java)
                }
            }
            true
        }
    }

    /**
     * Without a network connection only a dialog is shown; without camera permission the method
     * only requests it and returns, so this call starts the scanner only when permission is
     * already granted.
     */
    private fun qrCodeButtonClick() {
        if (!isNetworkActive()) {
            AlertDialog.Builder(this)
                .setMessage(R.string.no_internet_connection_error_text)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok) { _, _ -> }
                .show()
            return
        }

        if (ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.CAMERA
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(
                this,
                arrayOf(Manifest.permission.CAMERA),
                PERMISSION_REQUEST_CAMERA
            )
        } else {
            startActivity(Intent(this, ScanActivity::class.java))
        }
    }

    override fun onResume() {
        super.onResume()

        // Making group 0 non-checkable keeps every bottom navigation item unhighlighted on this
        // screen.
        binding.bottomNavView.menu.setGroupCheckable(0, false, true)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.notifications_list_menu, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.filterNotificationsButton) {
            showFilterDialog()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Builds a fresh dialog on each call. Each switch is preset from filterSettings before its
     * listener is attached, so presetting does not push a filter change to the manager. Every
     * toggle applies immediately; the dialog has no confirm button.
     */
    private fun showFilterDialog() {
        val dialogBinding = DialogFilterNotificationsBinding.inflate(layoutInflater)
        val dialogBuilder = AlertDialog.Builder(this).setView(dialogBinding.root)

        val alertDialog = dialogBuilder.create()

        dialogBinding.alarmsNotificationsSwitch.isChecked = filterSettings["alarms"]!!
        dialogBinding.alarmsNotificationsSwitch.setOnCheckedChangeListener {_, isChecked ->
            filterSettings["alarms"] = isChecked
            NotificationsManager.getInstance().setUserNotificationsFilterSettings(isChecked, filterSettings["mentions"]!!)
        }
        dialogBinding.mentionsNotificationsSwitch.isChecked = filterSettings["mentions"]!!
        dialogBinding.mentionsNotificationsSwitch.setOnCheckedChangeListener {_, isChecked ->
            filterSettings["mentions"] = isChecked
            NotificationsManager.getInstance().setUserNotificationsFilterSettings(filterSettings["alarms"]!!, isChecked)
        }

        // A transparent window background lets the dialog layout's own background define its
        // visible shape.
        alertDialog.window?.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))

        alertDialog.show()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistering stops the singleton manager from calling back into a destroyed activity.
        NotificationsManager.getInstance().removeCallback(this)
    }

    /**
     * position indexes adapter.notifications, the list the rows were built from, and header rows
     * carry no notification, so they are ignored. The notification is marked checked through the
     * manager and locally, and the row is rebound so it redraws in the dimmed checked style before
     * mention details or alarm info opens.
     */
    override fun recyclerViewItemClicked(v: View, position: Int) {
        if (adapter.notifications[position].notification == null) {
            return
        }
        NotificationsManager.getInstance().markNotificationChecked(adapter.notifications[position].notification)
        adapter.notifications[position].notification!!.setChecked()
        adapter.notifyItemChanged(position)
        if (adapter.notifications[position].notification!!.isMention) {
            val intent = Intent(this, DetailsActivity::class.java)
            intent.putExtra("com.weltabex.syoseasy.PUSH_TYPE", "ticket_mention")
            intent.putExtra("com.weltabex.easytemp.THING_ID", adapter.notifications[position].notification!!.thingId)
            intent.putExtra("com.weltabex.syoseasy.PUSH_STORE_ID", adapter.notifications[position].notification!!.storeId)
            startActivity(intent)
        } else {
            val intent = Intent(this, AlarmInfoActivity::class.java)
            intent.putExtra("com.weltabex.easytemp.ALARM_ID", adapter.notifications[position].notification!!.alarmId)
            startActivity(intent)
        }
    }

    /**
     * The swipe spinner is dismissed at once; the loading overlay shows progress instead until a
     * result or an error arrives.
     */
    override fun onRefresh() {
        binding.notificationsListLoadingLayout.visibility = View.VISIBLE
        binding.notificationRefreshLayout.isRefreshing = false

        NotificationsManager.getInstance().getUserNotifications()
    }

    /**
     * handleOnBackPressed finishes the activity before the superclass up navigation runs.
     */
    override fun onSupportNavigateUp(): Boolean {
        backPressedCallback.handleOnBackPressed()
        return super.onSupportNavigateUp()
    }

    /**
     * Every callback, even one with a null array, first marks all notifications checked through
     * the manager. A null array or a result arriving while addingNotification is set leaves the
     * overlay and the list unchanged.
     */
    override fun onGetUserNotifications(userNotifications: Array<UserNotification>?) {
        NotificationsManager.getInstance().markAllNotificationsChecked()
        if (userNotifications == null || addingNotification)
            return

        binding!!.notificationsListLoadingLayout.visibility = View.GONE
        adapter.updateNotifications(userNotifications)
        // The empty message depends on how many rows updateNotifications kept, not on the raw
        // array.
        binding.noNotificationsTextView.visibility = if (adapter.notifications.isEmpty()) View.VISIBLE else View.GONE
        // The adapter's list has already been replaced above; this only tells the RecyclerView to
        // redraw, posted to the UI thread.
        runOnUiThread {
            binding.notificationRecycler.adapter?.notifyDataSetChanged()
        }
    }

    /**
     * Falls back to the exception's toString when it has no localized message, so the toast always
     * gets some text.
     */
    override fun onDataError(error: java.lang.Exception) {
        runOnUiThread {
            binding.notificationsListLoadingLayout.visibility = View.GONE
            Toast.makeText(this, error.localizedMessage ?: error.toString(), Toast.LENGTH_LONG).show()
        }

    }

    /**
     * The superclass sees every payload first; only JSONObject payloads are passed on to the
     * manager.
     */
    override fun onSocketNotification(notification: Any) {
        super.onSocketNotification(notification)

        if (notification !is JSONObject) return

        // Socket events arrive on the socket's thread, so the list is refreshed on the UI thread.
        runOnUiThread { NotificationsManager.getInstance().addNotification(notification, true) }
    }

    companion object {
        /**
         * Request code sent with the camera permission request in qrCodeButtonClick.
         */
        private const val PERMISSION_REQUEST_CAMERA = 9001
    }

    /**
     * Turns a flat array of notifications into rows with section headers and renders both kinds
     * with one item layout.
     */
    class NotificationListAdapter(private val context: Context, private val clickListener: RecyclerViewClickListener) :
        RecyclerView.Adapter<NotificationListAdapter.ItemViewHolder>() {

        /**
         * These values only go into ListItem.type; getItemViewType reports 0 for every row, so all
         * rows share one holder type and bind switches between header and card.
         */
        private val ITEM_VIEW_TYPE_HEADER = -1
        private val ITEM_VIEW_TYPE_ITEM = -2

        private var filter: String? = null

        /**
         * Rebuilt in full by updateNotifications; the activity reads it directly by click
         * position.
         */
        val notifications = ArrayList<ListItem>()

        override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
            // Set again on every bind, so a recycled view reports the position of the row it is
            // now bound to.
            holder.itemView.setOnClickListener {
                clickListener.recyclerViewItemClicked(
                    holder.itemView,
                    position
                )
            }

            holder.bind(getItem(position))
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
            // One layout holds both the header and the card views, and bind toggles which one is
            // visible.
            val viewBinding = NotificationItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            return ItemViewHolder(
                context,
                viewBinding
            )
        }

        override fun getItemCount(): Int {
            return notifications.size
        }

        fun setFilter(filter: String) {
            this.filter = filter
            notifyDataSetChanged()
        }

        /**
         * Sections only move forward: the first notification picks the opening header, and the
         * loop adds a header only on moving from today to yesterday or to earlier, never back. The
         * first old notification ends the build, dropping it and everything after. Example:
         * [today, today, yesterday, old] gives a Today header, two cards, a Yesterday header and
         * one card.
         */
        fun updateNotifications(notifications: Array<UserNotification>) {
            this.notifications.clear()
            // Clearing first means an empty array leaves no rows at all, not even a header.
            if (notifications.isEmpty()) {
                return
            }
            val lNotifications = notifications.toList()

            // Current section: 0 = today, 1 = yesterday, 2 = earlier; old notifications are not listed
            var listPart = 0

            if (lNotifications[0].isToday) {
                this.notifications.add(
                    ListItem(
                        ITEM_VIEW_TYPE_HEADER,
                        context.getString(R.string.notification_today),
                        null
                    )
                )
            } else if (lNotifications[0].isYesterday) {
                listPart = 1
                this.notifications.add(
                    ListItem(
                        ITEM_VIEW_TYPE_HEADER,
                        context.getString(R.string.notification_yesterday),
                        null
                    )
                )
            } else if (!lNotifications[0].isOld) {
                listPart = 2
                this.notifications.add(
                    ListItem(
                        ITEM_VIEW_TYPE_HEADER,
                        context.getString(R.string.notification_early),
                        null
                    )
                )
            } else {
                // When even the first notification is old the list stays empty, and the activity
                // then shows its empty message.
                return
            }

            lNotifications.forEach {
                // A yesterday item after today items opens its section; once listPart is 2, later
                // yesterday items are added with no new header.
                if (it.isYesterday && listPart == 0) {
                    this.notifications.add(
                        ListItem(
                            ITEM_VIEW_TYPE_HEADER,
                            context.getString(R.string.notification_yesterday),
                            null
                        )
                    )
                    listPart = 1
                } else if (!it.isYesterday && !it.isToday && !it.isOld && listPart < 2) {
                    this.notifications.add(
                        ListItem(
                            ITEM_VIEW_TYPE_HEADER,
                            context.getString(R.string.notification_early),
                            null
                        )
                    )
                    listPart = 2
                } else if (it.isOld) {
                    // Because forEach is inline, this return leaves updateNotifications entirely,
                    // not just the current element.
                    return
                }
                // Reached for every notification that is not old, after any header added just
                // above it.
                this.notifications.add(
                    ListItem(
                        ITEM_VIEW_TYPE_ITEM,
                        "",
                        it
                    )
                )
            }
        }

        private fun getItem(position: Int): ListItem {
            return notifications[position]
        }

        override fun getItemViewType(position: Int): Int {
            return 0
        }

        class ItemViewHolder(private val context: Context, private val binding: NotificationItemBinding) :
            RecyclerView.ViewHolder(binding.root) {

            /**
             * A null item and a null notification both render as a header; for a null item the
             * header text is set to null.
             */
            fun bind(item: ListItem?) {
                if (item?.notification == null) {
                    binding.notificationCard.visibility = View.GONE
                    binding.notificationHeader.visibility = View.VISIBLE
                    binding.headerTextView.text = item?.name
                    return
                }

                binding.notificationHeader.visibility = View.GONE
                binding.notificationCard.visibility = View.VISIBLE
                // Today's and yesterday's notifications show a time, while earlier ones show a
                // date.
                val timeStr = if (item.notification.isYesterday || item.notification.isToday) item.notification.time else item.notification.date
                binding.notificationTime.text = timeStr

                val themeColor: String
                if (item.notification.isMention) {
                    // Html.fromHtml renders the markup in the string resource; the empty string
                    // fills the template's last argument.
                    binding.notificationTitle.text = Html.fromHtml(
                        context.getString(
                            R.string.notification_title_mention_template,
                            item.notification.mentionByName,
                            ""
                        )
                    )
                    binding.notificationInfo.text = context.getString(
                        R.string.notification_info_mention_template,
                        item.notification.sectionName,
                        item.notification.formattedModuleNickname,
                        item.notification.storeName
                    )
                    // The theme color is kept as six hex digits without a leading #, so an alpha
                    // byte can be put in front of it below.
                    themeColor = "6DABA6"
                } else {
                    binding.notificationTitle.text = Html.fromHtml(
                        context.getString(
                            R.string.notification_title_alarm_template,
                            ""
                        )
                    )
                    binding.notificationInfo.text = context.getString(
                        R.string.notification_info_alarm_template,
                        item.notification.formattedModuleNickname,
                        item.notification.storeName
                    )

                    themeColor = "FA634D"
                }

                val alphaColor: String
                // Checked rows get grayer text and an alpha prefix of 80 instead of FF, so the
                // side line is drawn half transparent. For example, "#80" plus "FA634D" gives
                // "#80FA634D", which Color.parseColor reads as ARGB.
                if (item.notification.isChecked) {
                    binding.notificationTitle.setTextColor(Color.parseColor("#888888"))
                    binding.notificationInfo.setTextColor(Color.parseColor("#979797"))
                    alphaColor = "#80$themeColor"
                } else {
                    binding.notificationTitle.setTextColor(Color.parseColor("#4D4E4F"))
                    binding.notificationInfo.setTextColor(Color.parseColor("#707070"))
                    alphaColor = "#FF$themeColor"
                }
                binding.notificationLine.setBackgroundColor(Color.parseColor(alphaColor))
            }
        }
    }
}
