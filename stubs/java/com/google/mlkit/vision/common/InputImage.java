// Stand-in for ML Kit's InputImage (com.google.mlkit.vision.common): ML Kit needs Google Play services or
// native code built for phones. It keeps a copy of a camera image's luma (Y) plane, all the barcode
// stand-in reads.
package com.google.mlkit.vision.common;

import android.media.Image;

import java.nio.ByteBuffer;

public final class InputImage {
    private final byte[] luma;
    private final int width;
    private final int height;

    private InputImage(byte[] luma, int width, int height) {
        this.luma = luma;
        this.width = width;
        this.height = height;
    }

    /** Takes a YUV_420_888 image, as the camera gives. A QR code reads at any rotation. */
    public static InputImage fromMediaImage(Image image, int rotationDegrees) {
        int width = image.getWidth();
        int height = image.getHeight();
        Image.Plane y = image.getPlanes()[0];
        ByteBuffer buffer = y.getBuffer();
        byte[] luma = new byte[width * height];
        for (int row = 0; row < height; row++) {
            for (int column = 0; column < width; column++) {
                luma[row * width + column] = buffer.get(row * y.getRowStride() + column * y.getPixelStride());
            }
        }
        return new InputImage(luma, width, height);
    }

    /** The luma plane, one byte a pixel, row after row. */
    public ByteBuffer getByteBuffer() {
        return ByteBuffer.wrap(luma).asReadOnlyBuffer();
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
