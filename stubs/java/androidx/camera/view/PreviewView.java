// Stand-in for CameraX's PreviewView (androidx.camera.view): shows the stand-in camera's frames as its
// background.
package androidx.camera.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.camera.core.Preview;

/**
 * Stretches each frame over its background; CameraX's PreviewView fills centre by default.
 */
public class PreviewView extends FrameLayout {
    public PreviewView(Context context) {
        this(context, null);
    }

    public PreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Preview.SurfaceProvider getSurfaceProvider() {
        return frame -> post(() -> setBackground(new BitmapDrawable(getResources(), frame)));
    }
}
