/*
 * Caches per-beacon key lists fetched through BesashiApi and uses them to decrypt beacon payloads
 * and to build signed 16-byte responses. checkBeacon decides whether a fetch is needed and runs it
 * either inline or on a shared two-thread pool. Results are stored in beacons and beaconKeys under
 * a string joining namespace id, instance id and firmware version. A null entry in beaconKeys
 * records a denied request: signing then falls back to signOnServer, and decryption returns null.
 * A logout event empties both maps, so keys are requested again afterwards.
 */
package com.sellavia.beacon;

import com.zaldaro.utils.EncryptionManager;
import com.zaldaro.utils.EncryptionManagerException;
import com.zaldaro.utils.EncryptionManager.KeyValidCheck;
import com.zaldaro.syossdk.Logger;
import com.zaldaro.utils.SyosDescriptor;
import com.zaldaro.utils.Util;
import com.sellavia.beacon.restapi.ApiException;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadLocalRandom;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SyosEncryptionManager implements EncryptionManager {
    /**
     * Shared by all instances, so at most two background key requests run at once.
     */
    public static Executor executor = Executors.newFixedThreadPool(2);
    /**
     * A beacon appears here only after its request succeeded or was denied; while it is absent,
     * checkBeacon requests keys on every call.
     */
    private HashMap<String, SyosDescriptor> beacons;
    /**
     * An absent entry means no answer yet, while an entry mapped to null means access was denied.
     */
    private HashMap<String, KeyHolder> beaconKeys;
    /**
     * Earliest millisecond time at which a denied beacon may be asked again; it is read and
     * written under the beacons lock.
     */
    private HashMap<String, Long> nextRetry = new HashMap<>();
    private Logger log = Logger.getLogger(this);

    public SyosEncryptionManager() {
        beacons = new HashMap<>();
        beaconKeys = new HashMap<>();
        // EventBus rejects registering the same subscriber twice, hence the check; registration is
        // what lets onLoggedOutEvent receive logout events.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    /**
     * Holds one beacon's keys plus the index of the key that last decrypted successfully; signData
     * encrypts with that preferred key, which is index 0 by default.
     */
    static class KeyHolder {
        private ArrayList<byte[]> keys = new ArrayList<>();
        private int preferred = 0;

        KeyHolder(ArrayList<byte[]> keys) {
            this.keys.addAll(keys);
        }

        void setPreferred(int setPreferred) {
            byte[] key = keys.get(setPreferred);
            preferred = setPreferred;
        }

        public byte[] getPreferredKey() {
            // Throws IndexOutOfBoundsException if the server returned an empty list.
            return keys.get(preferred);
        }

        public ArrayList<byte[]> getKeys() {
            // Returns a shallow copy of the list: callers can iterate it freely, but the byte
            // arrays are shared.
            return new ArrayList<>(keys);
        }
     }

    /**
     * A fetch runs when the beacon is unknown, when waitFlag forces it, or when a denial's retry
     * time has passed. For example, after a denial at time T the retry time is T+600000, so a call
     * at T+600001 fetches again. With waitFlag set, the fetch runs on the caller's thread, so the
     * caller sees the result.
     */
    synchronized void checkBeacon(SyosDescriptor desc, boolean waitFlag) {
        final String key = desc.getNamespaceId() + desc.getInstanceId() + desc.getFirmwareVersion();
        synchronized (beacons) {
            boolean keyDenied;
            synchronized (beaconKeys) {
                keyDenied = beaconKeys.containsKey(key) && beaconKeys.get(key) == null;
            }

            if (desc.wasEncrypted() //if encrypted
                && (!beacons.containsKey(key) //and doesn't exist,
                    || waitFlag  //or waitFlag is set,
                    || (keyDenied // or key is empty,
                        && nextRetry.containsKey(key)
                        && System.currentTimeMillis() > nextRetry.get(key)))) // and time is up?

            {
                Runnable runnable = () -> {
                    try {
                        synchronized (beacons) {
                            // Set before the request, so the ten-minute wait after a denial counts
                            // from the start of that attempt.
                            nextRetry.put(key, System.currentTimeMillis() + 10 * 60 * 1000);
                        }
                        log.i(String.format("Requesting key for %s", key));
                        ArrayList<byte[]> results = BesashiApi.getKeys(desc).execute();
                        synchronized (beacons) {
                            beacons.put(key, desc);
                        }
                        synchronized (beaconKeys) {
                            beaconKeys.put(key, new KeyHolder(results));
                        }

                    }
                    catch (Exception ex) {
                        // Only an ApiException whose message is "access denied", in any letter
                        // case, is recorded as a denial; other failures store nothing, so the next
                        // call tries again.
                        if (ex instanceof ApiException
                            && ex.getMessage().equalsIgnoreCase("access denied")) {
                            log.e(String.format("Access for key denied for %s", key));
                            synchronized (beacons) {
                                beacons.put(key, desc);
                            }
                            synchronized (beaconKeys) {
                                beaconKeys.put(key, null);
                            }
                        }
                        ex.printStackTrace();
                    }

                };
                if (waitFlag) {
                    runnable.run();
                } else {
                    executor.execute(runnable);
                }
            }
        }
    }



    @Override
    public synchronized byte[] decryptData(SyosDescriptor desc, byte[] data, KeyValidCheck keyValidCheck) throws EncryptionManagerException {
        // This call does not wait, so payloads from a newly seen beacon return null until its keys
        // arrive.
        checkBeacon(desc, false);

        byte[] result = null;
        if (!desc.wasEncrypted()) {
            result = data;
        } else {
            String key = desc.getNamespaceId()+desc.getInstanceId()+desc.getFirmwareVersion();
            synchronized (beaconKeys) {
                if (!beaconKeys.containsKey(key)) return null;
                if (beaconKeys.get(key) == null) return null;

                ArrayList<byte[]> keys = beaconKeys.get(key).getKeys();

                // Keys are tried in list order, and the first result accepted by keyValidCheck
                // makes that key preferred.
                for (int i = 0; i < keys.size(); i++) {
                    byte[] keyData = keys.get(i);
                    while (data.length < 16) data = Arrays.copyOf(data, 16);
                    result = com.zaldaro.utils.Util.decryptData(data, keyData);

                    if (keyValidCheck.checkValidity(result)) {
                        beaconKeys.get(key).setPreferred(i);
                        return result;
                    }

                    log.e(String.format("Check not passed for %s", key));
                }
                return null;
            }
        }

        return result;
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onLoggedOutEvent(AuthManager.LoggedOutEvent event) {
        synchronized (beacons) {
            beacons.clear();
        }

        synchronized (beaconKeys) {
            beaconKeys.clear();
        }
    }

    synchronized AuthResponse signOnServer(SyosDescriptor desc, byte[] data, boolean addLocation) throws Exception {
        return BesashiApi.signData(desc, data, addLocation).execute();
    }

    @Override
    public synchronized byte[] signData(SyosDescriptor desc, byte[] data) throws EncryptionManagerException {
        // The first 8 bytes are copied into the response, so shorter input is rejected.
        if (data.length < 8)
            throw new EncryptionManagerException(String.format("Bad data length - %d", data.length));

        // Waits for the key fetch, so the lookup below reflects the server's answer.
        checkBeacon(desc, true);

        ByteBuffer result = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN);

        byte[] keyData = null;

        if(desc.wasEncrypted())
        {
            String key = desc.getNamespaceId()+desc.getInstanceId()+desc.getFirmwareVersion();
            KeyHolder kh;
            synchronized(beaconKeys)
            {
                if(!beaconKeys.containsKey(key))
                    throw new EncryptionManagerException(String.format("Beacon key is not found - %s/%s", desc.getNamespaceId(), desc.getInstanceId()));
                kh = beaconKeys.get(key);
            }
            // With a key, the block is built locally and encrypted; after a denial, the server
            // signs it and the result is returned unencrypted.
            if(kh!=null) keyData = kh.getPreferredKey();
            else
            {
                try
                {
                    result.put(signOnServer(desc, data, false).getData());
                }catch (Exception e)
                {
                    throw new EncryptionManagerException(e.getMessage());
                }
                keyData = null;
            }
        }

        // Position zero means the server supplied nothing. The block is then data bytes 0–7, a
        // 4-byte user id and 4 random bytes, in little-endian order; user id 5 gives bytes 05 00
        // 00 00 at offsets 8–11.
        if (result.position() == 0) {
            result.put(data, 0, 8);
            result.putInt((int)getUserId());
            result.putInt(ThreadLocalRandom.current().nextInt());
        }

        if (keyData != null) {
            return Util.encryptData(result.array(), keyData);
        } else {
            return result.array();
        }
    }

    public synchronized AuthResponse signDataDeviceKey(SyosDescriptor desc, byte[] data) throws EncryptionManagerException {
        return signDataDeviceKey(desc, data, false);
    }
    /**
     * Here waitFlag becomes signOnServer's addLocation argument; checkBeacon is still asked not to
     * wait.
     */
    public synchronized AuthResponse signDataDeviceKey(SyosDescriptor desc, byte[] data, boolean waitFlag) throws EncryptionManagerException {
        if (data.length < 8)
            throw new EncryptionManagerException(String.format("Bad data length - %d", data.length));

        checkBeacon(desc, false);

        try {
            return signOnServer(desc, data, waitFlag);
        } catch (Exception e) {
            throw new EncryptionManagerException(e.getMessage());
        }
    }

    @Override
    public long getUserId() {
        // Returns 0 when no user is logged in.
        return BeaconSDK.isLoggedIn() ? BeaconSDK.getAppUser().getId() : 0L;
    }
}
