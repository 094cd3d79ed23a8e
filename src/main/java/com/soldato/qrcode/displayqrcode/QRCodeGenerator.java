/*
 * Turns a text into a QR code bitmap with ZXing: QRCodeWriter builds a bit matrix, and each set
 * module becomes a black pixel and each clear one a white pixel.
 */
package com.soldato.qrcode.displayqrcode;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

/**
 * Encodes a check-in source text as a QR code bitmap.
 */
public class QRCodeGenerator {
    /**
     * Requested width and height in pixels. The writer scales the code to fill this square.
     */
    private static final int QR_SIZE = 400;

    private String QRsource;

    public QRCodeGenerator(String QRsource) {
        this.QRsource = QRsource;
    }

    /**
     * @return the QR code, or null when the text cannot be encoded
     */
    public Bitmap getQRcodeBitmap() {
        try {
            BitMatrix matrix = new QRCodeWriter().encode(QRsource, BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE);
            int width = matrix.getWidth();
            int height = matrix.getHeight();
            int[] pixels = new int[width * height];
            // Pixels are stored row by row at y * width + x, so at width 400 the pixel (3, 2)
            // lands at index 803.
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return bitmap;
        } catch (WriterException e) {
            e.printStackTrace();
            // Text that the writer cannot encode ends here, so callers must handle null.
            return null;
        }
    }
}
