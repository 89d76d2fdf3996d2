/*
 * An enum of two axis values, VERTICAL and HORIZONTAL.
 */
package inapp.types

enum class Orientation {
    VERTICAL,
    HORIZONTAL
}
