// Stand-in for ML Kit's BarcodeScanner: ML Kit's detector is native code that cannot load under
// Robolectric, so this one decodes the frame's luminance plane with ZXing.
package com.google.mlkit.vision.barcode;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.common.InputImage;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BarcodeScanner implements Closeable {

    private final Map<DecodeHintType, Object> hints;
    private volatile boolean closed;

    BarcodeScanner(BarcodeScannerOptions options) {
        List<BarcodeFormat> formats = new ArrayList<>();
        for (int format : options.getFormats()) {
            if (format == Barcode.FORMAT_QR_CODE) formats.add(BarcodeFormat.QR_CODE);
            if (format == Barcode.FORMAT_AZTEC) formats.add(BarcodeFormat.AZTEC);
        }
        hints = Map.of(DecodeHintType.POSSIBLE_FORMATS, formats);
    }

    /**
     * Decodes on the calling thread, only the formats of the options; the returned Task is
     * already complete. No code gives an empty list; a closed scanner fails the Task.
     */
    public Task<List<Barcode>> process(InputImage image) {
        return Tasks.call(Runnable::run, () -> {
            if (closed) throw new IllegalStateException("The scanner is closed");
            List<Barcode> barcodes = new ArrayList<>();
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(image.getBytes(),
                    image.getWidth(), image.getHeight(), 0, 0, image.getWidth(), image.getHeight(), false);
            try {
                barcodes.add(new Barcode(new MultiFormatReader()
                        .decode(new BinaryBitmap(new HybridBinarizer(source)), hints).getText()));
            } catch (NotFoundException e) {
                // no code in this frame
            }
            return barcodes;
        });
    }

    @Override
    public void close() {
        closed = true;
    }
}
