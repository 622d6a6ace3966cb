/*
 * Sets up app-wide services at process start and decorates activities as they start. Log output is
 * sent to Crashlytics, the data store is pointed at the app's files directory, and the environment
 * saved in shared preferences is looked up and installed as the API instance and host URL. Each
 * started activity then reads that installed environment again. Outside production it gets a
 * banner naming the environment, added once per window and then reused. In production any banner
 * already present is hidden.
 */
package com.weltabex.easytemp

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import com.weltabex.easytemp.activities.ChooseEnvironmentActivity
import com.weltabex.easytemp.activities.SplashActivity
import com.weltabex.easytemp.databinding.CurrentEnvironmentInfoViewBinding
import com.zaldaro.syossdk.DataStore
import com.zaldaro.syossdk.Logger
import com.zaldaro.syossdk.SyosAPI
import com.zaldaro.syossdk.Utils
import com.zaldaro.syossdk.restapi.ApiEndPoint
import java.text.SimpleDateFormat
import java.util.Locale

open class EasyTempApplication : Application() {

    override fun onCreate() {
        super.onCreate()

        // Registered before the rest of startup, so any logging from the steps below also reaches
        // Crashlytics.
        setupCrashlyticsLogger()

        DataStore.setDataPath(filesDir.absolutePath)

        val envIdNameKey = getString(R.string.preference_current_environment_key)
        val envSharedPref =
            getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE)
        // A stored -1 means no environment was ever saved, and newEnv keeps the first entry of
        // SyosAPI.environments.
        val envId = envSharedPref.getInt(envIdNameKey, -1)
        var newEnv = SyosAPI.environments[0]
        if (envId != -1) {
            // The stored int is used as a position in EndPointType's declared constants, so 2
            // picks the third constant.
            val envType: ApiEndPoint.EndPointType = ApiEndPoint.EndPointType.values()[envId]
            if (envType != ApiEndPoint.EndPointType.CUSTOM) {
                // Matches on the type name; if no entry has that type, the first environment
                // chosen above is kept.
                for (env in SyosAPI.environments) {
                    if (env.name == envType) {
                        newEnv = env
                        break
                    }
                }
            } else {
                // A custom environment is not looked up in the list but loaded through Utils.
                newEnv = Utils.loadCustomEnvironment()
            }
        }

        SyosAPI.replaceInstance(newEnv)
        // The host URL is always given the https scheme in front of the environment's raw host.
        Utils.HOST_URL = "https://" + newEnv.rawHost

        registerActivityLifecycleCallbacks(object :
            ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

            override fun onActivityStarted(activity: Activity) {
                // When the activity has no intent, the literal text null is logged instead.
                val actName = if (activity.intent != null) activity.intent.toString() else "null"
                Logger.v(activity.javaClass.simpleName, "Started with intent=$actName")

                val currentEnvironment = SyosAPI.getInstance().environment
                // Read on every start, so a change of environment shows up at the next activity
                // start.
                if (currentEnvironment.name != ApiEndPoint.EndPointType.PROD) {
                    // The splash and environment chooser screens never get the banner.
                    if (activity.javaClass != SplashActivity().javaClass &&
                        activity.javaClass != ChooseEnvironmentActivity().javaClass
                    )
                        addEnvironmentInfoView(activity)
                } else {
                    removeEnvironmentInfoView(activity)
                }
            }

            override fun onActivityResumed(activity: Activity) {}

            override fun onActivityStopped(activity: Activity) {
                Logger.v(activity.javaClass.simpleName, "Stopped")
            }

            override fun onActivityPaused(activity: Activity) {}

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

            override fun onActivityDestroyed(activity: Activity) {}
        })
    }

    private fun setupCrashlyticsLogger() {
        Logger.addBackend(object : Logger.LoggerBackend {
            override fun log(tag: String, message: String, level: Logger.ErrorLevel) {
                // A new formatter is made for each call, and the log line takes the form date,
                // first letter of the level name, slash, tag, colon, message.
                val formatter = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault())
                val date = formatter.format(System.currentTimeMillis());

                val firstChar = level.name.first()

                Firebase.crashlytics.log("$date $firstChar/$tag: $message")
            }

            override fun noticeError(tag: String?, ex: Exception) {
                // The tag is dropped; only the exception goes to Crashlytics.
                Firebase.crashlytics.recordException(ex)
            }
        })
    }

    /**
     * Looks for an existing banner by id in the activity's window, so each window holds at most
     * one banner from this method.
     */
    private fun addEnvironmentInfoView(activity: Activity) {
        var info: View? = activity.window.findViewById(
            R.id.current_environment_info
        )
        // The label is worked out on every call, so a reused banner also shows the current
        // environment.
        val environmentName = SyosAPI.getInstance().environment.name
        val stringName = getString(when (environmentName) {
            ApiEndPoint.EndPointType.PROD -> R.string.production_text
            ApiEndPoint.EndPointType.DEV -> R.string.test_text
            ApiEndPoint.EndPointType.STAGE -> R.string.demo_text
            ApiEndPoint.EndPointType.CUSTOM -> R.string.custom_text
            else -> R.string.no_data_string
        }).uppercase(Locale.ROOT)
        if (info == null) {
            val binding = CurrentEnvironmentInfoViewBinding.inflate(
                LayoutInflater.from(activity))
            info = binding.root

            // The banner fills the content area; the bottom margin of 6 is in raw pixels.
            val layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
            layoutParams.bottomMargin = 6;
            info.layoutParams = layoutParams

            binding.currentEnvironmentInfo.text = getString(R.string.current_environment_info_text, stringName)

            // addContentView lays the banner over the activity's own content instead of replacing
            // it.
            activity.window.addContentView(info, layoutParams)
        } else {
            // if already added - make it visible
            (info as TextView).text = getString(R.string.current_environment_info_text, stringName)
            if (info.visibility == View.GONE) {
                info.visibility = View.VISIBLE
            }
        }
    }

    private fun removeEnvironmentInfoView(activity: Activity) {
        val info = activity.window.findViewById(
            R.id.current_environment_info
        ) as TextView?
        if (info != null) {
            // Hidden with GONE rather than removed, so a later start can reuse the same view.
            info.visibility = View.GONE
        }
    }
}
