// Stand-in for CameraX's CameraControl (androidx.camera.core): the picture camera has no torch to light.
package androidx.camera.core;

import com.google.common.util.concurrent.ListenableFuture;

public interface CameraControl {
    ListenableFuture<Void> enableTorch(boolean torch);
}
