// Stand-in for the image-loading library's byte-array pool type; it is only handed through to parsers and streams.
package z3;

public interface b_2 {
}
