/*
 * Keeps one shared instance that loads the user's stores, tracks which store is current, and
 * caches a map for it. A store fetch drops deleted entries, sorts the rest by name, restores the
 * saved current store, then fetches companies to attach icons before notifying every registered
 * delegate. The current store is saved under a key that includes the signed-in user's id, so most
 * setters and loaders need a current user. A single map cache, shared by the map and list
 * requests, is cleared whenever the current store changes.
 */
package com.zaldaro.syossdk;

import android.util.Log;

import com.zaldaro.syossdk.objects.Company;
import com.zaldaro.syossdk.objects.StoreData;
import com.zaldaro.syossdk.objects.StoreMap;
import com.zaldaro.syossdk.restapi.ApiException;
import com.zaldaro.syossdk.restapi.ApiMethod;
import com.zaldaro.syossdk.restapi.MCCBManager;
import com.zaldaro.syossdk.restapi.PartialAsyncResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

public class StoreManager extends MCCBManager<StoreManagerDelegate> {
    /**
     * Volatile so the double-checked locking in getInstance never hands another thread a partly
     * built instance.
     */
    private static volatile StoreManager instance = null;
    /**
     * A per-user key is built by appending the current user's id, so users on one device keep
     * separate saved stores.
     */
    private static final String CURRENT_STORE_KEY = "easy_temp_current_store";
    private static final String STORES_KEY = "easy_temp_stores";
    /**
     * Null means the list has not been fetched yet, which several methods use to decide whether to
     * fetch first; an empty array is a loaded list with no live stores.
     */
    private StoreData[] stores = null;
    private StoreData currentStore;
    /**
     * True from the start of uploadStoreData until a final callback, which happens only after the
     * company request ends on the success path, so a second loadStores during that time does
     * nothing.
     */
    private boolean isUploadingStoreData = false;
    private StoreMap currentStoreMap = null;
    /**
     * Epoch milliseconds of the last cached map reply; getCurrentStoreMap measures the map's age
     * from it.
     */
    private long currentStoreMapLoadTime = 0;

    public static StoreManager getInstance() {
        if (instance == null) {
            synchronized (StoreManager.class) {
                if (instance == null) {
                    instance = new StoreManager();
                }
            }
        }
        return instance;
    }

    public void resetStoreMap() {
        currentStoreMap = null;
    }

    /**
     * Returns the cached map straight away; any refresh is asynchronous and only updates the cache
     * for a later call.
     */
    public StoreMap getCurrentStoreMap() {
        if (currentStoreMap != null) {
            long timeElapsed = (new Date()).getTime() - currentStoreMapLoadTime;
            // 60*1000*50 is 3,000,000 ms, so after 50 minutes the stale map is dropped and this
            // call returns null.
            if (timeElapsed > (60*1000*50) ) {
                currentStoreMap = null;
            }

            // After one minute a background refresh starts with no callback, so at 30 minutes the
            // old map is returned and a reload begins, and at 55 minutes null is returned and a
            // reload still begins.
            if (timeElapsed > (60 * 1000)) {
                if (currentStore != null) {
                    apiGetStoreMap(currentStore.getStoreId(), null);
                }

            }

        }
        return currentStoreMap;
    }

    public void setCurrentStoreMap(StoreMap map) {
        currentStoreMap = map;
    }

    /**
     * Clears all in-memory store state; the saved current-store key is deleted only when a user is
     * signed in, since the key needs that user's id.
     */
    public void clientChangeReset() {
        currentStore = null;
        stores = null;
        currentStoreMap = null;
        if (AuthManager.getInstance().getCurrentUser() == null) {
            return;
        }
        Log.d("StoreManager", "delete key = " + CURRENT_STORE_KEY + AuthManager.getInstance().getCurrentUser().getId());
        DataStore.getInstance().deleteData(CURRENT_STORE_KEY + AuthManager.getInstance().getCurrentUser().getId());
    }


    public StoreData getCurrentStore() {

        if (currentStore != null) {
            return currentStore;
        }
        return null;

    }

    /**
     * Falls back to the first store in name order when none is current; null if the list is
     * missing or empty.
     */
    public StoreData getCurrentOrFirstStore() {
        StoreData ret = getCurrentStore();
        if (ret != null) {
            return ret;
        }
        if (stores == null || stores.length == 0 ) {
            return null;
        }
        return stores[0];
    }

    /**
     * If the list is not loaded it is fetched first and the search runs in the callback; a failed
     * fetch is silently ignored.
     */
    public void setCurrentStore(int storeId) {

        if (stores == null) {

            getStores(new DownloadCallbackInterface<StoreData>() {
                @Override
                public void onDownloadFinished(StoreData result) {

                    searchStoreAndSet(storeId);
                }

                @Override
                public void onDownloadError(Exception ex) {

                }
            });

            return;
        }

        // Skips the search when the id is already current; the fetch path above has no such check
        // and relies on the reference check in setCurrentStore.
        if (currentStore != null) {
            if (currentStore.getStoreId() == storeId) {
                return;
            }
        }
        searchStoreAndSet(storeId);
    }

    /**
     * Synchronous variant: never fetches, so it returns false until the store list is loaded, and
     * true when the id is already current or found.
     */
    public boolean changeCurrentStore(int storeId) {
        if (stores == null) {
            return false;
        }

        if (currentStore != null && currentStore.getStoreId() == storeId) {
            return true;
        }

        return searchStoreAndSet(storeId);
    }

    /**
     * The callback receives true when the id is found, false when it is not; fetch errors are
     * passed through, and a null callback is allowed.
     */
    public void changeCurrentStoreById(int storeId, DownloadCallbackInterface<Boolean> cb) {
        if (stores == null) {
            getStores(new DownloadCallbackInterface<StoreData>() {

                @Override
                public void onDownloadFinished(StoreData result) {
                    boolean changed = searchStoreAndSet(storeId);
                    if (changed) {
                        if (cb != null) {
                            cb.onDownloadFinished(true);
                        }
                        return;
                    }
                    if (cb != null) {
                        cb.onDownloadFinished(false);
                    }
                }

                @Override
                public void onDownloadError(Exception ex) {
                    if (cb != null) {
                        cb.onDownloadError(ex);
                    }
                }
            });
            return;
        }

        boolean changed = searchStoreAndSet(storeId);
        if (changed) {
            if (cb != null) {
                cb.onDownloadFinished(true);
            }
            return;
        }
        if (cb != null) {
            cb.onDownloadFinished(false);
        }
    }

    /**
     * Linear scan by id; requires stores to be non-null, which every caller checks or ensures by
     * fetching first.
     */
    private boolean searchStoreAndSet(int storeId) {
        for (StoreData store : stores) {
            if (store.getStoreId() == storeId) {
                setCurrentStore(store);
                return true;
            }
        }
        return false;
    }

    /**
     * Compares by reference, so a different object with the same id still replaces the current
     * store and clears the map.
     */
    public void setCurrentStore(StoreData store) {
        if (currentStore == store) {
            return;
        }

        currentStore = store;
        // Clearing deletes the saved key and a new store is saved, so the choice survives
        // restarts; both paths dereference the current user.
        if (currentStore == null) {

            DataStore.getInstance().deleteData(CURRENT_STORE_KEY + AuthManager.getInstance().getCurrentUser().getId());
        } else {

            DataStore.getInstance().saveData(CURRENT_STORE_KEY + AuthManager.getInstance().getCurrentUser().getId(), currentStore);
        }
        // The cached map belonged to the previous store, so it is dropped and the next
        // getCurrentStoreMap returns null.
        currentStoreMap = null;
    }


    public void loadStores() {

        uploadStoreData();

    }

    private void uploadStoreData() {

        // Stops overlapping loads.
        if (isUploadingStoreData) {
            return;
        }
        isUploadingStoreData = true;
        SyosAPI.getAllStores()
                .execute(new PartialAsyncResult<StoreData[]>() {
                    @Override
                    public void success(StoreData[] data, ApiMethod<StoreData[]> context) {
                        // A null or empty reply ends the load with an error to each delegate;
                        // clients with id 289 get a different message from all others.
                        if (data == null || data.length == 0) {
                            isUploadingStoreData = false;

                            for (StoreManagerDelegate callback : callbacks) {
                                if (AuthManager.getInstance().getCurrentUser().getClientId() == 289) {
                                    callback.onStoresError(new ApiException("Bem-vindo! Seu acesso está quase pronto! Solicite ao gestor a vinculação de unidades para iniciar o monitoramento.", "no_stores"));
                                } else {
                                    callback.onStoresError(new ApiException("No stores found", "no_stores"));
                                }

                            }
                            return;
                        }

                        ArrayList<StoreData> storeList = new ArrayList<>();
                        ArrayList<Integer> ids = new ArrayList<>();
                        for (StoreData s: data) {
                            // Deleted stores are dropped before sorting and never reach delegates.
                            if (!s.isDeleted()) {
                                storeList.add(s);
                                ids.add(s.getStoreId());
                            }

                        }

                        // sort
                        StoreData[] storeArray = storeList.toArray(new StoreData[0]);
                        // Case-sensitive String order by name, so "Zeta" sorts before "alpha"; a
                        // null name would throw here.
                        Arrays.sort(storeArray, (a, b) -> {

                            return a.getName().compareTo(b.getName());
                        });

                        // set current store
                        stores = storeArray;

                        // The saved current store is restored only when none is set in memory, so
                        // a choice already made in this session is kept.
                        if (currentStore == null) {
                            currentStore = DataStore.getInstance().loadData(CURRENT_STORE_KEY + AuthManager.getInstance().getCurrentUser().getId(), new StoreData());
                        }

                        // collect data from companies

                        getCompanies();
                    }

                    @Override
                    public boolean error(Exception ret, ApiMethod<StoreData[]> context) {
                        // The flag is reset after notifying, so a delegate that calls loadStores
                        // from onStoresError is still ignored.
                        for (StoreManagerDelegate callback : callbacks) {
                            callback.onStoresError(ret);
                        }
                        isUploadingStoreData = false;
                        return super.error(ret, context);
                    }
                });
    }

    /**
     * Unlike loadStores this always fetches, has no overlap guard, and always replaces the current
     * store with the saved one; delegates are still notified through getCompanies.
     */
    public void getStores(DownloadCallbackInterface<StoreData> callback) {
        SyosAPI.getAllStores().execute(new PartialAsyncResult<StoreData[]>() {
            @Override
            public void success(StoreData[] data, ApiMethod<StoreData[]> context) {
                if (data == null || data.length == 0) {
                    // Clears the shared flag even though this method never set it.
                    isUploadingStoreData = false;
                    if (callback != null) {
                        callback.onDownloadError(new ApiException("No stores found", "no_stores"));
                    }

                    return;
                }

                ArrayList<StoreData> storeList = new ArrayList<>();
                ArrayList<Integer> ids = new ArrayList<>();
                for (StoreData s: data) {
                    if (!s.isDeleted()) {
                        storeList.add(s);
                        ids.add(s.getStoreId());
                    }

                }

                // sort
                StoreData[] storeArray = storeList.toArray(new StoreData[0]);
                Arrays.sort(storeArray, (a, b) -> {

                    return a.getName().compareTo(b.getName());
                });

                // set current store
                stores = storeArray;

                // The passed callback receives this restored store, which may differ from any
                // object in the new list.
                currentStore = DataStore.getInstance().loadData(CURRENT_STORE_KEY + AuthManager.getInstance().getCurrentUser().getId(), new StoreData());


                // collect data from companies

                getCompanies();

                if (callback != null) {
                    // Runs before the company request ends, so stores here may not yet have their
                    // icons.
                    callback.onDownloadFinished(currentStore);
                }


            }

            @Override
            public boolean error(Exception ret, ApiMethod<StoreData[]> context) {
                // Failures reach both the registered delegates and the passed callback.
                for (StoreManagerDelegate callback : callbacks) {
                    callback.onStoresError(ret);
                }
                if (callback != null) {
                    callback.onDownloadError(ret);
                }
                isUploadingStoreData = false;
                return super.error(ret, context);
            }
        });
    }

    /**
     * Runs only after stores has been assigned; every path ends the load by resetting the flag and
     * notifying delegates.
     */
    private void getCompanies() {
        SyosAPI.getAllCompanies().execute(new PartialAsyncResult<Company[]>() {
            @Override
            public void success(Company[] data, ApiMethod<Company[]> context) {
                // Matching is by exact company name, checking each store against each company; the
                // icon is HOST_URL followed by the company's icon address.
                if (data != null && data.length != 0) {
                    // set companies
                    for (StoreData store : stores) {

                        for (Company company : data) {
                            if (company.getName() != null) {
                                if (company.getName().equals(store.getCompanyName())) {
                                    store.setCompanyIcon(Utils.HOST_URL + company.getIconAddress());
                                }
                            }
                        }
                    }
                    // finally, callback .
                    for (StoreManagerDelegate callback : callbacks) {
                        callback.onStoresLoad(stores);
                    }
                    isUploadingStoreData = false;
                } else {
                    isUploadingStoreData = false;
                    for (StoreManagerDelegate callback : callbacks) {
                        callback.onStoresLoad(stores);
                    }
                }

            }

            // A company failure is reported as a store error even though the store list was
            // loaded.
            @Override
            public boolean error(Exception ret, ApiMethod<Company[]> context) {
                for (StoreManagerDelegate callback : callbacks) {
                    callback.onStoresError(ret);
                }
                isUploadingStoreData = false;
                return super.error(ret, context);
            }
        });
    }


    /**
     * The callback always receives the map, but it is cached only when no store is current or the
     * id matches, so a late reply for a previous store does not replace the cache.
     */
    public void apiGetStoreMap(int storeId, DownloadCallbackInterface<StoreMap> callback) {
        SyosAPI.getStoreMap(storeId).execute(new PartialAsyncResult<StoreMap>() {
            @Override
            public void success(StoreMap data, ApiMethod<StoreMap> context) {
                if (currentStore == null || currentStore.getStoreId() == storeId) {
                    // Resetting the load time restarts both the one-minute refresh and the
                    // 50-minute expiry in getCurrentStoreMap.
                    currentStoreMapLoadTime = new Date().getTime();
                    currentStoreMap = data;
                }
                if (callback != null) {
                    callback.onDownloadFinished(data);
                }
            }

            @Override
            public boolean error(Exception ret, ApiMethod<StoreMap> context) {
                ret.printStackTrace();
                if (callback != null) {

                    callback.onDownloadError(ret);
                }
                return super.error(ret, context);
            }
        });
    }

    public void apiGetStoreList(int storeId, DownloadCallbackInterface<StoreMap> callback) {
        SyosAPI.getStoreList(storeId).execute(new PartialAsyncResult<StoreMap>() {
            @Override
            public void success(StoreMap data, ApiMethod<StoreMap> context) {
                // This shares the single map cache with apiGetStoreMap; a late reply for a store
                // that is no longer current is not cached.
                if (currentStore == null || currentStore.getStoreId() == storeId) {
                    currentStoreMapLoadTime = new Date().getTime();
                    currentStoreMap = data;
                }
                if (callback != null) {
                    callback.onDownloadFinished(data);
                }
            }

            @Override
            public boolean error(Exception ret, ApiMethod<StoreMap> context) {
                ret.printStackTrace();
                if (callback != null) {
                    callback.onDownloadError(ret);
                }
                return super.error(ret, context);
            }
        });
    }

    /**
     * Searches only the loaded list and returns null, without fetching, when it is missing.
     */
    private StoreData findStore(int id) {
        if (stores == null) {
            return null;
        }
        for (StoreData store : stores) {
            if (store.getStoreId() == id) {
                return store;
            }
        }
        return null;
    }

    /**
     * Checks the current store, then the loaded list, then fetches; the callback must be non-null,
     * since every path calls it without a check.
     */
    public void getStoreData(int storeId, DownloadCallbackInterface<StoreData> callback) {
        if (currentStore == null || currentStore.getStoreId() != storeId) {
            StoreData store = findStore(storeId);
            if (store != null) {

                callback.onDownloadFinished(store);
            } else {
                // getStores also replaces the current store with the saved one before this
                // callback runs.
                getStores(new DownloadCallbackInterface<StoreData>() {
                    @Override
                    public void onDownloadFinished(StoreData data) {
                        StoreData storeInner = findStore(storeId);
                        if (storeInner != null) {
                            callback.onDownloadFinished(storeInner);
                        } else {
                            // The fetch worked but the id is not among the non-deleted stores.
                            callback.onDownloadError(new ApiException("Store not found", "no_store"));
                        }

                    }

                    @Override
                    public void onDownloadError(Exception ex) {
                        callback.onDownloadError(ex);

                    }
                });
            }
        } else {
            callback.onDownloadFinished(currentStore);
        }
    }

}
