/*
 * Stateless checks on a notification payload and on the push init config; ConditionValidator uses
 * the icon and required-field checks.
 */
package push.notifications

import payload.NotificationPayload
import exceptions.SmallIconMissingException
import sdk.initialisation.InitConfig
import errors.ErrorLogger

class PayloadValidator {
   fun hasSmallIcon(config: InitConfig): Boolean {
        ErrorLogger.logIfConditionFails(
            SmallIconMissingException("Small icon is required for displaying push notification")
        ) {
            // A smallIcon of -1 counts as missing; the same test runs once for ErrorLogger and
            // again for the return value.
            config.push.meta.smallIcon != -1
        }

        return config.push.meta.smallIcon != -1
    }

     fun isSilentNotification(payload: NotificationPayload): Boolean {
        return "gcm_silentNotification" == payload.notificationType
    }

    fun hasRequiredPayloadFields(payload: NotificationPayload): Boolean {
        // Campaign id, title and message must all be non-blank, so a value made only of whitespace
        // counts as missing.
        return (payload.campaignId.isNotBlank()
                && payload.text.title.isNotBlank()
                && payload.text.message.isNotBlank())
    }

}
