// Stand-in for the media player library's DashManifest, under the name DashChunkSource imports (a type only).
package e5;

public class c_2 {
}
