// Stand-in for CameraX's ImageProxy (androidx.camera.core): one analysis frame, which the analyzer closes
// to let the next one come.
package androidx.camera.core;

import android.media.Image;

public interface ImageProxy extends AutoCloseable {
    Image getImage();

    ImageInfo getImageInfo();

    @Override
    void close();
}
