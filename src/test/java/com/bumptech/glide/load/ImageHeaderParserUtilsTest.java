/*
 * Tests ImageHeaderParserUtils with a fake parser that reads a fixed number of bytes from the
 * stream it is given and records the first byte it saw. Because every offset of the test data
 * holds a known value, that record shows where each call began reading. The tests expect parsers
 * to be asked in list order until one gives an answer other than -1 or UNKNOWN. Each parser must
 * see the data from its first byte, and the caller's stream must be back at its start afterwards,
 * even when a parser throws. A null source must return -1 or UNKNOWN without asking any parser.
 */
package com.bumptech.glide.load;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.bumptech.glide.load.ImageHeaderParser.ImageType;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;

public class ImageHeaderParserUtilsTest {
    /**
     * Only passed through to getOrientation; the fake parsers never touch it.
     */
    private static final ArrayPool POOL = new ArrayPool() {
    };

    /** Reads `reads` bytes, remembers the first one it saw, then gives its answers. */
    private static class Parser implements ImageHeaderParser {
        final int reads;
        final int orientation;
        final ImageType type;
        /**
         * One entry per call, holding the unsigned value of the byte where that call started; a 3
         * means it started at offset 0 of the data from bytes().
         */
        final List<Integer> firstBytes = new ArrayList<>();

        Parser(int reads, int orientation, ImageType type) {
            this.reads = reads;
            this.orientation = orientation;
            this.type = type;
        }

        void read(InputStream stream) throws IOException {
            // The & 0xFF turns the signed byte into 0 to 255, so 0xFF is recorded as 255 and not
            // as -1.
            firstBytes.add(stream.readNBytes(reads)[0] & 0xFF);
        }

        @Override
        public int getOrientation(InputStream stream, ArrayPool arrayPool) throws IOException {
            read(stream);
            return orientation;
        }

        @Override
        public ImageType getType(InputStream stream) throws IOException {
            read(stream);
            return type;
        }

        @Override
        public ImageType getType(ByteBuffer buffer) {
            // The absolute get(index) does not move the buffer's position, so the next parser sees
            // the same start.
            firstBytes.add(buffer.get(buffer.position()) & 0xFF);
            return type;
        }
    }

    private static byte[] bytes(int size) {
        byte[] data = new byte[size];
        for (int i = 0; i < size; i++) {
            // Offset 0 holds 3, offset 1 holds 10 and offset 2 holds 17; since 7 is odd, only
            // offsets that are multiples of 256 hold 3 again.
            data[i] = (byte) (i * 7 + 3);
        }
        return data;
    }

    @Test
    public void firstAnswerInListOrderWinsAndEveryParserReadsFromTheStart() throws IOException {
        // none always answers -1 or UNKNOWN, answers gives 6 or GIF, and later should never be
        // asked.
        Parser none = new Parser(3, -1, ImageType.UNKNOWN);
        Parser answers = new Parser(2, 6, ImageType.GIF);
        Parser later = new Parser(1, 3, ImageType.PNG);
        List<ImageHeaderParser> parsers = Arrays.asList(none, answers, later);
        InputStream stream = new ByteArrayInputStream(bytes(64));

        // All three calls ask none and then answers, which is why each of them records three
        // entries.
        assertEquals(6, ImageHeaderParserUtils.getOrientation(parsers, stream, POOL));
        assertEquals(ImageType.GIF, ImageHeaderParserUtils.getType(parsers, stream, POOL));
        assertEquals(ImageType.GIF, ImageHeaderParserUtils.getType(parsers, ByteBuffer.wrap(bytes(64))));
        // Every entry is 3, even though none had already consumed 3 bytes before answers read.
        assertEquals(Arrays.asList(3, 3, 3), none.firstBytes);
        assertEquals(Arrays.asList(3, 3, 3), answers.firstBytes);
        // An empty list for later shows the search stops at the first real answer.
        assertEquals(Collections.emptyList(), later.firstBytes);
        // The caller's own stream is left at the start for the decoder.
        assertEquals(3, stream.read());
        // With no parser giving an answer, the result falls back to -1.
        assertEquals(-1, ImageHeaderParserUtils.getOrientation(Arrays.asList(none, none), new ByteArrayInputStream(bytes(8)), POOL));
        assertEquals(ImageType.UNKNOWN, ImageHeaderParserUtils.getType(Collections.singletonList(none), ByteBuffer.wrap(bytes(8))));

        // It reads 5 bytes and then throws, so the stream has moved when the exception leaves
        // getOrientation.
        Parser failing = new Parser(5, -1, ImageType.UNKNOWN) {
            @Override
            public int getOrientation(InputStream stream, ArrayPool arrayPool) throws IOException {
                read(stream);
                throw new IOException("corrupt header");
            }
        };
        InputStream corrupt = new ByteArrayInputStream(bytes(64));
        assertThrows(IOException.class,
                () -> ImageHeaderParserUtils.getOrientation(Arrays.asList(failing, answers), corrupt, POOL));
        // Reading 3 here shows the caller's stream was rewound on the failing path too.
        assertEquals(3, corrupt.read());
    }

    @Test
    public void nullSourcesGiveNoAnswerAndAStreamWithoutMarkIsWrapped() throws IOException {
        // This parser would answer 6 or JPEG, so any non-default result below would mean a parser
        // was wrongly called on a null source.
        Parser never = new Parser(1, 6, ImageType.JPEG);
        List<ImageHeaderParser> one = Collections.singletonList(never);
        assertEquals(-1, ImageHeaderParserUtils.getOrientation(one, null, POOL));
        assertEquals(ImageType.UNKNOWN, ImageHeaderParserUtils.getType(one, null, POOL));
        assertEquals(ImageType.UNKNOWN, ImageHeaderParserUtils.getType(one, null));
        assertEquals(Collections.emptyList(), never.firstBytes);

        // The first parser reads 200 KB, past the wrapper's first buffer, before it gives up.
        byte[] data = bytes(200 * 1024);
        // This parser consumes all 204,800 bytes before giving up, so the next parser's start can
        // only be restored from buffering that covers the whole read.
        Parser readsAll = new Parser(data.length, -1, ImageType.UNKNOWN);
        Parser answers = new Parser(4, 8, ImageType.WEBP_A);
        List<ImageHeaderParser> parsers = Arrays.asList(readsAll, answers);
        assertEquals(8, ImageHeaderParserUtils.getOrientation(parsers, noMark(data), POOL));
        assertEquals(ImageType.WEBP_A, ImageHeaderParserUtils.getType(parsers, noMark(data), POOL));
        // Two entries of 3 mean answers began at offset 0 in both calls, after readsAll had
        // consumed everything.
        assertEquals(Arrays.asList(3, 3), answers.firstBytes);
    }

    /**
     * markSupported is false and reset throws, so ImageHeaderParserUtils cannot rewind through the
     * caller's own mark.
     */
    private static InputStream noMark(byte[] data) {
        return new FilterInputStream(new ByteArrayInputStream(data)) {
            @Override
            public boolean markSupported() {
                return false;
            }

            @Override
            public synchronized void reset() throws IOException {
                throw new IOException("mark/reset not supported");
            }
        };
    }
}
