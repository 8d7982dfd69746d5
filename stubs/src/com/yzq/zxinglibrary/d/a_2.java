/*
 * Stand-in for the code generator of the yzq ZXing library (obfuscated as com.yzq.zxinglibrary.d.a_2):
 * draws real, decodable QR codes and barcodes with zxing core. Only the members the elements call.
 */
package com.yzq.zxinglibrary.d;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class a_2 {
    /** Barcode type names offered in the type picker (the keys of {@link #b}). */
    public static String[] a = {"CODE_128", "CODE_39", "CODE_93", "CODABAR", "EAN_13", "EAN_8", "UPC_A", "UPC_E", "ITF"};
    /** Type name to zxing format. */
    public static Map<String, BarcodeFormat> b = new LinkedHashMap<>();

    static {
        for (String name : a) {
            b.put(name, BarcodeFormat.valueOf(name));
        }
    }

    /** Error levels as the app numbers them: 0 low, 1 medium, 2 high, 3 strongest. */
    private static final ErrorCorrectionLevel[] LEVELS = {
            ErrorCorrectionLevel.L, ErrorCorrectionLevel.M, ErrorCorrectionLevel.Q, ErrorCorrectionLevel.H};

    /** Side of a QR code in millimetres of the label; the pixel size follows the label scale. */
    private static final float QR_SIZE_MM = 10;

    private static a_2 instance;

    private a_2() {
    }

    public static synchronized a_2 a(Context context) {
        if (instance == null) {
            instance = new a_2();
        }
        return instance;
    }

    /**
     * @param proportion label scale (view pixels = proportion * 8 per millimetre)
     * @return the QR code, or null when the content cannot be encoded
     */
    public Bitmap createQrCode(String text, int errorLevel, float proportion) {
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.ERROR_CORRECTION, level(errorLevel));
        hints.put(EncodeHintType.MARGIN, 1);
        int side = Math.max(0, (int) (proportion * 8 * QR_SIZE_MM));
        return encode(text, BarcodeFormat.QR_CODE, side, side, hints);
    }

    /**
     * @param height bitmap height in pixels
     * @param width  bitmap width in pixels, 0 for the code's natural width
     * @return the barcode, or null when the format cannot hold the content
     */
    public Bitmap createBarCode(String text, int height, int width, int errorLevel, BarcodeFormat format) {
        if (format == null) {
            return null;
        }
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        return encode(text, format, Math.max(0, width), Math.max(1, height), hints);
    }

    private static ErrorCorrectionLevel level(int errorLevel) {
        if (errorLevel < 0 || errorLevel >= LEVELS.length) {
            return ErrorCorrectionLevel.H;
        }
        return LEVELS[errorLevel];
    }

    private static Bitmap encode(String text, BarcodeFormat format, int width, int height, Map<EncodeHintType, Object> hints) {
        if (text == null || text.length() == 0) {
            return null;
        }
        BitMatrix matrix;
        try {
            matrix = new MultiFormatWriter().encode(text, format, width, height, hints);
        } catch (Exception e) {     // WriterException, or IllegalArgumentException for bad content
            return null;
        }
        int w = matrix.getWidth();
        int h = matrix.getHeight();
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            int offset = y * w;
            for (int x = 0; x < w; x++) {
                pixels[offset + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }
}
