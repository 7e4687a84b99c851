// Stand-in for ML Kit's BarcodeScanning: ML Kit's detector is native code that cannot load under
// Robolectric, so a small replacement decoding with ZXing is used instead.
package com.google.mlkit.vision.barcode;

public class BarcodeScanning {

    public static BarcodeScanner getClient(BarcodeScannerOptions options) {
        return new BarcodeScanner(options);
    }
}
