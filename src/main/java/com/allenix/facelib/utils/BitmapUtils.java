package com.allenix.facelib.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片压缩、base64 转换和保存
 */
public class BitmapUtils {
    private static final String TAG = "BitmapUtils";

    /**
     * Compresses the picture until its JPEG is at most targetSize bytes and writes it next to the
     * source as compress_<name>. Mode 0 lowers the JPEG quality only; mode 1 also shrinks the
     * picture by a fifth each round once the quality floor is reached. The source is returned
     * unchanged when it already fits or cannot be decoded.
     */
    public static File compressBmpFileToTargetSize(File file, long targetSize, int mode) {
        // A null, missing or already small file is returned without writing anything.
        if (file == null || !file.exists() || file.length() <= targetSize) {
            return file;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
        if (bitmap == null) {
            return file;
        }
        int quality = 90;
        byte[] bytes = toJpeg(bitmap, quality);
        while (bytes.length > targetSize) {
            // Quality steps 90, 80, … down to 10 before any scaling is tried.
            if (quality > 10) {
                quality -= 10;
            } else if (mode == 1 && bitmap.getWidth() > 100 && bitmap.getHeight() > 100) {
                // Each round keeps 80% of each side, e.g. 1000x800 becomes 800x640; stops once a
                // side is 100 or less.
                bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() * 4 / 5, bitmap.getHeight() * 4 / 5, true);
            } else {
                // Mode 0 at the quality floor, or a picture too small: the last, still oversized,
                // bytes are written anyway.
                break;
            }
            bytes = toJpeg(bitmap, quality);
        }
        // An existing file of this name is overwritten.
        File out = new File(file.getParentFile(), "compress_" + file.getName());
        try (FileOutputStream fos = new FileOutputStream(out)) {
            fos.write(bytes);
        } catch (IOException e) {
            Log.e(TAG, "compress write failed", e);
            return file;
        }
        return out;
    }

    private static byte[] toJpeg(Bitmap bitmap, int quality) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bos);
        return bos.toByteArray();
    }

    /**
     * JPEG, base64 without line breaks.
     */
    public static String bitmap2Base64(Bitmap bitmap) {
        // Quality 100, so the string can be much larger than the source file.
        return Base64.encodeToString(toJpeg(bitmap, 100), Base64.NO_WRAP);
    }

    public static Bitmap base64ToBitmap(String base64Data) {
        if (TextUtils.isEmpty(base64Data)) {
            return null;
        }
        byte[] bytes = Base64.decode(base64Data, Base64.NO_WRAP);
        // Returns null when the bytes do not decode to an image.
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    public static void saveBitmapFile(Bitmap bitmap, String path) {
        if (bitmap == null) {
            return;
        }
        try (FileOutputStream fos = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
        } catch (IOException e) {
            Log.e(TAG, "save failed: " + path, e);
        }
    }
}
