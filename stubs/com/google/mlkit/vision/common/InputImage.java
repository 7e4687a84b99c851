// Stand-in for ML Kit's InputImage: ML Kit's detector is native code that cannot load under
// Robolectric; this holds the frame for the ZXing-based scanner.
package com.google.mlkit.vision.common;

public class InputImage {

    public static final int IMAGE_FORMAT_NV21 = 17;

    private final byte[] bytes;
    private final int width;
    private final int height;

    private InputImage(byte[] bytes, int width, int height) {
        this.bytes = bytes;
        this.width = width;
        this.height = height;
    }

    /**
     * NV21 starts with the width*height luminance bytes the scanner reads; ZXing needs no rotation.
     */
    public static InputImage fromByteArray(byte[] byteArray, int width, int height, int rotationDegrees, int format) {
        return new InputImage(byteArray, width, height);
    }

    public byte[] getBytes() {
        return bytes;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
