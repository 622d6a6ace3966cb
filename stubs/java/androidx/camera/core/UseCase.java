// Stand-in for CameraX's UseCase (androidx.camera.core): the real camera library needs a device camera,
// which the Robolectric host lacks. The stand-in camera hands every frame to each bound use case.
package androidx.camera.core;

import android.graphics.Bitmap;

public abstract class UseCase {
    /** Stand-in only: called by the camera, off the main thread, with each frame while it runs. */
    public void onFrame(Bitmap frame) {
    }
}
