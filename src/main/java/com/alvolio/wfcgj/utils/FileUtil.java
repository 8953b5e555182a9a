package com.alvolio.wfcgj.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {

    /**
     * Longest side, in pixels, of a scaled copy.
     */
    private static final int MAX_SIDE = 1280;

    /**
     * A scaled-down JPEG copy of the image file uri points to (a file:// Uri), beside it and named
     * after it.
     */
    public static File scal(Uri uri) {
        String name = new File(uri.getPath()).getName();
        // The extension is dropped only when the dot is not the first character: "IMG_1.png"
        // becomes "IMG_1_scal.jpg", and ".hidden" stays whole.
        int dot = name.lastIndexOf('.');
        return scal(uri, (dot > 0 ? name.substring(0, dot) : name) + "_scal");
    }

    /**
     * A scaled-down JPEG copy of the image file uri points to, written beside it as name + ".jpg".
     * The image is decoded at the largest power-of-two reduction that keeps both sides within
     * 1280 px. The File is returned even if the image could not be read or written.
     */
    public static File scal(Uri uri, String name) {
        String path = uri.getPath();
        File out = new File(new File(path).getParentFile(), name + ".jpg");

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Reads only the dimensions, so no pixels are allocated. If the file cannot be decoded,
        // the sizes are -1 and the loop below does not run.
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        // Doubles until both sides fit. A 4000 x 3000 photo gives 2000, then 1000, so sampleSize
        // is 4 and the result is 1000 x 750. Integer division means 2561 / 2 = 1280 counts as
        // fitting.
        while (options.outWidth / sampleSize > MAX_SIDE || options.outHeight / sampleSize > MAX_SIDE) {
            sampleSize *= 2;
        }
        // Must be reset, or the second decode would again return no pixels.
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        // If the image is unreadable, nothing is written, and out may not exist or may hold an
        // older copy.
        if (bitmap == null) {
            return out;
        }
        // An existing file with this name is overwritten.
        try (OutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, os);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Recycled whether or not the write succeeded; the pixels are not used again.
        bitmap.recycle();
        return out;
    }

    /**
     * Copies the file at srcPath to dstPath, replacing it; false if that failed.
     */
    public static boolean copy(String srcPath, String dstPath) {
        // The source is opened first, so a missing source leaves the destination untouched. Once
        // opened, the destination is truncated, and a read failure after that leaves it partly
        // written.
        try (InputStream in = new FileInputStream(srcPath);
             OutputStream os = new FileOutputStream(dstPath)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                os.write(buffer, 0, len);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
