/*
 * The two in-app action kinds: dismiss and navigate.
 */
package inapp.model.enums

enum class ActionType {
    DISMISS,
    NAVIGATE
}
