/*
 * Receives Firebase Cloud Messaging pushes, turns their data payloads into tappable notifications,
 * and passes refreshed registration tokens to AuthManager. onMessageReceived routes each push by
 * its "type" value. Types listed in firebaseMessageTypes go to showNotificationData. Any other
 * push goes to showNotification, but only after checkClient has made the payload's clientId the
 * active AuthManager client. Each builder fills an Intent with extras for MainActivity,
 * DetailsActivity or AlarmDirectNavigationActivity, wraps it in a PendingIntent and posts it on
 * channelId under a random id. Payloads that lack a required key or have an unknown kind are
 * dropped without a notification.
 */
package com.weltabex.easytemp.notifications

import android.app.PendingIntent
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.weltabex.easytemp.R
import com.weltabex.easytemp.activities.AlarmDirectNavigationActivity
import com.weltabex.easytemp.activities.MainActivity
import com.weltabex.easytemp.activities.details.DetailsActivity
import com.weltabex.easytemp.utils.AlarmDirectNavigationHelper
import com.weltabex.easytemp.utils.AppUtils
import com.zaldaro.syossdk.AuthManager
import com.zaldaro.syossdk.Logger
import com.zaldaro.syossdk.objects.BeaconState
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.Random
import java.util.TimeZone

class EasyFirebaseMessagingService : FirebaseMessagingService() {

    /**
     * Every notification here is posted on this channel; it starts as CHANNEL_ID, and nothing in
     * this class reassigns it.
     */
    private var channelId = CHANNEL_ID

    /**
     * Only the data map decides what is shown; the notification block is just logged. For example,
     * type "break_ticket" goes to showNotificationData, while a typeless payload with clientId and
     * alarm_type "break" reaches showNotification once checkClient succeeds.
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.from)
        remoteMessage.data.isEmpty()
        Log.d(TAG, "Message data payload: " + remoteMessage.data)
        remoteMessage.notification?.let { it ->
            Log.d(TAG, "Message Notification Body: ${it.body}")
        }

        val pushType = remoteMessage.data["type"]
        if (firebaseMessageTypes.contains(pushType))
            showNotificationData(remoteMessage.data)
        else if (checkClient(remoteMessage.data))
            showNotification(remoteMessage.data)
    }

    /**
     * Returns true when the payload's clientId is already AuthManager.clientId, or when it matches
     * an entry in availableClients, after switching to that client. A missing key or an unknown id
     * returns false, so onMessageReceived shows nothing.
     */
    private fun checkClient(data: Map<String, String>): Boolean {
        if (!data.containsKey("clientId"))
            return false

        val clientId: Long? = data["clientId"]?.toLong() ?: return false
        if (AuthManager.getInstance().clientId == clientId)
            return true

        // The switch happens here, before showNotification builds its Intent.
        AuthManager.getInstance().availableClients.toMutableList().find { it.id == clientId }?.let {
            AuthManager.getInstance().changeClient(it)
        } ?: return false

        return true
    }

    /**
     * For open_door_alarm the payload uses the camelCase keys clientId and thingId, and every
     * other type uses client_id and thing_id. The key names are picked once and reused for each
     * lookup below.
     */
    private fun showNotificationData(data: Map<String, String>) {
        val pushType = data["type"]
        val pushTypeOpenDoor = pushType == "open_door_alarm"
        val clientIdStr = if (pushTypeOpenDoor) "clientId" else "client_id"
        val thingIdStr = if (pushTypeOpenDoor) "thingId" else "thing_id"

        Logger.i(TAG, "Get remote message of type $pushType, thing_id = ${data[thingIdStr]}")

        if (!data.containsKey(clientIdStr))
            return

        // Alarm-backed types must carry alarm_id; open_door_alarm and ticket_mention are exempt
        // and later get alarmId 0.
        if (!pushTypeOpenDoor && pushType != "ticket_mention" && !data.containsKey("alarm_id"))
            return

        val clientId: Long? = data[clientIdStr]?.toLong() ?: return

        //проверяем, активен ли в данный момент этот клиент
        val currentClientId = AuthManager.getInstance().currentUser?.clientId ?: return
        // This is reached only when there is a current user. If that user's client differs, the
        // payload's client must be in availableClients, or the push is dropped without a
        // notification.
        if (currentClientId != clientId) {  //нет, активируем нужного
            AuthManager.getInstance().availableClients.toMutableList().find { it.id == clientId }?.let {
                AuthManager.getInstance().changeClient(it)
            } ?: return //клиент не найден, на выход
        }

        // An alarmId of 0 marks a push with no alarm; later it decides the action string and
        // whether ALARM_ID is attached in the non-direct branch.
        val alarmId : Int = if (pushTypeOpenDoor || pushType == "ticket_mention")
            0
        else
            data["alarm_id"]?.toInt() ?: return

        // store_id is required for every type, but thingId may be null. In that case the Details
        // intents get -1 as the store id instead.
        val storeId = data["store_id"]?.toInt() ?: return
        val thingId = data[thingIdStr]?.toInt()
        // On a missing key, toString yields the text "null" rather than failing, so title and text
        // are never null.
        val title = data["notificationTitle"].toString()
        val text = data["notificationBody"].toString()

        val intent: Intent

        // gateway_nodata opens MainActivity, and the five ticket and alarm types open Details,
        // either directly or through AlarmDirectNavigationActivity. Any other type returns without
        // posting.
        when (pushType) {
            //в другие разделы никак не выходим напрямую
            "gateway_nodata" -> {
                intent = Intent(this, MainActivity::class.java)
                intent.putExtra("com.weltabex.syoseasy.PUSH_TYPE", pushType)
                intent.putExtra("com.weltabex.easytemp.ALARM_ID", alarmId)
                intent.putExtra("com.weltabex.syoseasy.PUSH_STORE_ID", storeId)
            }
            //остальное выходит в Details в зависимости от типа, рассчитанной линейки  и наличия thing_id
            "humidity_ticket", "break_ticket", "ticket_mention", "open_door_alarm", "service_order_local" -> {
                // When the helper approves direct navigation, the full Details intent is nested as
                // FALLBACK_INTENT inside an AlarmDirectNavigationActivity intent that also carries
                // the alarm id.
                if (AlarmDirectNavigationHelper.shouldUseDirectNavigation(pushType, alarmId)) {
                    val detailsIntent = Intent(this, DetailsActivity::class.java).apply {
                        putExtra("com.weltabex.syoseasy.PUSH_TYPE", pushType)
                        putExtra("com.weltabex.easytemp.ALARM_ID", alarmId)
                        if (thingId != null) {
                            putExtra("com.weltabex.syoseasy.PUSH_STORE_ID", storeId)
                            putExtra("com.weltabex.easytemp.THING_ID", thingId)
                        } else
                            putExtra("com.weltabex.syoseasy.PUSH_STORE_ID", -1)
                    }
                    intent = Intent(this, AlarmDirectNavigationActivity::class.java).apply {
                        putExtra("DIRECT_ALARM_NAVIGATION", true)
                        putExtra("com.weltabex.easytemp.ALARM_ID", alarmId)
                        putExtra("FALLBACK_INTENT", detailsIntent)
                    }
                } else {
                    intent = Intent(this, DetailsActivity::class.java)
                    intent.putExtra("com.weltabex.syoseasy.PUSH_TYPE", pushType)
                    // Unlike the direct branch, ALARM_ID is put here only for a non-zero id and
                    // never for ticket_mention.
                    if (alarmId != 0 && pushType != "ticket_mention")
                        intent.putExtra("com.weltabex.easytemp.ALARM_ID", alarmId)
                    if (thingId != null) {
                        intent.putExtra("com.weltabex.syoseasy.PUSH_STORE_ID", storeId)
                        intent.putExtra("com.weltabex.easytemp.THING_ID", thingId)
                    }
                    else
                        intent.putExtra("com.weltabex.syoseasy.PUSH_STORE_ID", -1)
                }
            }
            else -> return
        }

        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        // Every PendingIntent here uses request code 0 with FLAG_UPDATE_CURRENT, so the action is
        // what keeps intents apart under Intent.filterEquals. Pushes with the same action share
        // one PendingIntent, and the newest extras replace the older ones. Example: alarmId 42
        // gives "42"; alarmId 0 with thingId 7 gives "oda_7", and with no thingId it gives
        // "oda_null".
        intent.action = if (alarmId != 0)
            alarmId.toString()
        else
            "oda_$thingId"

        // FLAG_IMMUTABLE exists only from API 23, so older versions get FLAG_UPDATE_CURRENT alone.
        val flag = if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT else PendingIntent.FLAG_UPDATE_CURRENT
        val pendingIntent = PendingIntent.getActivity(this, 0, intent, flag)

        val notificationBuilder = NotificationCompat.Builder(this, channelId)
            .setSmallIcon(R.drawable.ic_notification_small_icon)
            .setContentTitle(title)
            .setContentText(text)
            .setStyle(
                NotificationCompat.BigTextStyle()
                    .bigText(text)
            )
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .setContentIntent(pendingIntent)
            .setAutoCancel(true)

        // A random id makes each push a separate notification rather than one that replaces an
        // earlier one.
        NotificationManagerCompat.from(this).notify(Random().nextInt(), notificationBuilder.build())
    }


    /**
     * Only alarm_type "break" or "open_door" produces a notification. Each opens Details with a
     * BeaconState alarm type and a text filled from the payload's store and module fields.
     */
    private fun showNotification(data: Map<String, String>) {

        if(!data.containsKey("thingId")) {
            return
        }

        val thingId = data["thingId"]?.toInt()

        val intent : Intent
        val title: String
        val text: String
        when (data["alarm_type"].toString()) {
            "break" -> {
                intent = Intent(this, DetailsActivity::class.java)

                intent.putExtra("com.weltabex.easytemp.THING_ID", thingId)
                intent.putExtra("com.weltabex.easytemp.ALARM_TYPE", BeaconState.RISK)
                intent.putExtra("com.weltabex.easytemp.ALARM_TYPE_STRING", "break")
                // Only the break intent is marked SINGLE_TOP; the open_door intent keeps the
                // default flags.
                intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
                title = getString(R.string.product_loss_risk)
                val sectionName = data["section_name"].toString()
                // Here the module id is reformatted by AppUtils.addSymbolsInString with "-", while
                // the open_door branch uses it unchanged.
                val moduleInstanceId = AppUtils.addSymbolsInString(data["module_instance_id"].toString(), "-")
                val storeName = data["store_name"].toString()
                val storeState = data["store_state"].toString()
                text = getString(R.string.break_notification_template, sectionName, moduleInstanceId, storeName, storeState)

            }
            "open_door" -> {
                intent = Intent(this, DetailsActivity::class.java)

                intent.putExtra("com.weltabex.easytemp.THING_ID", thingId)
                intent.putExtra("com.weltabex.easytemp.ALARM_TYPE", BeaconState.OPEN_DOOR)
                intent.putExtra("com.weltabex.easytemp.ALARM_TYPE_STRING", "open_door")
                intent.putExtra("com.weltabex.easytemp.SENSORS_IS_DOOR", true)
                title = getString(R.string.open_door_notification_title)
                val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault())
                sdf.timeZone = TimeZone.getTimeZone("UTC")

                // start_time is parsed in yyyy-MM-dd'T'HH:mm:ss form as UTC; a missing key leaves
                // startTime null.
                val startTime = data["start_time"]?.let { sdf.parse(it) }
                var timeout = data["open_door_alarm_timeout"]?.toInt()
                // When open_door_alarm_timeout is absent, the value becomes the minutes elapsed
                // since start_time, or 50 when there is no start time either. Example: a start
                // 125,000 ms ago gives 125000 / 60000 = 2 after integer division.
                if (timeout == null) {
                    if (startTime != null) {
                        val currentDate = Date()
                        val diff = currentDate.time - startTime.time
                        timeout = ((diff / (60 * 1000))).toInt()
                    }
                    else
                        timeout = 50
                }

                val moduleInstanceId = data["module_instance_id"].toString()

                val storeName = data["store_name"].toString()
                val storeState = data["store_state"].toString()
                text = getString(R.string.open_door_notification_template, timeout, moduleInstanceId, storeName, storeState)
            }
            else -> return
        }

        // The action joins alarm_type and thingId, as in "break_7", so break and open_door alarms
        // for one thing keep separate PendingIntents.
        intent.action = "${data["alarm_type"]}_$thingId"
        val flag = PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE

        val contentIntent = PendingIntent.getActivity(this@EasyFirebaseMessagingService, 0, intent, flag)

        val builder = NotificationCompat.Builder(this, channelId)
            .setSmallIcon(R.drawable.ic_notification_small_icon) //set icon for notification

            .setContentTitle(title) //set title of notification

            .setContentText(text)//this is notification message
            .setStyle(
                NotificationCompat.BigTextStyle()
                    .bigText(text)
            )
            .setPriority(NotificationCompat.PRIORITY_DEFAULT) // this is the priority for notification
            .setContentIntent(contentIntent) // notification will be fired when we click on it
            .setAutoCancel(true) // Closes the notification when it’s tapped

        // using the same tag and Id causes the new notification to replace an existing one
        NotificationManagerCompat.from(this).notify(Random().nextInt(), builder.build())
    }

    /**
     * A BitmapDrawable's own bitmap is returned as it is. Any other drawable is drawn at its
     * intrinsic size onto a new ARGB_8888 bitmap, with its bounds stretched over the whole canvas.
     */
    private fun drawableToBitmap(drawable: Drawable): Bitmap {
        if (drawable is BitmapDrawable) {
            return drawable.bitmap
        }
        val bitmap = Bitmap.createBitmap(drawable.intrinsicWidth, drawable.intrinsicHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        drawable.setBounds(0, 0, canvas.width, canvas.height)
        drawable.draw(canvas)
        return bitmap
    }

    /**
     * Each new token is logged and passed on straight away.
     */
    override fun onNewToken(token: String) {
        Log.d(TAG, "Refresh token: $token")
        // If you want to send messages to this application instance or
        // manage this apps subscriptions on the server side, send the
        // FCM registration token to your app server.
        sendRegistrationTokenToServer(token)
    }

    /**
     * The app version is set on AuthManager before the token is saved; a null token does nothing.
     */
    private fun sendRegistrationTokenToServer(token: String?) {
        Log.d(TAG, "sendRegistrationTokenToServer($token)")
        if (token != null) {
            AuthManager.getInstance().setAppVersion(AppUtils.getAppVersion(this@EasyFirebaseMessagingService))
            AuthManager.getInstance().saveRegistrationToken(token)
        }
    }

    companion object {
        private const val TAG = "MyFirebaseMsgService"
        const val CHANNEL_ID = "channel_syos_easy"
        const val CHANNEL_DEV_ID = "channel_syos_easy_dev"

        /**
         * These are the push types that onMessageReceived sends to showNotificationData; its when
         * branch names all six of them.
         */
        private val firebaseMessageTypes = arrayOf(
            "break_ticket",
            "ticket_mention",
            "open_door_alarm",
            "service_order_local",
            "gateway_nodata",
            "humidity_ticket"
        )
    }
}
