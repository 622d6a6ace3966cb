/*
 * Base for firmware updaters that receive Bluetooth GATT callbacks, holding an UpdateListener for
 * progress and status and an activity class for notifications. checkZip classifies a zipped
 * firmware package by reading its manifest.json and checking which keys its "manifest" object
 * holds; ImageType maps between these kinds and raw byte codes. DFUState lists the stages reported
 * to the listener.
 */
package com.zaldaro.utils.firmware;

import android.app.Activity;
import android.bluetooth.BluetoothGattCallback;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONObject;

public class BaseFWUpdater extends BluetoothGattCallback {
    protected UpdateListener listener;
    protected Class<? extends Activity> notificationTarget;

    protected Class<? extends Activity> getNotificationTarget() {
        return notificationTarget;
    }

    /**
     * Returns this so calls can be chained, as in setListener(l).startUpdate().
     */
    public BaseFWUpdater setListener(UpdateListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * The scan stops at the first manifest.json whose manifest object is missing or has a known
     * key; otherwise it goes on to later entries. Any exception is logged and the type found so
     * far, unknown by default, is returned. Closing the ZipInputStream also closes the given
     * stream.
     */
    public static ImageType checkZip(InputStream stream) {
        ImageType type = ImageType.unknown;
        ZipInputStream zipStream = null;
        try {
            zipStream = new ZipInputStream(stream);
            ZipEntry entry;
            while ((entry = zipStream.getNextEntry()) != null) {
                if ("manifest.json".equalsIgnoreCase(entry.getName())) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] chunk = new byte[4096];
                    int n;
                    while ((n = zipStream.read(chunk)) != -1) out.write(chunk, 0, n);
                    byte[] buffer = out.toByteArray();

                    zipStream.closeEntry();
                    JSONObject json = new JSONObject(new String(buffer));
                    JSONObject manifestObject = json.optJSONObject("manifest");
                    if (manifestObject == null) {
                        type = ImageType.unknown;
                        break;
                    } else if (manifestObject.has("application")) {
                        type = ImageType.app;
                        break;
                    } else if (manifestObject.has("bootloader") ||
                            manifestObject.has("softdevice_bootloader")) {
                        type = ImageType.bootloader;
                        break;
                    } else if (manifestObject.has("softdevice")) {
                        type = ImageType.softdevice;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            Log.e("FWUpdater", String.valueOf(e.getMessage()));
        } finally {
            try {
                if (zipStream != null) {
                    zipStream.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }

        return type;
    }

    public BaseFWUpdater startUpdate() {
        return this;
    }

    public interface UpdateListener {
        void onProgressChanged(int progress, float speed, float aveSpeed);
        void onStatusChanged(DFUState state, String notice);
    }

    public enum ImageType {
        /**
         * softdevice and unknown have a null raw, so fromRaw never returns them.
         */
        app(Byte.parseByte("01")), bootloader(Byte.parseByte("00")), softdevice, unknown;

        public Byte raw;
        ImageType() {}

        ImageType(Byte raw) {
            this.raw = raw;
        }

        public static ImageType fromRaw(byte value) {
            for (ImageType i : ImageType.values()) {
                // The Byte is unboxed and compared by value: 1 gives app, 0 gives bootloader, and
                // any other value, such as 2, gives null.
                if (i.raw != null && i.raw == value) return i;
            }

            return null;
        }
    }

    public enum DFUState {
        idle, error, enter_in_dfu, connecting_bootloader, waiting_bootloader, connecting, starting_update, updating, completed, checkingState, uploadingData, restartingBeacon
    }
}
