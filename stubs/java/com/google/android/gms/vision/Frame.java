// Stand-in for Mobile Vision's Frame (com.google.android.gms.vision): Mobile Vision needs Google Play
// services. A frame here is a bitmap from the stand-in camera.
package com.google.android.gms.vision;

import android.graphics.Bitmap;

public class Frame {
    private final Bitmap bitmap;
    private final Metadata metadata;

    private Frame(Bitmap bitmap) {
        this.bitmap = bitmap;
        this.metadata = new Metadata(bitmap.getWidth(), bitmap.getHeight());
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public Metadata getMetadata() {
        return metadata;
    }

    public static class Metadata {
        private final int width;
        private final int height;

        Metadata(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }

    public static class Builder {
        private Bitmap bitmap;

        public Builder setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
            return this;
        }

        /**
         * Without a bitmap this fails with NullPointerException in the Frame constructor, where
         * Mobile Vision throws IllegalStateException for missing image data.
         */
        public Frame build() {
            return new Frame(bitmap);
        }
    }
}
