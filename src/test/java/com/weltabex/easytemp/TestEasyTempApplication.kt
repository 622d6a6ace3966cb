package com.weltabex.easytemp

import android.os.Looper
import com.google.firebase.FirebaseApp
import org.greenrobot.eventbus.EventBusBuilder
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPausedChoreographer
import org.robolectric.shadows.ShadowPausedMessageQueue
import java.io.File
import java.lang.reflect.Modifier
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.ThreadPoolExecutor

/**
 * Robolectric, the host of these tests, creates this in place of EasyTempApplication for every test.
 * It first does what a device does before the app's onCreate: it starts a new process (the last
 * test's requests end and their replies are dropped, the SDKs' singletons are cleared) and runs
 * Firebase's init provider, which Robolectric does not start.
 */
class TestEasyTempApplication : EasyTempApplication() {

    override fun onCreate() {
        newProcess()
        FirebaseApp.clearInstancesForTest()
        FirebaseApp.initializeApp(this)
        super.onCreate()
    }

    companion object {
        private val processPackages = listOf("com/zaldaro/syossdk", "com/sellavia/beacon", "com/sellavia/beaconhistory",
            "com/weltabex/easytemp/database")

        private fun classes(): List<Class<*>> {
            val loader = TestEasyTempApplication::class.java.classLoader!!
            return processPackages.flatMap { pkg ->
                loader.getResources(pkg).toList().flatMap { url ->
                    val root = File(url.toURI())
                    root.walk().filter { it.name.endsWith(".class") }.map { file ->
                        val name = pkg.replace('/', '.') + "." + file.relativeTo(root).path
                            .removeSuffix(".class").replace(File.separatorChar, '.')
                        Class.forName(name, false, loader)
                    }.toList()
                }
            }
        }

        private fun staticValues(cls: Class<*>) = cls.declaredFields.filter { Modifier.isStatic(it.modifiers) }
            .map { it.isAccessible = true; it to it.get(null) }

        /**
         * Waits until the SDKs' request threads and own threads are idle, drops the replies they
         * posted to the main looper, then the singletons and log backends, as a new process starts
         * without them.
         */
        fun newProcess() {
            val all = classes()
            // the SDKs' own pools, those of their singletons and the event bus's pool of async subscribers
            val statics = all.flatMap { staticValues(it).map { (_, v) -> v } }
            val owned = statics.filterNotNull().filter { it.javaClass in all }.flatMap { singleton ->
                singleton.javaClass.declaredFields.filter { !Modifier.isStatic(it.modifiers) }.map { it.isAccessible = true; it.get(singleton) }
            }
            val pools = (statics + owned + staticValues(EventBusBuilder::class.java).map { it.second })
                .filterIsInstance<ThreadPoolExecutor>()
            val end = System.currentTimeMillis() + 10000
            // a scheduled pool's delayed tasks are not work in flight; the SDKs' own threads are
            fun sdkThreadRuns() = Thread.getAllStackTraces().any { (thread, trace) -> thread != Thread.currentThread() &&
                trace.any { it.className.startsWith("com.sellavia.") || it.className.startsWith("com.zaldaro.") } }
            // quiet for 10 checks in a row: a thread that one of them starts is seen running
            var quiet = 0
            while (quiet < 10 && System.currentTimeMillis() < end) {
                val busy = pools.any { it.activeCount > 0 || it !is ScheduledThreadPoolExecutor && it.queue.isNotEmpty() } ||
                    sdkThreadRuns()
                quiet = if (busy) 0 else quiet + 1
                Thread.sleep(10)
            }
            (shadowOf(Looper.getMainLooper().queue) as ShadowPausedMessageQueue).reset()
            // the frames they had scheduled went with the queue: the choreographer schedules anew
            ShadowPausedChoreographer::class.java.getDeclaredMethod("resetChoreographers").apply { isAccessible = true }.invoke(null)
            // twice: reading a class's fields the first time runs its static init, which may make a singleton
            repeat(2) { for (cls in all) {
                for ((field, value) in staticValues(cls)) {
                    if (field.name.contains("instance", ignoreCase = true) && value is MutableCollection<*>) {
                        value.clear()
                    } else if (field.name.contains("instance", ignoreCase = true) && !Modifier.isFinal(field.modifiers)) {
                        field.set(null, null)
                    } else if (cls.simpleName == "Logger" && value is MutableCollection<*>) {
                        value.clear()
                    }
                }
            } }
        }
    }
}
