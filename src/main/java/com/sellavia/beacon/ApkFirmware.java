/*
 * Keeps a downloaded APK for one firmware id in the app cache, as sdkcache/app<id>.apk, and hands
 * it out as a content URI for installation. The file counts as ready when it already existed at
 * construction or once save has written it.
 */
package com.sellavia.beacon;

import android.content.Context;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ApkFirmware {
    private final long firmwareId;
    private final File dir;
    private File file;

    public ApkFirmware(long firmwareId) {
        this.firmwareId = firmwareId;

        this.dir = new File(BeaconSDKInt.getContext().getCacheDir(), "sdkcache");
        if (!dir.exists()) {
            dir.mkdirs();
        }

        File f = new File(dir, "app" + firmwareId + ".apk");
        if (f.exists()) {
            this.file = f;
        }
    }

    public long getFirmwareId() {
        return this.firmwareId;
    }

    public boolean isReadyToInstall() {
        return this.file != null;
    }

    /**
     * Returns null until the file is ready, so callers must check isReadyToInstall or the result.
     */
    public Uri getUri(Context context) {
        if (this.file == null) {
            return null;
        }

        // content URI served by the SDK's FileProvider
        return FileProvider.getUriForFile(context, "com.sellavia.beacon.SDKFileProvider", this.file);
    }

    public void save(byte[] data) throws IOException {
        // Writes the whole byte array, replacing any earlier file for the same id.
        this.file = new File(dir, "app" + firmwareId + ".apk");
        FileOutputStream fos = new FileOutputStream(this.file);
        try {
            fos.write(data);
        } finally {
            fos.close();
        }
    }
}
