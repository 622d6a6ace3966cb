package com.weltabex.easytemp

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.zaldaro.syossdk.AuthManager
import com.zaldaro.syossdk.SyosAPI
import com.zaldaro.syossdk.Utils
import com.zaldaro.syossdk.restapi.ApiEndPoint
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.URL
import javax.net.ssl.HttpsURLConnection

/**
 * What the tests and AppRun do as the user and the device: point the app at the backend stand-in
 * (stubs/backend, on this machine), open the screens the app starts, type and wait.
 */
object AppDriver {
    const val HOST = "localhost"

    /** The custom environment on this machine, saved and selected as ChooseEnvironmentActivity does. */
    fun useStandIn(host: String = HOST) {
        val app = RuntimeEnvironment.getApplication()
        val env = SyosAPI.SyosApiEndPoint(ApiEndPoint.EndPointType.CUSTOM, "https", host, "/restapi", 7777, 443, host)
        Utils.saveCustomEnvironment(env)
        app.getSharedPreferences(app.getString(R.string.preference_file_key), Context.MODE_PRIVATE).edit()
            .putInt(app.getString(R.string.preference_current_environment_key), ApiEndPoint.EndPointType.CUSTOM.ordinal)
            .commit()
        SyosAPI.replaceInstance(env)
        Utils.HOST_URL = "https://$host"
        standIn("POST", "/stand-in/reset")
    }

    /** A call to the stand-in's own test door (reset, the outbox of verification codes). */
    fun standIn(method: String, path: String): String {
        val connection = URL("https://$HOST$path").openConnection() as HttpsURLConnection
        connection.requestMethod = method
        return connection.inputStream.bufferedReader().readText()
    }

    /** A REST call to the stand-in as the signed-in user makes it from another device, to read or change what it holds. */
    fun rest(method: String, body: String): JSONObject {
        val connection = URL("https://$HOST/restapi/${AuthManager.getInstance().apiToken}/${method.replace('.', '/')}")
            .openConnection() as HttpsURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.setRequestProperty("Content-Type", "application/json")
        connection.outputStream.use { it.write(body.toByteArray()) }
        return JSONObject(connection.inputStream.bufferedReader().readText())
    }

    /** A list's rows, all laid out as on a phone's screen. */
    fun rows(list: RecyclerView): List<View> {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 20000)
        return (0 until list.adapter!!.itemCount).map { list.findViewHolderForAdapterPosition(it)!!.itemView }
    }

    /** The last verification code the stand-in "sent" to this phone or e-mail. */
    fun lastCode(to: String): String =
        Regex("code is (\\d+)").findAll(standIn("GET", "/stand-in/outbox?to=$to")).last().groupValues[1]

    /** Runs the main looper, as the device does, until the condition holds. */
    fun waitUntil(timeoutMs: Long = 20000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            check(System.currentTimeMillis() < end) { "condition not met in $timeoutMs ms" }
            Thread.sleep(20)
        }
    }

    fun <T : Activity> open(cls: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(cls, intent).setup().get()

    /** Waits for the activity to start another one and opens that, as the system would. */
    fun next(from: Activity, timeoutMs: Long = 20000): Activity {
        var intent: Intent? = null
        waitUntil(timeoutMs) { intent = shadowOf(from).nextStartedActivity?.takeIf { it.component != null }; intent != null }
        @Suppress("UNCHECKED_CAST")
        return open(Class.forName(intent!!.component!!.className) as Class<Activity>, intent)
    }

    fun type(activity: Activity, id: Int, text: String) {
        activity.findViewById<EditText>(id).setText(text)
    }

    /** The texts a user sees on the screen: the title, then each shown text in layout order. */
    fun screenText(activity: Activity): List<String> {
        val lines = mutableListOf<String>()
        (activity as? AppCompatActivity)?.supportActionBar?.title?.let { lines.add("[${it}]") }
        fun walk(view: View) {
            if (!view.isShown) return
            if (view is EditText) lines.add("${view.hint ?: ""}: ${view.text}")
            else if (view is TextView && view.text.isNotBlank()) lines.add(view.text.toString())
            if (view is ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i))
        }
        walk(activity.window.decorView)
        return lines
    }
}
