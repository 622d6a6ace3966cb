// Stand-in for Mobile Vision's Detector (com.google.android.gms.vision): Mobile Vision needs Google Play
// services. Each frame received is detected and the results go to the processor.
package com.google.android.gms.vision;

import android.util.SparseArray;

public abstract class Detector<T> {
    private Processor<T> processor;

    public abstract SparseArray<T> detect(Frame frame);

    /**
     * With no processor set, frames are dropped here without detection, unlike Mobile Vision,
     * which throws IllegalStateException.
     */
    public synchronized void receiveFrame(Frame frame) {
        if (processor != null) {
            processor.receiveDetections(new Detections<>(detect(frame), frame.getMetadata()));
        }
    }

    public synchronized void setProcessor(Processor<T> processor) {
        this.processor = processor;
    }

    public synchronized void release() {
        if (processor != null) {
            processor.release();
            processor = null;
        }
    }

    public interface Processor<T> {
        void release();

        void receiveDetections(Detections<T> detections);
    }

    public static class Detections<T> {
        private final SparseArray<T> detectedItems;
        private final Frame.Metadata frameMetadata;

        public Detections(SparseArray<T> detectedItems, Frame.Metadata frameMetadata) {
            this.detectedItems = detectedItems;
            this.frameMetadata = frameMetadata;
        }

        public SparseArray<T> getDetectedItems() {
            return detectedItems;
        }

        public Frame.Metadata getFrameMetadata() {
            return frameMetadata;
        }
    }
}
