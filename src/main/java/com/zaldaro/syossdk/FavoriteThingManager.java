/*
 * Lazily created singleton that reads the favorites for hierarchy groups, reads one thing's
 * favorite flag and sets that flag, each through an asynchronous SyosAPI call whose outcome is
 * broadcast to every delegate in the inherited callbacks. All three share the single error
 * callback onFavoriteManagerError, so a listener can't tell from it which request failed.
 */
package com.zaldaro.syossdk;

import com.zaldaro.syossdk.objects.ThingFavorite;
import com.zaldaro.syossdk.restapi.ApiMethod;
import com.zaldaro.syossdk.restapi.MCCBManager;
import com.zaldaro.syossdk.restapi.PartialAsyncResult;

public class FavoriteThingManager extends MCCBManager<FavoriteThingManagerDelegate> {
    /**
     * volatile so that the double-checked locking in getInstance hands other threads a fully
     * constructed instance.
     */
    private static volatile FavoriteThingManager sSoleInstance;

    public static FavoriteThingManager getInstance(){
        if (sSoleInstance == null){ //if there is no instance available... create new one
            synchronized (FavoriteThingManager.class) {
                if (sSoleInstance == null) sSoleInstance = new FavoriteThingManager();
            }
        }

        return sSoleInstance;
    }

    public void getFavoriteThings(int[] hierarchyGroupIds) {
        SyosAPI.getFavorites(hierarchyGroupIds).execute(new PartialAsyncResult<ThingFavorite[]>() {
            @Override
            public void success(ThingFavorite[] result, ApiMethod<ThingFavorite[]> request) {
                for(FavoriteThingManagerDelegate delegate: callbacks) delegate.onGetFavorites(result);
            }

            @Override
            public boolean error(Exception e, ApiMethod<ThingFavorite[]> request) {
                for(FavoriteThingManagerDelegate delegate: callbacks) delegate.onFavoriteManagerError(e);
                return super.error(e, request);
            }
        });
    }

    public void getFavoriteStatus(int thingId) {
        SyosAPI.getFavoriteStatus(thingId).execute(new PartialAsyncResult<Boolean>() {
            @Override
            public void success(Boolean result, ApiMethod<Boolean> request) {
                // The thingId is captured from the method argument, so a listener can match the
                // answer to its request when several are in flight.
                for(FavoriteThingManagerDelegate delegate: callbacks) delegate.onGetFavoriteStatus(thingId, result);
            }

            @Override
            public boolean error(Exception e, ApiMethod<Boolean> request) {
                for(FavoriteThingManagerDelegate delegate: callbacks) delegate.onFavoriteManagerError(e);
                return super.error(e, request);
            }
        });
    }

    public void setFavorite(int thingId, boolean isFavorite) {
        SyosAPI.setFavoriteStatus(thingId, isFavorite).execute(new PartialAsyncResult<Boolean>() {
            @Override
            public void success(Boolean result, ApiMethod<Boolean> request) {
                // The Boolean the server returned is not checked: any success reports the change
                // with just the thingId, and the new state is not passed on.
                for(FavoriteThingManagerDelegate delegate: callbacks) delegate.onSetFavoriteStatus(thingId);
            }

            @Override
            public boolean error(Exception e, ApiMethod<Boolean> request) {
                for(FavoriteThingManagerDelegate delegate: callbacks) delegate.onFavoriteManagerError(e);
                return super.error(e, request);
            }
        });
    }
}
