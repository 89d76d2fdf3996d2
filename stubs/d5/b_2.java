// Stand-in for the media player library's BaseUrlExclusionList, under the name DashChunkSource imports (a type only).
package d5;

public class b_2 {
}
