/*
 * Collects the map view model's coordinate lists, and each list is drawn by a collector bound to
 * this activity.
 */
package com.weltabex.easytemp.activities

suspend fun StoreMapActivity.observeStoreCoordinates() {
    mapViewModel.coordinates.collect(StoreMapCoordinatesCollector(this))
}
