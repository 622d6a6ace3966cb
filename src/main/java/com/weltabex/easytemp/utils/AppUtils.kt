/*
 * Groups helpers used across the app's screens: launching activities with task flags, formatting
 * and masking strings, showing error dialogs, storing a per-user store id in shared preferences,
 * hiding the keyboard, and building map marker bitmaps from URLs or drawables. The functions share
 * no state of their own. manageStoreId and getBitmapFromURL both read the current user from
 * AuthManager, so they expect someone to be signed in. getBitmapFromURL suspends and does its
 * network work on the IO dispatcher, while the other functions run on the caller's thread.
 */
package com.weltabex.easytemp.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.graphics.Typeface
import android.os.Build
import android.text.Spannable
import android.text.SpannableString
import android.text.style.StyleSpan
import android.util.Log
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.material.textfield.TextInputLayout
import com.weltabex.easytemp.R
import com.zaldaro.syossdk.AuthManager
import com.zaldaro.syossdk.Logger
import com.zaldaro.syossdk.Utils
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object AppUtils {
    /**
     * Tells manageStoreId whether to read or write the stored id.
     */
    enum class StoreIDAction { LOAD, SAVE }
    fun openActivityClear(ctx: Context,className: Class<out AppCompatActivity>){
        val intent = Intent(ctx, className)
            .apply {
                // NEW_TASK with CLEAR_TASK makes the target the only activity in a fresh task, so
                // Back cannot return to earlier screens; NEW_TASK also lets a non-activity context
                // start it.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            }
        ctx.startActivity(intent)
    }
    fun openActivityClearTop(ctx: Context, className: Class<out AppCompatActivity>, useDrawer: Boolean = false){
        val intent = Intent(ctx, className)
            .apply {
                // CLEAR_TOP finishes the activities above an existing instance of the target
                // instead of stacking a second copy; the drawer flag travels as an extra for the
                // target to read.
                this.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                this.putExtra(EXTRA_USE_DRAWER, useDrawer)
            }
        ctx.startActivity(intent)
    }

    const val EXTRA_USE_DRAWER = "com.weltabex.easytemp.USE_DRAWER"

    /**
     * Seven color resource ids, not resolved colors; callers must resolve them through a Context
     * before drawing.
     */
    val mapPathsColors: Array<Int> = arrayOf(
        R.color.test1, R.color.test2, R.color.test3, R.color.test4,
        R.color.test5, R.color.test6, R.color.test7
    )

    // Splits the string into two-character chunks joined by dots
    fun addDotsInString(editString: String): String {
        // Input that already contains a dot is treated as formatted and returned unchanged, so
        // calling this twice gives the same result.
        if (editString.contains(".")) return editString
        var result = ""
        for (i in editString.indices step 2) {
            // The slice end is clamped to lastIndex, so an odd length leaves a one-character tail:
            // "12345" gives "12", "34", "5" and the result "12.34.5".
            result += "${if (result.isEmpty()) "" else "."}${editString.slice(i..minOf(i + 1, editString.lastIndex))}"
        }
        return result
    }

    /**
     * Same chunking as addDotsInString with a caller-chosen separator: "abcd" with "-" gives
     * "ab-cd".
     */
    fun addSymbolsInString(editString: String, symbol: String): String {
        if (editString.contains(symbol)) return editString
        var result = ""
        for (i in editString.indices step 2) {
            result += "${if (result.isEmpty()) "" else symbol}${editString.slice(i..minOf(i + 1, editString.lastIndex))}"
        }
        return result
    }

    fun getAppVersion(context: Context): String {
        var result = "?"
        val packageName = context.packageName
        val pInfo = context.packageManager.getPackageInfo(packageName, 0)
        try {
            result = pInfo.versionName
        } catch (e: PackageManager.NameNotFoundException) {
            Logger.getLogger(context).noticeError(e)
        }
        // longVersionCode exists only from API 28; older devices fall back to the int versionCode.
        val code = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            pInfo.longVersionCode
        } else {
            pInfo.versionCode.toLong()
        }
        // Example: "com.weltabex.easytemp v1.2(34)".
        return "$packageName v$result($code)"
    }

    fun showError(activity: Activity, error: Exception?, logger: Logger) {
        // The error is logged before the dialog is built, so it is recorded even when the dialog
        // is not shown.
        logger.noticeError(error)
        val alert = AlertDialog.Builder(activity)
            .setTitle(R.string.error_title)
            .setMessage(error?.message)
            .setCancelable(false)
            .setPositiveButton(R.string.button_ok) { _, _ -> }
        // Showing a dialog on a finishing activity can fail with a window error, so the dialog is
        // skipped in that case.
        if (!activity.isFinishing) {
            alert.show()
        }
    }

    fun manageStoreId(context: Context, storeId: Int?, action: StoreIDAction): Int? {
        val user = AuthManager.getInstance().currentUser
        // With no user, the key falls back to id 0; the name is used when present, otherwise the
        // login.
        val id = user?.id ?: 0L
        val userName = user?.name
        val login = if (userName.isNullOrEmpty()) user!!.login else user!!.name
        val key = context.getString(R.string.preference_store_key, id, login)
        val sharedPref =
            context.getSharedPreferences(context.getString(R.string.preference_file_key), Context.MODE_PRIVATE)
        when (action) {
            // A key that has never been saved reads back as 0.
            StoreIDAction.LOAD -> return sharedPref.getInt(key, 0)
            StoreIDAction.SAVE -> {
                with(sharedPref.edit()) {
                    // SAVE requires a non-null storeId; commit writes synchronously, so a LOAD
                    // right after sees the new value.
                    putInt(key, storeId!!)
                    commit()
                }
            }
        }
        // Only SAVE reaches this point, so SAVE always returns null.
        return null
    }

    fun setInputLayoutBackground(inputLayout: TextInputLayout, hasFocus: Boolean) = with(inputLayout) {
        this.background = ContextCompat.getDrawable(
            context,
            if (hasFocus) R.drawable.rounded_corner_border_accent else R.drawable.rounded_corner_border
        )
    }

    fun hideKeyboard(view: View) = with(view) {
        // The window is only reachable through an Activity context; any other context throws
        // instead of failing silently.
        val windowInsetsController = (context as? Activity)?.window?.let {
            WindowCompat.getInsetsController(it, this)
        } ?: throw Exception("Not in an activity - unable to get Window reference")
        
        windowInsetsController.hide(WindowInsetsCompat.Type.ime())
        // Clearing focus after hiding the IME keeps the view from reopening it on the next focus
        // event.
        this.clearFocus()
    }


    fun View.hiddenHeightOnScreen(): Int{
        // Returns -1 for a view that is not VISIBLE; otherwise returns the measured height minus
        // the on-screen visible height, e.g. measured 200 and visible rect 500..620 give 80 hidden
        // pixels.
        return if(this.visibility != View.VISIBLE){
           -1
        } else {
            val rect: Rect = Rect()
            this@hiddenHeightOnScreen.getGlobalVisibleRect(rect)
            val height: Int = rect.bottom - rect.top
            this@hiddenHeightOnScreen.measuredHeight - height
        }

    }

    // Masks the middle part of an e-mail address or other identifier
    fun hidePersonalData(data: String): String = with(data) {
        val startLeftItemsSize = 3
        if (this.contains('@')) {
            this.replaceRange(minOf(startLeftItemsSize, this.indexOf('@')), this.indexOf('@'), "*****")
        } else {
            val countRightItems = 3
            // Keeps the first two and last four characters: "123456789" has lastIndex 8, so
            // indices 2..4 are replaced, giving "12*****6789".
            this.replaceRange(minOf(startLeftItemsSize - 1, this.lastIndex - countRightItems), this.lastIndex - countRightItems, "*****")
        }
    }

    fun setPartOfStringBold(text: String, part: String?): SpannableString = with(text) {
        val ss = SpannableString(this)
        part?.let {
            if(it.isNotBlank() && this.indexOf(it) >= 0) {
                // Bold runs from the first occurrence of part to the end of text: "Store: Main"
                // with "Main" bolds indices 7..11. A null, blank or absent part leaves the text
                // plain.
                ss.setSpan(StyleSpan(Typeface.BOLD), this.indexOf(it), this.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
        ss
    }

    suspend fun getBitmapFromURL(src: String): Bitmap? {
        return withContext(Dispatchers.IO) {
            try {
                val options = BitmapFactory.Options()
                // A sample size of 2 decodes at half width and half height, a quarter of the
                // pixels, to save memory.
                options.inSampleSize = 2
                val httpURLConnection: HttpURLConnection = URL(Utils.HOST_URL + src).openConnection() as HttpURLConnection
                // The request is authorized by sending the current user's token as a cookie.
                httpURLConnection.setRequestProperty("Cookie", "token=" + AuthManager.getInstance().currentUser.token)
                httpURLConnection.setDoInput(true)
                val myBitmap = try {
                    httpURLConnection.connect()
                    val input: InputStream = httpURLConnection.getInputStream()
                    input.use { BitmapFactory.decodeStream(it, null, options) }
                } finally {
                    // The connection is closed in finally, so it is released even when reading or
                    // decoding throws.
                    httpURLConnection.disconnect()
                }
                myBitmap
            } catch (e: IOException) {
                e.printStackTrace()
                Log.d("StoreMapActivity", "--> getBitmapFromURL exception")
                null
            }
        }
    }

    fun getBitmapFromVectorDrawable(resources: Resources, drawableId: Int): BitmapDescriptor {
        val drawable = ResourcesCompat.getDrawable(resources, drawableId, null)
        // The drawable is rasterized at its intrinsic size into an ARGB bitmap, because map
        // markers take bitmaps rather than drawables.
        val bitmap = Bitmap.createBitmap(
            drawable?.intrinsicWidth ?: 0,
            drawable?.intrinsicHeight ?: 0, Bitmap.Config.ARGB_8888
        )

        val canvas = Canvas(bitmap)
        drawable?.setBounds(0, 0, canvas.width, canvas.height)
        drawable?.draw(canvas)

        return BitmapDescriptorFactory.fromBitmap(bitmap)
    }


    fun getBitmapFromVectorDrawable(
        resources: Resources,
        drawableId: Int,
        drawableBorderId: Int,
        statusColor: String = "#ababb1",
    ): BitmapDescriptor {
        val drawable = ResourcesCompat.getDrawable(resources, drawableId, null)
        drawable?.let {
            // Color.parseColor throws IllegalArgumentException for a string it cannot parse.
            DrawableCompat.setTint(it, Color.parseColor(statusColor))
        }

        val drawableBorder = ResourcesCompat.getDrawable(resources, drawableBorderId, null)
        val bitmap = Bitmap.createBitmap(
            drawable?.intrinsicWidth ?: 0,
            drawable?.intrinsicHeight ?: 0, Bitmap.Config.ARGB_8888
        )

        val canvas = Canvas(bitmap)
        drawable?.setBounds(0, 0, canvas.width, canvas.height)
        drawable?.draw(canvas)

        // The border is stretched to the base drawable's size and drawn second, so it appears on
        // top of the tinted shape.
        drawableBorder?.setBounds(0, 0, canvas.width, canvas.height)
        drawableBorder?.draw(canvas)

        return BitmapDescriptorFactory.fromBitmap(bitmap)
    }

    fun getAlarmStatusTitle(alarmType: String): Int {
        // Three different keys mean "no alarm" and map to the OK title; any unknown key also falls
        // back to OK.
        return when (alarmType) {
            "no_alarms" -> R.string.info_content_status_ok
            "no_alarms_title" -> R.string.info_content_status_ok
            "no_alarm_title" -> R.string.info_content_status_ok
            "offline_title" -> R.string.info_content_status_offline
            "temperature_attention_title" -> R.string.high_temperature_alert
            "misconfigured_defrost_title" -> R.string.misconfigured_defrost
            "critical_temperature_title" -> R.string.critical_temperature
            "turned_off_title" -> R.string.turned_off
            "open_door_title" -> R.string.open_door
            "break_title" -> R.string.product_loss_risk
            "humidity_title" -> R.string.humidity_alert
            "alarm_disabled_title" -> R.string.alarms_disabled

            else -> R.string.info_content_status_ok
        }
    }

    fun formatDate(date: Date, format: String): String {
        // A new formatter per call means no SimpleDateFormat instance, which is not thread-safe,
        // is shared between threads; the device's default locale decides month and day names.
        val formatter = SimpleDateFormat(format, Locale.getDefault())
        return formatter.format(date)
    }
}
