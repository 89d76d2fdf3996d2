// Stand-in for the Flutter camera plugin's DartMessenger: a type only (no member is called).
package io.flutter.plugins.camera;

public class DartMessenger {
}
