// Stand-in for CameraX's ProcessCameraProvider (androidx.camera.lifecycle): the Robolectric host has no
// camera, so the camera's frames come from a picture file, named by the system property
// easytemp.camera.picture (a file path), read each time the camera starts. While the bound owner is
// started, the picture goes to every bound use case every 150 ms from a background thread; the camera
// stops with the owner or unbindAll. Without a readable picture it delivers no frames.
package androidx.camera.lifecycle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import androidx.camera.core.Camera;
import androidx.camera.core.CameraControl;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.UseCase;
import androidx.concurrent.futures.CallbackToFutureAdapter;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public final class ProcessCameraProvider {
    public static final String PICTURE_PROPERTY = "easytemp.camera.picture";
    private static final long FRAME_INTERVAL_MS = 150;
    private static final ProcessCameraProvider INSTANCE = new ProcessCameraProvider();

    private final List<LifecycleCamera> cameras = new ArrayList<>();

    public static ListenableFuture<ProcessCameraProvider> getInstance(Context context) {
        return CallbackToFutureAdapter.getFuture(completer -> completer.set(INSTANCE));
    }

    public Camera bindToLifecycle(LifecycleOwner owner, CameraSelector cameraSelector, UseCase... useCases) {
        LifecycleCamera camera = null;
        for (LifecycleCamera bound : cameras) {
            if (bound.owner == owner) {
                camera = bound;
            }
        }
        if (camera == null) {
            camera = new LifecycleCamera(owner);
            cameras.add(camera);
        }
        camera.useCases.addAll(Arrays.asList(useCases));
        owner.getLifecycle().addObserver(camera);
        return camera;
    }

    public void unbindAll() {
        for (LifecycleCamera camera : cameras) {
            camera.owner.getLifecycle().removeObserver(camera);
            camera.onStop(camera.owner);
        }
        cameras.clear();
    }

    private final class LifecycleCamera implements Camera, CameraControl, DefaultLifecycleObserver {
        final LifecycleOwner owner;
        final List<UseCase> useCases = new CopyOnWriteArrayList<>();
        private ScheduledExecutorService frames;

        LifecycleCamera(LifecycleOwner owner) {
            this.owner = owner;
        }

        @Override
        public synchronized void onStart(LifecycleOwner owner) {
            if (frames != null) {
                return;
            }
            String path = System.getProperty(PICTURE_PROPERTY);
            Bitmap picture = path == null ? null : BitmapFactory.decodeFile(path);
            if (picture == null) {
                Log.w("ProcessCameraProvider", "no camera picture: " + PICTURE_PROPERTY + " = " + path);
                return;
            }
            frames = Executors.newSingleThreadScheduledExecutor(r -> {
                Thread thread = new Thread(r, "camera frames");
                thread.setDaemon(true);
                return thread;
            });
            frames.scheduleWithFixedDelay(() -> {
                for (UseCase useCase : useCases) {
                    useCase.onFrame(picture);
                }
            }, 0, FRAME_INTERVAL_MS, TimeUnit.MILLISECONDS);
        }

        @Override
        public synchronized void onStop(LifecycleOwner owner) {
            if (frames != null) {
                frames.shutdownNow();
                frames = null;
            }
        }

        @Override
        public void onDestroy(LifecycleOwner owner) {
            owner.getLifecycle().removeObserver(this);
            cameras.remove(this);
        }

        @Override
        public CameraControl getCameraControl() {
            return this;
        }

        @Override
        public ListenableFuture<Void> enableTorch(boolean torch) {
            // Completes at once and lights nothing, whatever the argument.
            return CallbackToFutureAdapter.getFuture(completer -> completer.set(null));
        }
    }
}
