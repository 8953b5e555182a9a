package com.alvolio.wfcgj.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.provider.MediaStore;

import com.alvolio.wfcgj.request.Url;
import com.alvolio.wfcgj.response.User;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;
import java.util.Map;

/**
 * Share images: the logged-in user's invitation QR code on a background, thumbnails and saving to
 * the gallery.
 */
public class ImageCodeEncodingUtils {

    /**
     * A copy of background with the QR code of the logged-in user's invitation link
     * (Url.MY_IMG_CODE + id) drawn on it: a third of the shorter side wide, centred near the
     * bottom. Needs a logged-in user.
     */
    public static Bitmap createMyQRCodeImage(Bitmap background) {
        // Canvas needs a mutable bitmap, so a copy is drawn on. The background is left unchanged.
        Bitmap result = background.copy(Bitmap.Config.ARGB_8888, true);
        // For example, a 1080 x 1920 background gives size 360.
        int size = Math.min(result.getWidth(), result.getHeight()) / 3;
        Bitmap qrCode = createQRCode(Url.MY_IMG_CODE + User.loginUser.id, size);
        if (qrCode != null) {
            Canvas canvas = new Canvas(result);
            // With the numbers above: left (1080 - 360) / 2 = 360, top 1920 - 360 - 90 = 1470,
            // leaving a quarter of the code's width below it. If the code could not be made, the
            // plain copy is returned.
            canvas.drawBitmap(qrCode, (result.getWidth() - size) / 2f, result.getHeight() - size - size / 4f, null);
            qrCode.recycle();
        }
        return result;
    }

    /**
     * A size x size black-on-white QR code of content, with a one-module quiet zone; null if it
     * could not be encoded.
     */
    private static Bitmap createQRCode(String content, int size) {
        Map<EncodeHintType, Object> hints = new HashMap<>();
        // UTF-8 lets non-ASCII content encode.
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.MARGIN, 1);
        try {
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints);
            int[] pixels = new int[size * size];
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {
                    // matrix.get takes x before y; pixels are row-major, so index y * size + x.
                    pixels[y * size + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            return Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888);
        } catch (WriterException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * A copy of bitmap with a white frame drawn along its edges (marks the selected thumbnail).
     */
    public static Bitmap addBorder(Bitmap bitmap) {
        Bitmap result = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        // The stroke is a twenty-fifth of the shorter side, never under 4 px. A 200 px thumbnail
        // gives 8; a 50 px one gives 2, which is raised to 4.
        float stroke = Math.max(4, Math.min(result.getWidth(), result.getHeight()) / 25f);
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        // A stroke is centred on its path, so inset by half the stroke to keep the whole line
        // inside the bitmap.
        new Canvas(result).drawRect(stroke / 2, stroke / 2, result.getWidth() - stroke / 2,
                result.getHeight() - stroke / 2, paint);
        return result;
    }

    /**
     * bitmap scaled, keeping its proportions, to fit within width x height. A width or height of
     * 0 or less (a view not laid out yet) returns bitmap itself.
     */
    public static Bitmap decodeBitmap(Bitmap bitmap, int width, int height) {
        if (width <= 0 || height <= 0) {
            return bitmap;
        }
        // The smaller ratio makes both sides fit. 400 x 300 into 200 x 200 gives scale 0.5, so 200
        // x 150. A larger target scales up.
        float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        // Math.max(1, ...) keeps a very thin image from rounding to a zero side, which
        // createScaledBitmap rejects.
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }

    /**
     * Saves bitmap to the gallery as a JPEG; false if the gallery did not take it. Runs file work,
     * so call it off the UI thread.
     */
    public static boolean saveBitmap(Bitmap bitmap, Context context) {
        String title = "wfcgj_" + System.currentTimeMillis();
        // The timestamp gives each save its own title; it is also used as the description.
        return MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, title, title) != null;
    }
}
