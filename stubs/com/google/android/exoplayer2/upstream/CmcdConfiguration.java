// Stand-in for the media player library's CmcdConfiguration (a type only).
package com.google.android.exoplayer2.upstream;

public class CmcdConfiguration {
}
