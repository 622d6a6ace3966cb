/*
 * Wraps an Android partial wake lock under a prefixed name and logs each acquire and release at
 * verbose level unless silenced. The static factory builds the lock and acquires it either
 * indefinitely or with a timeout. If anything there throws, it logs the error and returns an
 * instance with no wake lock, on which acquire and release do nothing and isHeld returns false, so
 * callers get a usable object either way. Log lines include the wake lock's identity hash to tell
 * apart instances sharing a name.
 */
package com.sellavia.beacon;

import android.content.Context;
import android.os.PowerManager;

import com.zaldaro.syossdk.Logger;

class PowerLock {
    private final static Logger log = Logger.getLogger(PowerLock.class);

    private String name;
    private PowerManager.WakeLock wakeLock;

    /**
     * Verbose logging stays on unless the factory or a caller sets this flag.
     */
    private boolean isSilent = false;

    public PowerLock(String name, PowerManager.WakeLock wakeLock) {
        this(name);
        this.wakeLock = wakeLock;
    }

    public PowerLock(String name) {
        this.name = name;
    }

    /**
     * Every factory overload is static synchronized, so concurrent creations run one at a time on
     * the class lock.
     */
    public static synchronized PowerLock acquirePowerLock(String stickyLockName) {
        return acquirePowerLock(stickyLockName, 0L, false);
    }

    public static synchronized PowerLock acquirePowerLock(String stickyLockName, long autoReleaseAfter) {
        return acquirePowerLock(stickyLockName, autoReleaseAfter, false);
    }

    public static synchronized PowerLock acquirePowerLock(String stickyLockName, long autoReleaseAfter, boolean silent) {
        // The prefixed name is used both as the system wake lock tag and in the log lines.
        String name = "bethinc:" + stickyLockName;
        try {
            Context context = BeaconSDKInt.getContext();
            PowerManager powerMgr = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            PowerManager.WakeLock wakeLock = powerMgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, name);
            PowerLock powerLock = new PowerLock(name, wakeLock);
            powerLock.setSilent(silent);
            // A zero value means acquire with no automatic release.
            if (autoReleaseAfter != 0) {
                powerLock.acquire(autoReleaseAfter);
            } else {
                powerLock.acquire();
            }
            return powerLock;
        } catch (Exception ex) {
            log.noticeError(ex);
        }

        // Reached only on failure; the fallback keeps the name and silent flag but holds no wake
        // lock.
        PowerLock pl = new PowerLock(name);
        pl.setSilent(silent);
        return pl;
    }

    /**
     * Acquire the partial wake lock permanently.
     *
     */
    public void acquire() {
        if (wakeLock == null) {
            return;
        }
        wakeLock.acquire();
        if (!isSilent) {
            log.v(name + "(" + Integer.toHexString(System.identityHashCode(wakeLock)) + ") is acquired permanently.");
        }
    }

    /**
     * Acquire the partial wake lock for indicated timeout.
     *
     * @param timeout timeout in ms, after which the lock will be released automatically.
     */
    public void acquire(long timeout) {
        if (wakeLock == null) {
            return;
        }
        wakeLock.acquire(timeout);
        if (!isSilent) {
            log.v(name + "(" + Integer.toHexString(System.identityHashCode(wakeLock)) + ") is acquired. Autorelease after " + String.valueOf(timeout));
        }
    }

    /**
     * Check if Power Lock is held.
     *
     * @return true if the lock is held.
     */
    public boolean isHeld() {
        return wakeLock != null && wakeLock.isHeld();
    }

    /**
     * Release the Power Lock.
     */
    public void release() {
        if (wakeLock == null) {
            return;
        }
        // A timed lock may already have released itself, and releasing an unheld wake lock throws,
        // so the state is checked first.
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
        if (!isSilent) {
            log.v(name + "(" + Integer.toHexString(System.identityHashCode(wakeLock)) + ") is released");
        }
    }

    /**
     * Set the flag to work silently (without Verbose logging)
     *
     * @param silent flag to work silently
     */
    public void setSilent(boolean silent) {
        this.isSilent = silent;
    }
}
