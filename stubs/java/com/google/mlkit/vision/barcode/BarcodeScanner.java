// Stand-in for ML Kit's BarcodeScanner (com.google.mlkit.vision.barcode): decodes QR codes, the one format
// the app asks for, with ZXing's QRCodeReader on a background thread, as ML Kit works off the caller's.
package com.google.mlkit.vision.barcode;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.common.InputImage;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class BarcodeScanner implements Closeable {
    private static final Executor DETECTION = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "barcode scanning");
        thread.setDaemon(true);
        return thread;
    });

    private final int formats;

    BarcodeScanner(int formats) {
        this.formats = formats;
    }

    /** Succeeds with the codes found, none when the image holds no readable code. */
    public Task<List<Barcode>> process(InputImage image) {
        return Tasks.call(DETECTION, () -> {
            List<Barcode> barcodes = new ArrayList<>();
            if (formats != Barcode.FORMAT_ALL_FORMATS && (formats & Barcode.FORMAT_QR_CODE) == 0) {
                return barcodes;
            }
            byte[] luma = new byte[image.getWidth() * image.getHeight()];
            image.getByteBuffer().get(luma);
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(luma, image.getWidth(),
                    image.getHeight(), 0, 0, image.getWidth(), image.getHeight(), false);
            try {
                String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
                barcodes.add(new Barcode(Barcode.FORMAT_QR_CODE, text));
            } catch (ReaderException noCode) {
                // nothing readable in this image
            }
            return barcodes;
        });
    }

    /** Nothing of its own to release: the detection thread is shared by all scanners. */
    @Override
    public void close() {
    }
}
