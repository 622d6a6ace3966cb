// Stand-in for CameraX's ImageAnalysis (androidx.camera.core): turns each camera frame into a YUV_420_888
// image, as a phone camera gives, and hands it to the analyzer on the analyzer's executor.
package androidx.camera.core;

import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.media.Image;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Turns each frame the camera hands in into an analysis image and runs the analyzer on its
 * executor, dropping frames while one is still open, as CameraX's default keep-only-latest
 * strategy does. Unlike real camera frames, the colour planes here are always neutral, so only
 * brightness comes from the picture.
 */
public final class ImageAnalysis extends UseCase {
    public interface Analyzer {
        void analyze(ImageProxy image);
    }

    private Executor executor;
    private Analyzer analyzer;
    /** Set while the analyzer holds a frame: frames that come meanwhile are dropped, keeping only the latest. */
    private final AtomicBoolean analyzing = new AtomicBoolean();

    public synchronized void setAnalyzer(Executor executor, Analyzer analyzer) {
        this.executor = executor;
        this.analyzer = analyzer;
    }

    @Override
    public void onFrame(Bitmap frame) {
        Executor executor;
        Analyzer analyzer;
        synchronized (this) {
            executor = this.executor;
            analyzer = this.analyzer;
        }
        if (analyzer == null || !analyzing.compareAndSet(false, true)) {
            return;
        }
        FrameProxy image = new FrameProxy(new YuvFrame(frame));
        executor.execute(() -> analyzer.analyze(image));
    }

    public static final class Builder {
        public ImageAnalysis build() {
            return new ImageAnalysis();
        }
    }

    private final class FrameProxy implements ImageProxy, ImageInfo {
        private final YuvFrame image;
        private final AtomicBoolean closed = new AtomicBoolean();

        FrameProxy(YuvFrame image) {
            this.image = image;
        }

        @Override
        public Image getImage() {
            return image;
        }

        @Override
        public ImageInfo getImageInfo() {
            return this;
        }

        @Override
        public int getRotationDegrees() {
            // Always 0 in this stub; CameraX reports the rotation that turns the frame upright.
            return 0;
        }

        @Override
        public void close() {
            if (closed.compareAndSet(false, true)) {
                image.close();
                analyzing.set(false);
            }
        }
    }

    /** A YUV_420_888 image: luma from the frame's colours, neutral chroma (the stand-in's frames are grey). */
    private static final class YuvFrame extends Image {
        private final int width;
        private final int height;
        private final long timestamp = System.nanoTime();
        private final Plane[] planes;

        YuvFrame(Bitmap frame) {
            width = frame.getWidth();
            height = frame.getHeight();
            int[] argb = new int[width * height];
            frame.getPixels(argb, 0, width, 0, 0, width, height);
            byte[] luma = new byte[width * height];
            for (int i = 0; i < argb.length; i++) {
                int c = argb[i];
                luma[i] = (byte) ((77 * ((c >> 16) & 0xff) + 150 * ((c >> 8) & 0xff) + 29 * (c & 0xff)) >> 8);
            }
            int chromaWidth = (width + 1) / 2;
            byte[] chroma = new byte[chromaWidth * ((height + 1) / 2)];
            Arrays.fill(chroma, (byte) 128);
            planes = new Plane[] {new FramePlane(luma, width), new FramePlane(chroma, chromaWidth),
                    new FramePlane(chroma.clone(), chromaWidth)};
        }

        @Override
        public int getFormat() {
            return ImageFormat.YUV_420_888;
        }

        @Override
        public int getWidth() {
            return width;
        }

        @Override
        public int getHeight() {
            return height;
        }

        @Override
        public long getTimestamp() {
            return timestamp;
        }

        @Override
        public int getTransform() {
            return 0;
        }

        @Override
        public int getScalingMode() {
            return 0;
        }

        @Override
        public Plane[] getPlanes() {
            return planes;
        }

        @Override
        public void close() {
        }
    }

    private static final class FramePlane extends Image.Plane {
        private final byte[] data;
        private final int rowStride;

        FramePlane(byte[] data, int rowStride) {
            this.data = data;
            this.rowStride = rowStride;
        }

        @Override
        public int getRowStride() {
            return rowStride;
        }

        @Override
        public int getPixelStride() {
            return 1;
        }

        @Override
        public ByteBuffer getBuffer() {
            return ByteBuffer.wrap(data).asReadOnlyBuffer();
        }
    }
}
