// Stand-in for CameraX's Preview (androidx.camera.core): passes each camera frame to the surface provider
// (a PreviewView), which shows it.
package androidx.camera.core;

import android.graphics.Bitmap;

public final class Preview extends UseCase {
    /** Stand-in: takes frames as bitmaps instead of handing out a surface. */
    public interface SurfaceProvider {
        void showFrame(Bitmap frame);
    }

    private volatile SurfaceProvider surfaceProvider;

    public void setSurfaceProvider(SurfaceProvider surfaceProvider) {
        this.surfaceProvider = surfaceProvider;
    }

    @Override
    public void onFrame(Bitmap frame) {
        SurfaceProvider provider = surfaceProvider;
        if (provider != null) {
            provider.showFrame(frame);
        }
    }

    public static final class Builder {
        public Preview build() {
            return new Preview();
        }
    }
}
