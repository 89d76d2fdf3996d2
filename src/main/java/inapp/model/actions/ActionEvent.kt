/*
 * Holds the type of an in-app action and nothing else.
 */
package inapp.model.actions

import inapp.model.enums.ActionType

data class ActionEvent(val actionType: ActionType)
