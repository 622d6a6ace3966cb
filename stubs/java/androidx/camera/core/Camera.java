// Stand-in for CameraX's Camera (androidx.camera.core): the camera handed back by bindToLifecycle.
package androidx.camera.core;

public interface Camera {
    CameraControl getCameraControl();
}
