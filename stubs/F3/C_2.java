// Stand-in for the image-loading library's recyclable buffered stream: a buffered stream with mark and reset.
package F3;

import java.io.BufferedInputStream;
import java.io.InputStream;

import z3.b_2;

public class C_2 extends BufferedInputStream {
    private static final int BUFFER_SIZE = 64 * 1024;

    /**
     * The buffer grows up to the mark limit, so reset works after reading that far. The pool is
     * not needed for that.
     */
    public C_2(InputStream in, b_2 arrayPool) {
        super(in, BUFFER_SIZE);
    }
}
