/*
 * Collects the map view model's coordinates flow with a CoordinatesCollector, suspending while
 * collecting.
 */
package com.weltabex.easytemp.activities.details

class CoordinatesCollectionJob(private val activity: DetailsActivity) {
    suspend fun collectCoordinates() {
        activity.mapViewModel.coordinates.collect(CoordinatesCollector(activity))
    }
}
