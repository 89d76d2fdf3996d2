package model

/**
 * Width and height in pixels; both may be adjusted in place while a view is laid out.
 */
data class Dimensions(var width: Int, var height: Int)
