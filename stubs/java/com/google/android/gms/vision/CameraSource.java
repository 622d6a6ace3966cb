// Stand-in for Mobile Vision's CameraSource (com.google.android.gms.vision): the Robolectric host has no
// camera, so the frames come from a picture file, named by the system property easytemp.camera.picture
// (a file path), read at each start. While started, the picture goes to the detector every 150 ms from a
// background thread. start throws IOException, as a camera that cannot open does, without a readable picture.
package com.google.android.gms.vision;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class CameraSource {
    public static final String PICTURE_PROPERTY = "easytemp.camera.picture";
    private static final long FRAME_INTERVAL_MS = 150;

    private final Detector<?> detector;
    private ScheduledExecutorService frames;

    private CameraSource(Detector<?> detector) {
        this.detector = detector;
    }

    /** Starting a started camera does nothing. */
    public synchronized CameraSource start(SurfaceHolder surfaceHolder) throws IOException {
        if (frames != null) {
            return this;
        }
        String path = System.getProperty(PICTURE_PROPERTY);
        Bitmap picture = path == null ? null : BitmapFactory.decodeFile(path);
        if (picture == null) {
            throw new IOException("no camera picture: " + PICTURE_PROPERTY + " = " + path);
        }
        frames = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread thread = new Thread(r, "camera source frames");
            thread.setDaemon(true);
            return thread;
        });
        frames.scheduleWithFixedDelay(() -> detector.receiveFrame(new Frame.Builder().setBitmap(picture).build()),
                0, FRAME_INTERVAL_MS, TimeUnit.MILLISECONDS);
        return this;
    }

    public synchronized void stop() {
        if (frames != null) {
            frames.shutdownNow();
            frames = null;
        }
    }

    /** Stops the camera and releases the detector. */
    public void release() {
        stop();
        detector.release();
    }

    public static class Builder {
        private final Detector<?> detector;

        public Builder(Context context, Detector<?> detector) {
            this.detector = detector;
        }

        /** A picture is always in focus. */
        public Builder setAutoFocusEnabled(boolean autoFocusEnabled) {
            return this;
        }

        public CameraSource build() {
            return new CameraSource(detector);
        }
    }
}
