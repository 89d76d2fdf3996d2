/*
 * Finds the SDK's output folder inside the app's external files directory, or inside internal
 * storage when that is missing, and saves captured face and document bitmaps there under fixed
 * names. Each save writes `<name>.jpg` through BitmapUtils and records the file's absolute path in
 * the SDK preferences under the same name, so later code can find the file by that key.
 */
package com.allenix.facelib.utils;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;

/**
 * SDK输出目录（应用私有）和其中的固定文件名
 */
public class FileUtils {
    private static final String DIR_NAME = "ekyc";

    public static File getOutputDirectory(Context context) {
        // getExternalFilesDir(null) returns null when shared storage is unavailable, and the
        // internal files directory is then used so the caller still gets a folder.
        File base = context.getExternalFilesDir(null);
        if (base == null) {
            base = context.getFilesDir();
        }
        File dir = new File(base, DIR_NAME);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    public static File saveFaceComparisonImageUrl1(Context context, Bitmap bitmap) {
        return save(context, bitmap, "faceComparisonImageUrl1");
    }

    public static File saveFaceComparisonImageUrl2(Context context, Bitmap bitmap) {
        return save(context, bitmap, "faceComparisonImageUrl2");
    }

    public static File saveCerRecognitioImage(Context context, Bitmap bitmap) {
        return save(context, bitmap, "cerRecognitioImageUrl");
    }

    /**
     * Writes the bitmap to <name>.jpg in the output directory and stores its path under the key
     * <name>. A null bitmap writes nothing; the file is still returned.
     */
    private static File save(Context context, Bitmap bitmap, String name) {
        // For example, the name "faceComparisonImageUrl1" gives `<output
        // dir>/faceComparisonImageUrl1.jpg`, so each save under the same name reuses the same
        // path.
        File file = new File(getOutputDirectory(context), name + ".jpg");
        if (bitmap != null) {
            BitmapUtils.saveBitmapFile(bitmap, file.getPath());
        }
        SharedPreferencesUtils.setParam(context, name, file.getAbsolutePath());
        return file;
    }
}
