// Stand-in for the media player library's CmcdConfiguration, under the name DashChunkSource imports (a type only).
package x5;

public class h_2 {
}
