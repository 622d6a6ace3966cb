// Stand-in for ML Kit's BarcodeScanning (com.google.mlkit.vision.barcode): ML Kit's barcode model needs
// Google Play services or native code built for phones, so the stand-in scanner decodes with ZXing.
package com.google.mlkit.vision.barcode;

public class BarcodeScanning {
    public static BarcodeScanner getClient(BarcodeScannerOptions options) {
        return new BarcodeScanner(options.formats);
    }
}
