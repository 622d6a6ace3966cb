/*
 * Before a history link is opened, other installed packages that declare a service with the class
 * name in SERVICE are asked, one after another, whether they hold the device.
 * checkDownloadPossible walks the packages and calls ask for each match. ask binds the service and
 * sends one message with the MAC and a beacon id built from the MAC, namespace id and instance id.
 * It then waits up to ANSWER_TIMEOUT for a reply handled on a private HandlerThread. The first
 * answer of 0 ends the walk with an exception; silence, a failed bind or a failed send all count
 * as 1.
 */
package com.sellavia.beaconhistory;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;

import com.zaldaro.utils.SyosDescriptor;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Asks the other apps that carry this SDK, through their com.sellavia.beacon.ConcurrentService,
 * whether one of them is about to load the same device's history: only one phone app may hold the
 * history link. An app that doesn't answer in time doesn't hold it.
 */
class ConcurrentResolver {
    /**
     * Compared with ServiceInfo.name, so the other app's service must be declared under exactly
     * this class name.
     */
    private static final String SERVICE = "com.sellavia.beacon.ConcurrentService";
    private static final int MSG_CHECK_HISTORY_CONNECTION = 1;
    /**
     * Milliseconds to wait per app; the apps are asked in turn, so n silent apps can block the
     * caller for about n times this.
     */
    private static final long ANSWER_TIMEOUT = 3000;

    static void checkDownloadPossible(Context ctx, String mac, SyosDescriptor descriptor) throws Exception {
        for (PackageInfo info : ctx.getPackageManager().getInstalledPackages(PackageManager.GET_SERVICES)) {
            // The app's own package is skipped, so it never waits on its own service.
            if (info.services == null || info.packageName.equals(ctx.getPackageName())) continue;
            for (ServiceInfo service : info.services) {
                if (SERVICE.equals(service.name)
                        && ask(ctx, new ComponentName(info.packageName, SERVICE), mac, mac + descriptor.getNamespaceId() + descriptor.getInstanceId()) == 0) {
                    throw new Exception("History is being loaded by " + info.packageName);
                }
            }
        }
    }

    /**
     * @return the service's answer: 0 when the other app holds the device, else 1
     */
    private static int ask(Context ctx, ComponentName component, String mac, String beaconId) throws InterruptedException {
        final CountDownLatch answered = new CountDownLatch(1);
        // Starts at 1, so a timeout, a disconnect or a failed send leaves the answer as "not
        // held".
        final AtomicInteger result = new AtomicInteger(1);
        HandlerThread thread = new HandlerThread("ConcurrentResolver");
        thread.start();
        // Replies are handled on the HandlerThread's looper, not the caller's, so they can arrive
        // while the calling thread blocks in await.
        final Messenger replyTo = new Messenger(new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                result.set(msg.getData().getInt("result", 1));
                answered.countDown();
            }
        });
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                Bundle bundle = new Bundle();
                bundle.putString("beaconID", beaconId);
                bundle.putString("mac", mac);
                Message msg = Message.obtain(null, MSG_CHECK_HISTORY_CONNECTION);
                msg.setData(bundle);
                msg.replyTo = replyTo;
                try {
                    new Messenger(binder).send(msg);
                } catch (Exception e) {
                    // A failed send releases the wait at once, with result still 1.
                    answered.countDown();
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                answered.countDown();
            }
        };
        boolean bound = ctx.bindService(new Intent().setComponent(component), connection, Context.BIND_AUTO_CREATE);
        try {
            // await returns on a countDown or when the timeout runs out; in both cases whatever
            // result holds at that moment is returned.
            if (bound) answered.await(ANSWER_TIMEOUT, TimeUnit.MILLISECONDS);
            return result.get();
        } finally {
            if (bound) ctx.unbindService(connection);
            // quitSafely lets messages already due on the thread run before its looper ends.
            thread.quitSafely();
        }
    }
}
