// Stand-in for CameraX's ImageCapture use case: takePicture writes the bound camera's frame as a JPEG to the file asked for.
package androidx.camera.core;

import android.graphics.Bitmap;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.Executor;

public final class ImageCapture extends UseCase {
    private static final int PICTURE_WIDTH = 1280;
    private static final int PICTURE_HEIGHT = 960;

    private ImageCapture() {
    }

    /**
     * Captures and writes the picture now; the callback runs on the executor.
     */
    public void takePicture(OutputFileOptions outputFileOptions, Executor executor, OnImageSavedCallback callback) {
        File file = outputFileOptions.getFile();
        // The picture is always 1280x960 in this stub, and it is drawn and written to the file on
        // the calling thread before takePicture returns. CameraX instead picks the resolution from
        // the camera and the use case's settings, and it captures and saves asynchronously.
        Bitmap picture = captureFrame(PICTURE_WIDTH, PICTURE_HEIGHT);
        if (picture == null) {
            executor.execute(() -> callback.onError(
                    new ImageCaptureException("Not bound to a valid Camera", null)));
            return;
        }
        try {
            File parent = file.getParentFile();
            if (parent != null && !parent.exists() && !parent.mkdirs()) {
                throw new IOException("cannot create " + parent);
            }
            try (OutputStream out = new FileOutputStream(file)) {
                if (!picture.compress(Bitmap.CompressFormat.JPEG, 95, out)) {
                    throw new IOException("JPEG encoding failed");
                }
            }
        } catch (IOException e) {
            executor.execute(() -> callback.onError(
                    new ImageCaptureException("Failed to write " + file, e)));
            return;
        } finally {
            picture.recycle();
        }
        final OutputFileResults results = new OutputFileResults(Uri.fromFile(file));
        executor.execute(() -> callback.onImageSaved(results));
    }

    public interface OnImageSavedCallback {
        void onImageSaved(OutputFileResults outputFileResults);

        void onError(ImageCaptureException exception);
    }

    public static final class OutputFileOptions {
        private final File file;

        private OutputFileOptions(File file) {
            this.file = file;
        }

        public File getFile() {
            return file;
        }

        /**
         * Only a File destination can be given in this stub, whereas CameraX's builder also takes
         * a content URI with ContentValues or an OutputStream.
         */
        public static final class Builder {
            private final File file;

            public Builder(File file) {
                this.file = file;
            }

            public OutputFileOptions build() {
                return new OutputFileOptions(file);
            }
        }
    }

    public static final class OutputFileResults {
        private final Uri savedUri;

        public OutputFileResults(Uri savedUri) {
            this.savedUri = savedUri;
        }

        public Uri getSavedUri() {
            return savedUri;
        }
    }

    public static final class Builder {
        public ImageCapture build() {
            return new ImageCapture();
        }
    }
}
