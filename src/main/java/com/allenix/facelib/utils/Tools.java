/*
 * Saves a bitmap as a full-quality JPEG at a path, creating any missing parent folders, and
 * reports the outcome as a string instead of throwing. It also deletes a file by path when the
 * file exists.
 */
package com.allenix.facelib.utils;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 拍照结果的保存
 */
public class Tools {

    /**
     * @return "success", or the reason the picture could not be saved
     */
    public static String saveBitmap(Bitmap bitmap, String path) {
        if (bitmap == null) {
            return "bitmap is null";
        }
        File file = new File(path);
        File parent = file.getParentFile();
        // A parent folder that cannot be created ends the save before any file is opened.
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            return "cannot create " + parent.getPath();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            // When compress returns false, the try-with-resources block still closes the stream
            // before the message is returned.
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
                return "compress failed";
            }
            out.flush();
            return "success";
        } catch (IOException e) {
            // Some IOExceptions carry no message, and toString then still names the exception
            // class.
            return e.getMessage() == null ? e.toString() : e.getMessage();
        }
    }

    public static void deletTempFile(String path) {
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
    }
}
