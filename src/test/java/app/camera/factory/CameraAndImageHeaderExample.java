/*
 * Runs two demonstrations in one Robolectric test and only prints, asserting nothing. First it
 * asks DefaultCameraComponentFactory for each component kind, feeding one shared camera and
 * messenger whose toString gives readable labels, and the same recorder to the preview and
 * recording handlers. It then prints each component's public fields by reflection. Then it writes
 * a synthetic JPEG and PNG to a temporary directory and asks Glide's ImageHeaderParserUtils for
 * their type and orientation through a list of two local parsers. Each parser knows one format and
 * answers UNKNOWN or -1 for the other, so the answer for each file must come from the parser that
 * knows it.
 */
package app.camera.factory;

import android.app.Activity;

import com.bumptech.glide.load.ImageHeaderParser;
import com.bumptech.glide.load.ImageHeaderParserUtils;

import io.flutter.plugins.camera.CameraProperties;
import io.flutter.plugins.camera.DartMessenger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import sink.SinkParams;
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;

/**
 * The camera factory and the header parsing used as a caller would:
 * `mvn -B test -Dtest=CameraAndImageHeaderExample`. Builds every camera component through the
 * factory and prints what it holds, then reads the type and orientation of a JPEG (EXIF
 * orientation 6) and a PNG file with two parsers of its own.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraAndImageHeaderExample {

    @Test
    public void run() throws Exception {
        // setup() takes the activity through create, start and resume, so the recorder gets a live
        // activity rather than a bare instance.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Anonymous subclasses that override only toString: describe prints anonymous values by
        // their toString, so these labels appear in place of a class name.
        CameraProperties camera = new CameraProperties() {
            @Override
            public String toString() {
                return "camera \"0\" (back)";
            }
        };
        DartMessenger messenger = new DartMessenger() {
            @Override
            public String toString() {
                return "messenger of camera \"0\"";
            }
        };

        CameraComponentFactory factory = new DefaultCameraComponentFactory();
        // The recorder is built first because the preview and recording handlers take it, and
        // passing the same instance lets the printout show both of them holding it.
        recorder.Recorder recorder = factory.createRecorder(camera, activity, messenger);
        List<Object> components = Arrays.asList(
                recorder,
                factory.createPreviewHandler(camera, recorder),
                factory.createRecordingHandler(camera, recorder),
                factory.createImageHandler(camera, true),
                factory.createSurfaceHandler(camera),
                factory.createFocusHandler(camera),
                factory.createZoomHandler(camera),
                factory.createExposureHandler(camera),
                factory.createFlashHandler(camera),
                factory.createAutoFocusHandler(camera),
                factory.createEventSink(camera, new SinkParams(), "plugins.flutter.io/camera/0"));
        for (Object component : components) {
            System.out.println(describe(component));
        }

        File dir = Files.createTempDirectory("headers").toFile();
        // Orientation 6 is written into the EXIF tag, so a correct read of this file prints 6
        // rather than -1, the value both parsers use for not found.
        File jpeg = write(new File(dir, "photo.jpg"), jpegWithOrientation(6));
        File png = write(new File(dir, "icon.png"), image("png", BufferedImage.TYPE_INT_ARGB));
        // PngParser comes first, so for the JPEG the answer depends on the utility going on to ask
        // JpegParser after PngParser has given UNKNOWN and -1.
        List<ImageHeaderParser> parsers = Arrays.asList(new PngParser(), new JpegParser());
        ArrayPool arrayPool = new ArrayPool() {
        };
        System.out.println();
        System.out.println("parsers, in order: PngParser, JpegParser");
        for (File file : new File[] {jpeg, png}) {
            ImageHeaderParser.ImageType type;
            int orientation;
            // A FileInputStream has no mark support, so the utility wraps it to rewind between parsers.
            try (InputStream in = new FileInputStream(file)) {
                type = ImageHeaderParserUtils.getType(parsers, in, arrayPool);
            }
            // A second stream is opened because the first was closed by its try block, so each
            // utility call reads from the file's first byte.
            try (InputStream in = new FileInputStream(file)) {
                orientation = ImageHeaderParserUtils.getOrientation(parsers, in, arrayPool);
            }
            // The ByteBuffer overloads of both parsers read with absolute get calls, so the
            // buffer's position stays at zero for whichever parser is asked next.
            ImageHeaderParser.ImageType bufferType =
                    ImageHeaderParserUtils.getType(parsers, ByteBuffer.wrap(Files.readAllBytes(file.toPath())));
            System.out.println(file.getName() + " (" + file.length() + " bytes): type " + type
                    + ", orientation " + orientation + ", type from a ByteBuffer " + bufferType);
        }
        // Passes null for the stream to show what the utility returns when there is nothing to
        // read.
        System.out.println("no stream: type " + ImageHeaderParserUtils.getType(parsers, null, arrayPool)
                + ", orientation " + ImageHeaderParserUtils.getOrientation(parsers, null, arrayPool));
    }

    /**
     * Lists only public fields, inherited ones included, because getFields skips the rest. Values
     * that are null, String, Boolean or of an anonymous class print as themselves, and anything
     * else prints as its simple class name. For a recorder, the camera field therefore prints as
     * camera "0" (back) while its activity prints as Activity.
     */
    private static String describe(Object component) throws IllegalAccessException {
        StringBuilder text = new StringBuilder(component.getClass().getName()).append(" holds");
        for (Field field : component.getClass().getFields()) {
            Object value = field.get(component);
            text.append(' ').append(field.getName()).append('=')
                    .append(value == null || value instanceof String || value instanceof Boolean
                            || value.getClass().isAnonymousClass() ? String.valueOf(value) : value.getClass().getSimpleName());
        }
        return text.toString();
    }

    private static File write(File file, byte[] bytes) throws IOException {
        Files.write(file.toPath(), bytes);
        return file;
    }

    private static byte[] image(String format, int imageType) throws IOException {
        // Builds a 32 by 24 gradient in which red rises 8 per column and green 10 per row. The
        // largest values, 31 × 8 = 248 and 23 × 10 = 230, still fit in their 8-bit channels
        // without spilling into the next one.
        BufferedImage image = new BufferedImage(32, 24, imageType);
        for (int x = 0; x < 32; x++) {
            for (int y = 0; y < 24; y++) {
                image.setRGB(x, y, 0xff000000 | (x * 8) << 16 | (y * 10) << 8 | 0x40);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // ImageIO picks its writer by format name, and the encoded bytes stay in memory with no
        // file touched here.
        ImageIO.write(image, format, out);
        return out.toByteArray();
    }

    /** A JPEG with an APP1 EXIF segment right after SOI whose IFD0 holds only the orientation tag. */
    private static byte[] jpegWithOrientation(int orientation) throws IOException {
        byte[] jpeg = image("jpg", BufferedImage.TYPE_INT_RGB);
        // Allocates 36 bytes: the 2-byte APP1 marker plus a 34-byte segment whose length field
        // counts itself. The 34 is 2 for the length, 6 for the Exif header, 8 for the TIFF header,
        // 2 for the entry count, 12 for the single entry and 4 for the next-IFD offset.
        ByteBuffer app1 = ByteBuffer.allocate(36).order(ByteOrder.BIG_ENDIAN);
        // The TIFF header is MM (big-endian, matching the buffer order), then the magic 42 and an
        // IFD0 offset of 8 counted from the first M. The entry is tag 0x0112 of type SHORT with
        // count 1, its value in the first two of four value bytes, and a zero next-IFD offset ends
        // the chain.
        app1.putShort((short) 0xFFE1).putShort((short) 34).put("Exif\0\0".getBytes("US-ASCII"))
                .put("MM".getBytes("US-ASCII")).putShort((short) 42).putInt(8)
                .putShort((short) 1)
                .putShort((short) 0x0112).putShort((short) 3).putInt(1).putShort((short) orientation).putShort((short) 0)
                .putInt(0);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The first two bytes are SOI. The APP1 segment goes between them and the rest of the
        // encoder's output, so JpegParser meets it as the first segment.
        out.write(jpeg, 0, 2);
        out.write(app1.array());
        out.write(jpeg, 2, jpeg.length - 2);
        return out.toByteArray();
    }

    /** Knows PNG only: the signature, then IHDR's colour type says whether it has alpha. No orientation. */
    static final class PngParser implements ImageHeaderParser {
        /**
         * The PNG signature is 8 bytes. The 26-byte minimum adds 8 for the IHDR length and type
         * and 9 for width, height and bit depth, which makes offset 25 the colour type.
         */
        private static final byte[] SIGNATURE = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'};

        @Override
        public int getOrientation(InputStream stream, ArrayPool arrayPool) {
            // PNG gives no orientation here, so the parser always returns -1, the same not-found
            // value that JpegParser uses.
            return -1;
        }

        @Override
        public ImageType getType(InputStream stream) throws IOException {
            byte[] header = new byte[26];
            // readNBytes keeps reading until it has 26 bytes or the stream ends, so a short read
            // means a file too small to reach the colour type.
            int read = stream.readNBytes(header, 0, header.length);
            return read == header.length ? getType(ByteBuffer.wrap(header)) : ImageType.UNKNOWN;
        }

        @Override
        public ImageType getType(ByteBuffer buffer) {
            int start = buffer.position();
            if (buffer.remaining() < 26) {
                return ImageType.UNKNOWN;
            }
            for (int i = 0; i < SIGNATURE.length; i++) {
                // Absolute reads from the starting position leave the buffer's position untouched.
                if (buffer.get(start + i) != SIGNATURE[i]) {
                    return ImageType.UNKNOWN;
                }
            }
            int colourType = buffer.get(start + 25);
            // Colour types 4 (grey with alpha) and 6 (RGB with alpha) are the PNG types with an
            // alpha channel; every other value gives plain PNG.
            return colourType == 4 || colourType == 6 ? ImageType.PNG_A : ImageType.PNG;
        }
    }

    /** Knows JPEG only: SOI for the type, the APP1 EXIF segment's orientation tag for the orientation. */
    static final class JpegParser implements ImageHeaderParser {

        @Override
        public int getOrientation(InputStream stream, ArrayPool arrayPool) throws IOException {
            DataInputStream in = new DataInputStream(stream);
            // If the stream does not start with SOI, it is not a JPEG and has no orientation.
            if (in.readUnsignedShort() != 0xFFD8) {
                return -1;
            }
            while (true) {
                int marker = in.readUnsignedShort();
                // The scan stops at a byte pair that is not a marker, at start of scan where
                // entropy-coded data begins, or at end of image, since no EXIF segment has been
                // found by then.
                if ((marker & 0xFF00) != 0xFF00 || marker == 0xFFDA || marker == 0xFFD9) {
                    return -1;
                }
                // The length field includes its own two bytes, so the synthetic file's length of
                // 34 leaves 32 bytes to read.
                byte[] segment = new byte[in.readUnsignedShort() - 2];
                in.readFully(segment);
                // More than 14 bytes means there is room past the 6-byte Exif header and the
                // 8-byte TIFF header. Every other segment is skipped by the read above.
                if (marker == 0xFFE1 && segment.length > 14
                        && new String(segment, 0, 6, "US-ASCII").equals("Exif\0\0")) {
                    // slice() makes offset 0 the start of the TIFF header, because IFD offsets
                    // inside it count from there.
                    return orientation(ByteBuffer.wrap(segment, 6, segment.length - 6).slice());
                }
            }
        }

        private static int orientation(ByteBuffer tiff) {
            // II (0x4949) marks a little-endian TIFF; anything else is read big-endian, which
            // covers MM.
            tiff.order(tiff.getShort(0) == 0x4949 ? ByteOrder.LITTLE_ENDIAN : ByteOrder.BIG_ENDIAN);
            // For the synthetic file, the IFD is at 8 and holds one entry. That entry is at 8 + 2
            // + 0 × 12 = 10 and its value at 10 + 8 = 18, which holds 6.
            int ifd = tiff.getInt(4);
            int entries = tiff.getShort(ifd) & 0xFFFF;
            for (int i = 0; i < entries; i++) {
                int entry = ifd + 2 + i * 12;
                if ((tiff.getShort(entry) & 0xFFFF) == 0x0112) {
                    return tiff.getShort(entry + 8) & 0xFFFF;
                }
            }
            return -1;
        }

        @Override
        public ImageType getType(InputStream stream) throws IOException {
            // Stops at the first byte that differs, so a non-JPEG stream may be left with one to
            // three bytes consumed. read() gives -1 at end of stream, which never matches.
            return stream.read() == 0xFF && stream.read() == 0xD8 && stream.read() == 0xFF
                    ? ImageType.JPEG : ImageType.UNKNOWN;
        }

        @Override
        public ImageType getType(ByteBuffer buffer) {
            int start = buffer.position();
            // Needs at least three bytes, and & 0xFF turns each signed byte into 0..255 before the
            // comparison.
            return buffer.remaining() >= 3 && (buffer.get(start) & 0xFF) == 0xFF
                    && (buffer.get(start + 1) & 0xFF) == 0xD8 && (buffer.get(start + 2) & 0xFF) == 0xFF
                    ? ImageType.JPEG : ImageType.UNKNOWN;
        }
    }
}
