// Stand-in for the media player library's PlayerId, under the name DashChunkSource imports (a type only).
package y4;

public class r0_2 {
}
