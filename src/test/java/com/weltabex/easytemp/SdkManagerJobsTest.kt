/*
 * Exercises the SDK's survey, favourite and device-details managers the way the app calls them. In
 * @Before, the SDK is pointed at the server that AppDriver.useStandIn selects and logged in. After
 * waiting for the client list, one Delegate is registered with all three managers. The managers
 * reply asynchronously, so a test usually calls a manager, waits with AppDriver.waitUntil for the
 * matching Delegate list to grow, and then asserts on what was recorded. The first three tests end
 * by checking that the shared errors list is empty; the failure test waits for exactly three
 * entries there.
 */
package com.weltabex.easytemp

import com.zaldaro.syossdk.AuthManager
import com.zaldaro.syossdk.DeviceDetailsManager
import com.zaldaro.syossdk.DeviceDetailsManagerDelegate
import com.zaldaro.syossdk.FavoriteThingManager
import com.zaldaro.syossdk.FavoriteThingManagerDelegate
import com.zaldaro.syossdk.NPSManager
import com.zaldaro.syossdk.NPSManagerDelegate
import com.zaldaro.syossdk.SyosAPI
import com.zaldaro.syossdk.objects.Alarm
import com.zaldaro.syossdk.objects.DefrostWeeklyStats
import com.zaldaro.syossdk.objects.StoreData
import com.zaldaro.syossdk.objects.StoreMap
import com.zaldaro.syossdk.objects.ThingFavorite
import com.zaldaro.syossdk.objects.ThingTemperatureHistory
import com.zaldaro.syossdk.objects.UserSurvey
import com.zaldaro.syossdk.restapi.ApiException
import org.json.JSONException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Y1-Y3: the backend SDK's managers as a caller uses them, signed in against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class SdkManagerJobsTest {

    /** What the managers deliver to a caller's delegate. */
    private class Delegate : NPSManagerDelegate, FavoriteThingManagerDelegate, DeviceDetailsManagerDelegate {
        /**
         * Each callback appends to a list of its own, so a test can wait on a count and then read
         * the order of arrival; errors gathers the error callbacks of all three managers.
         */
        val surveys = mutableListOf<UserSurvey>()
        val responds = mutableListOf<Boolean?>()
        val favourites = mutableListOf<Array<ThingFavorite>>()
        /**
         * Pairs of thing id and favourite flag, one per onGetFavoriteStatus(thingId, isFavorite).
         */
        val statuses = mutableListOf<Pair<Int, Boolean?>>()
        val set = mutableListOf<Int>()
        val modules = mutableListOf<StoreMap.SMModule>()
        val scannedIds = mutableListOf<Int>()
        /**
         * The raw string from a lookup by module code; thingAndModuleDetailsByIdAndByCode splits
         * it into rows and fields.
         */
        val scannedLists = mutableListOf<String>()
        val defrosts = mutableListOf<DefrostWeeklyStats>()
        val errors = mutableListOf<Exception?>()

        override fun onGetSurveyForScreen(survey: UserSurvey) { surveys.add(survey) }
        override fun onSurveyRespond(result: Boolean?) { responds.add(result) }
        override fun onNPSError(e: Exception?) { errors.add(e) }
        override fun onGetFavorites(allFavorites: Array<ThingFavorite>) { favourites.add(allFavorites) }
        override fun onGetFavoriteStatus(thingId: Int, isFavorite: Boolean?) { statuses.add(thingId to isFavorite) }
        override fun onSetFavoriteStatus(thingId: Int) { set.add(thingId) }
        override fun onFavoriteManagerError(e: Exception?) { errors.add(e) }
        override fun onGetThingModuleData(module: StoreMap.SMModule) { modules.add(module) }
        override fun onGetScannedThingId(thingId: Int) { scannedIds.add(thingId) }
        override fun onGetScannedThingsList(scannedThingIds: String) { scannedLists.add(scannedThingIds) }
        /**
         * These callbacks with empty bodies satisfy the delegate interfaces; nothing here checks
         * them.
         */
        override fun onThingTemperatureHistoryLoad(data: Array<ThingTemperatureHistory>?) {}
        override fun onGetMediaTemp(temperatureMap: MutableMap<String, Double>?) {}
        override fun onStoreAlarmsGet(data: Array<Alarm>?) {}
        override fun onDataLoadError(error: Exception?) { errors.add(error) }
        override fun onGetFavoriteStatus(data: Boolean?) {}
        override fun onSetFavoriteStatus() {}
        override fun onStoreDataLoad(storeData: StoreData?) {}
        override fun onDefrostWeeklyStatsLoad(data: DefrostWeeklyStats) { defrosts.add(data) }
    }

    private val delegate = Delegate()

    @Before
    fun signIn() {
        AppDriver.useStandIn()
        AuthManager.getInstance().login("ana", "ana@12345")
        // No manager call starts before the login reply has filled the client list.
        AppDriver.waitUntil { AuthManager.getInstance().availableClients.isNotEmpty() }
        NPSManager.getInstance().addCallback(delegate)
        FavoriteThingManager.getInstance().addCallback(delegate)
        DeviceDetailsManager.getInstance().addCallback(delegate)
    }

    @Test
    fun surveyForScreenIsAnsweredAndNoLongerOffered() {
        NPSManager.getInstance().getSurveyForScreen("MainMenuActivity")
        AppDriver.waitUntil { delegate.surveys.isNotEmpty() }
        // The screen name yields exactly one survey, with id 1.
        assertEquals(1, delegate.surveys.single().userSurveyId)

        // The answer is a JSON object in a string; failuresReachTheDelegates shows that a non-JSON
        // answer ends in a JSONException.
        NPSManager.getInstance().surveyRespond(1, """{"score": 10, "comment": "Ótimo"}""")
        AppDriver.waitUntil { delegate.responds.isNotEmpty() }
        assertEquals(true, delegate.responds.single())

        // answered: the list the manager holds offers it no more, and the server keeps the answer
        NPSManager.getInstance().getSurveyForScreen("MainMenuActivity")
        assertEquals(1, delegate.surveys.size)
        // Reads the survey back through SyosAPI, blocking on execute(), to see the score the
        // server stored.
        val stored = SyosAPI.getUserSurveysObjects().execute().single { it.userSurveyId == 1 }
        assertEquals(10, stored.response.getInt("score"))
        assertEquals(emptyList<Exception>(), delegate.errors)
    }

    @Test
    fun favouritesAreListedAndAStatusIsReadAndSet() {
        // The favourites for 10 and 11 arrive as one array, ordered 1003 then 1001.
        FavoriteThingManager.getInstance().getFavoriteThings(intArrayOf(10, 11))
        AppDriver.waitUntil { delegate.favourites.size == 1 }
        assertEquals(listOf(1003 to "Carnes - fundo", 1001 to "Laticínios - sensor"),
            delegate.favourites[0].map { it.id to it.nickname })

        // Read, set, read: statuses records false before setFavorite and true after it, and set
        // records thing 1002 once.
        FavoriteThingManager.getInstance().getFavoriteStatus(1002)
        AppDriver.waitUntil { delegate.statuses.size == 1 }
        FavoriteThingManager.getInstance().setFavorite(1002, true)
        AppDriver.waitUntil { delegate.set.isNotEmpty() }
        FavoriteThingManager.getInstance().getFavoriteStatus(1002)
        AppDriver.waitUntil { delegate.statuses.size == 2 }
        assertEquals(listOf(1002 to false, 1002 to true), delegate.statuses)
        assertEquals(listOf(1002), delegate.set)
        assertEquals(emptyList<Exception>(), delegate.errors)
    }

    @Test
    fun thingAndModuleDetailsByIdAndByCode() {
        // a thing's details: its module in its store's map, and its defrost statistics
        DeviceDetailsManager.getInstance().getThingData(1001)
        // getThingData produces two callbacks, a module and defrost statistics, and the wait needs
        // both.
        AppDriver.waitUntil { delegate.modules.size == 1 && delegate.defrosts.size == 1 }
        assertEquals(101 to 10, delegate.modules[0].moduleId to delegate.modules[0].storeId)
        assertTrue(delegate.modules[0].things.any { it.thingId == 1001 })
        // three defrosts in the last seven days
        assertEquals(56, delegate.defrosts[0].period)

        // by id: the module holding the thing, in the store map already loaded
        DeviceDetailsManager.getInstance().getThingModuleData(1003)
        AppDriver.waitUntil { delegate.modules.size == 2 }
        assertEquals(102, delegate.modules[1].moduleId)

        // by a thing's code: its id, then its module in another store
        DeviceDetailsManager.getInstance().getThingModuleData("1B01-001005")
        AppDriver.waitUntil { delegate.modules.size == 3 }
        assertEquals(listOf(1005), delegate.scannedIds)
        assertEquals(103 to 11, delegate.modules[2].moduleId to delegate.modules[2].storeId)

        // by a module's code: each of its things with its state, read from the store map
        DeviceDetailsManager.getInstance().getThingModuleData("0100-1A01-000102")
        AppDriver.waitUntil { delegate.scannedLists.isNotEmpty() }
        val things = delegate.scannedLists.single().split("|").map { it.split("~") }
        assertEquals(listOf("1B01-001003", "1B01-001004"), things.map { it[0] })
        assertEquals(listOf("no_alarms", "offline"), things.map { it[1] })
        assertTrue(things[0][2], things[0][2].startsWith("Sensor: A0-50-03 • Açougue • "))
        assertEquals(emptyList<Exception>(), delegate.errors)
    }

    @Test
    fun failuresReachTheDelegates() {
        // a thing of the user's other client, an unknown one, an answer that is no JSON object
        FavoriteThingManager.getInstance().setFavorite(2001, true)
        DeviceDetailsManager.getInstance().getThingData(9999)
        NPSManager.getInstance().surveyRespond(1, "10 points")
        AppDriver.waitUntil { delegate.errors.size == 3 }
        // Two errors are ApiExceptions with subject NotFound, for the other client's thing and the
        // unknown one; the third is a JSONException. The checks ignore the order of arrival.
        assertEquals(listOf("NotFound", "NotFound"), delegate.errors.filterIsInstance<ApiException>().map { it.subject })
        assertTrue(delegate.errors.any { it is JSONException })
        // The refused setFavorite must never reach onSetFavoriteStatus.
        assertEquals(emptyList<Int>(), delegate.set)
    }
}
