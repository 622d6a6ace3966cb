package com.medavox.library.mutime;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;

import org.apache.commons.net.ntp.NTPUDPClient;
import org.apache.commons.net.ntp.TimeInfo;

import java.io.IOException;
import java.net.InetAddress;

/**
 * Stand-in for MuTime (not served by the registries here): the time of an NTP server, asked with
 * commons-net's NTPUDPClient and kept as an offset from the phone's uptime clock, on disk too when
 * caching is on, so that it survives a restart of the app but not of the phone.
 */
public class MuTime {
    private static final String PREFS = "mutime";
    private static SharedPreferences cache;
    private static long bootTime;
    private static boolean synced;

    public static synchronized void enableDiskCaching(Context context) {
        cache = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        long cachedBootTime = cache.getLong("boot_time", 0);
        // A reboot restarts the uptime clock: an offset from before it is void.
        if (cachedBootTime != 0 && Math.abs(cachedBootTime - (System.currentTimeMillis() - SystemClock.elapsedRealtime())) < 60000) {
            bootTime = cache.getLong("true_boot_time", 0);
            synced = true;
        }
    }

    /**
     * @throws IllegalStateException while no server was asked successfully
     */
    public static synchronized long now() {
        if (!synced) throw new IllegalStateException("The time was never synced");
        return bootTime + SystemClock.elapsedRealtime();
    }

    public static void requestTimeFromServer(String ntpHost) throws IOException {
        NTPUDPClient client = new NTPUDPClient();
        client.setDefaultTimeout(10000);
        try {
            client.open();
            TimeInfo info = client.getTime(InetAddress.getByName(ntpHost));
            info.computeDetails();
            Long offset = info.getOffset();
            if (offset == null) throw new IOException("No time offset from " + ntpHost);
            long trueBootTime = System.currentTimeMillis() + offset - SystemClock.elapsedRealtime();
            synchronized (MuTime.class) {
                bootTime = trueBootTime;
                synced = true;
                if (cache != null) {
                    cache.edit().putLong("true_boot_time", trueBootTime)
                            .putLong("boot_time", System.currentTimeMillis() - SystemClock.elapsedRealtime()).apply();
                }
            }
        } finally {
            client.close();
        }
    }
}
