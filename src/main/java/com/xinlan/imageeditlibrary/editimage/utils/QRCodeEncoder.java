package com.xinlan.imageeditlibrary.editimage.utils;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.EnumMap;
import java.util.Map;

/**
 * Makes the picture of a QR code (zxing) off the main thread; the delegate hears of it on the main thread.
 */
public class QRCodeEncoder {

    /** A size × size QR code of the content, drawn in the given colour on white. */
    public static void encodeQRCode(final String content, final int size, final int foregroundColor, final Delegate delegate) {
        // The handler is made on the caller's thread but bound to the main looper, so the delegate
        // always runs on the main thread.
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Each call starts a new thread, so encoding never blocks the main thread.
                final Bitmap bitmap = syncEncodeQRCode(content, size, foregroundColor);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        // A null bitmap means the content could not be encoded.
                        if (bitmap != null) {
                            delegate.onEncodeQRCodeSuccess(bitmap);
                        } else {
                            delegate.onEncodeQRCodeFailure();
                        }
                    }
                });
            }
        }).start();
    }

    /** The QR code's picture; null if the content can't be encoded. */
    private static Bitmap syncEncodeQRCode(String content, int size, int foregroundColor) {
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        // One module of white is left around the code.
        hints.put(EncodeHintType.MARGIN, 1);
        try {
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints);
            int[] pixels = new int[size * size];
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {
                    // The pixels are row-major, so (x, y) sits at y * size + x. Unset modules are
                    // white.
                    pixels[y * size + x] = matrix.get(x, y) ? foregroundColor : Color.WHITE;
                }
            }
            return Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888);
        } catch (WriterException | IllegalArgumentException e) {
            // Both kinds of failure give null, which the delegate hears as onEncodeQRCodeFailure.
            return null;
        }
    }

    /**
     * Only one of the two methods is called for each encodeQRCode, and it is called on the main
     * thread.
     */
    public interface Delegate {
        void onEncodeQRCodeSuccess(Bitmap bitmap);

        void onEncodeQRCodeFailure();
    }
}
