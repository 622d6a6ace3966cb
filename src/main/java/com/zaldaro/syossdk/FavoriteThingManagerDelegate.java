/*
 * Listener for FavoriteThingManager; the status callbacks carry the thingId the request was made
 * for.
 */
package com.zaldaro.syossdk;

import com.zaldaro.syossdk.objects.ThingFavorite;

public interface FavoriteThingManagerDelegate {
    void onGetFavorites(ThingFavorite[] allFavorites);
    void onGetFavoriteStatus(int thingId, Boolean isFavorite);
    void onSetFavoriteStatus(int thingId);
    void onFavoriteManagerError(Exception e);
}
