// Stand-in for ML Kit's BarcodeScanner: ML Kit's detector is native code that cannot load under
// Robolectric, so this one decodes the frame's luminance plane with ZXing.
package com.google.mlkit.vision.barcode;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.common.InputImage;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.util.ArrayList;
import java.util.List;

public class BarcodeScanner {

    BarcodeScanner() {
    }

    /**
     * Decodes on the calling thread; the returned Task is already complete. No code gives an
     * empty list.
     */
    public Task<List<Barcode>> process(InputImage image) {
        return Tasks.call(Runnable::run, () -> {
            List<Barcode> barcodes = new ArrayList<>();
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(image.getBytes(),
                    image.getWidth(), image.getHeight(), 0, 0, image.getWidth(), image.getHeight(), false);
            try {
                barcodes.add(new Barcode(new MultiFormatReader()
                        .decode(new BinaryBitmap(new HybridBinarizer(source))).getText()));
            } catch (NotFoundException e) {
                // no code in this frame
            }
            return barcodes;
        });
    }
}
