/*
 * Enum with two display modes: fullscreen and minimised.
 */
package enums

enum class DisplayMode {
    FULLSCREEN,
    MINIMISED
}
