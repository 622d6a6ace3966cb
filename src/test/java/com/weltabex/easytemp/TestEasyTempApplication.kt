package com.weltabex.easytemp

import com.google.firebase.FirebaseApp
import java.io.File
import java.lang.reflect.Modifier

/**
 * Robolectric, the host of these tests, creates this in place of EasyTempApplication for every test.
 * It first does what a device does before the app's onCreate: it starts a new process (the SDKs'
 * singletons are cleared) and runs Firebase's init provider, which Robolectric does not start.
 */
class TestEasyTempApplication : EasyTempApplication() {

    override fun onCreate() {
        clearSingletons()
        FirebaseApp.clearInstancesForTest()
        FirebaseApp.initializeApp(this)
        super.onCreate()
    }

    companion object {
        private val sdkPackages = listOf("com/zaldaro/syossdk", "com/sellavia/beacon", "com/sellavia/beaconhistory")

        /** Drops the SDK classes' singletons and registered log backends, as in a new process. */
        fun clearSingletons() {
            val loader = TestEasyTempApplication::class.java.classLoader!!
            for (pkg in sdkPackages) {
                for (url in loader.getResources(pkg)) {
                    File(url.toURI()).walk().filter { it.name.endsWith(".class") }.forEach { file ->
                        val name = pkg.replace('/', '.') + "." + file.relativeTo(File(url.toURI())).path
                            .removeSuffix(".class").replace(File.separatorChar, '.')
                        val cls = Class.forName(name, false, loader)
                        for (field in cls.declaredFields.filter { Modifier.isStatic(it.modifiers) }) {
                            field.isAccessible = true
                            val value = field.get(null)
                            if (field.name.contains("instance", ignoreCase = true) && value is MutableCollection<*>) {
                                value.clear()
                            } else if (field.name.contains("instance", ignoreCase = true) && !Modifier.isFinal(field.modifiers)) {
                                field.set(null, null)
                            } else if (cls.simpleName == "Logger" && value is MutableCollection<*>) {
                                value.clear()
                            }
                        }
                    }
                }
            }
        }
    }
}
