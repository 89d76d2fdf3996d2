/*
 * Answers the yes/no checks that push handling makes before and while it shows a notification for
 * one SdkInstance. Each method logs through that instance's logger and returns a Boolean. Payload
 * checks go to PayloadValidator, shown-campaign checks read the repository from StoreProvider, and
 * template checks combine the payload's add-on features with RichNotificationHandler and a
 * TemplateState. The class holds no state beyond the instance and its log tag, so the checks can
 * run in any order.
 */
package push.notifications

import model.SdkInstance
import richnotification.RichNotificationHandler
import templates.TemplateState
import payload.NotificationPayload
import android.content.Context
import android.os.Build.VERSION
import android.os.Build.VERSION_CODES
import exceptions.RichNotificationMissingException
import utils.SdkCoreUtils
import errors.ErrorLogger

class ConditionValidator(private val sdkInstance: SdkInstance) {
    private val tag = "PushBase_8.4.0_ConditionValidator"


     fun canShowPushNotification(context: Context): Boolean {
        sdkInstance.logger.log {
                "${tag} canShowPushNotificationInCurrentState() : Check if notification can be shown in current state."
        }
        // The answer comes wholly from SdkCoreUtils.isPushAllowed; this method only adds a log
        // line.
        return SdkCoreUtils.isPushAllowed(context, sdkInstance)
    }

     fun hasMinimumDisplayCriteriaMet(payload: NotificationPayload): Boolean {
        sdkInstance.logger.log {
                "${tag} hasMinimumDisplayCriteriaMet() : Validating minimum display criteria, campaign-id: ${payload.campaignId}"
        }

        // A fresh PayloadValidator is built on each call; it has no fields to share.
        val payloadValidator = PayloadValidator()

        // Payload fields are checked before the small icon, so a payload with a blank title
        // returns false before the icon check and its error logging run.
        return when {
            !payloadValidator.hasRequiredPayloadFields(payload) -> {
                sdkInstance.logger.log {
                        "${tag} hasMinimumDisplayCriteriaMet() : Not a valid payload."
                }
                return false
            }
            !payloadValidator.hasSmallIcon(sdkInstance.initConfig) ->{
                sdkInstance.logger.log {
                        "${tag} hasMinimumDisplayCriteriaMet() : required meta to display push is missing"
                }
                return false
            }
            else -> {
                sdkInstance.logger.log {
                        "${tag} hasMinimumDisplayCriteriaMet() : Minimum display criteria met, campaign-id: ${payload.campaignId}"
                }
                return true
            }
        }
    }


    fun isCampaignAlreadyShown(context: Context, payload: NotificationPayload): Boolean {
        sdkInstance.logger.log {
                "${tag} isCampaignAlreadyShown() : Checking if campaign is shown, campaign-id: ${payload.campaignId}"
        }

        val repository = StoreProvider.getRepository(context, sdkInstance)

        return when {
            // A campaign counts as already shown only when its campaignTag fails isNotNullOrBlank
            // and the repository reports its id as shown; a payload whose tag passes that check is
            // treated as not shown even if its id was shown before.
            !payload.campaignTag.isNotNullOrBlank() && repository.isCampaignShown(payload.campaignId) -> {
                sdkInstance.logger.log {
                        "${tag} isCampaignAlreadyShown() : Campaign already shown, ignoring. campaign-id: ${payload.campaignId}"
                }
                true
            }
            else -> {
                sdkInstance.logger.log {
                        "${tag} isCampaignAlreadyShown() : Campaign is not shown yet, will try to show, campaign-id: ${payload.campaignId}"
                }
                false
            }
        }
    }


     fun  shouldDismissPreviousCampaign(context: Context, payload: NotificationPayload): Boolean {
        sdkInstance.logger.log {
                "${tag} shouldDismissPreviousCampaign() : Checking if previous campaign should be dismissed, campaign-id: ${payload.campaignId}"
        }
        val repository = StoreProvider.getRepository(context, sdkInstance)
        // A missing last-shown id becomes an empty string, so any payload with a non-empty
        // campaignId gives true.
        val previousCampaignId = repository.lastShownCampaignId ?: ""

        // Example: last shown id "c1" with payload id "c1" gives false, so nothing is dismissed;
        // payload id "c2" gives true.
        val status = previousCampaignId != payload.campaignId

        sdkInstance.logger.log {
                "${tag} shouldDismissPreviousCampaign() : should previous campaign be dismissed? $status"
        }

        return status
    }

    fun isDebugFlagValid(
        debugFlag: String?,
        isDebugBuild: Boolean,
    ): Boolean {
        // Passes only when the _DEBUG marker matches the build type: a flag with _DEBUG passes on
        // a debug build, one without it passes on a non-debug build, and a null or blank flag
        // never passes. Example: "X_DEBUG" with isDebugBuild false skips the next line, and the
        // last line then returns false.
        if (debugFlag.isNullOrBlank()) return false
        if (debugFlag.contains("_DEBUG") && isDebugBuild) return true
        return !debugFlag.contains("_DEBUG") && !isDebugBuild
    }

    fun isTemplateSupported(context: Context, payload: NotificationPayload): Boolean {
        // All three must hold, and the && chain stops at the first false, so the module is asked
        // about the template only when rich push is requested and the module is present.
        val status =
            payload.addOnFeatures.isRichPush && RichNotificationHandler.hasModule() && RichNotificationHandler.isTemplateSupported(
                context, payload,
                sdkInstance
            )

        sdkInstance.logger.log {
                "${tag} isTemplateSupported() : isTemplateSupported? $status"
        }

        // The condition reduces to "not rich push, or module present", so the exception reaches
        // ErrorLogger only when rich push is requested without the module; this runs after status
        // is set and does not change it.
        ErrorLogger.logIfConditionFails(
            RichNotificationMissingException("Rich Notification module is missing which is required to display the push template")
        ) {
            !payload.addOnFeatures.isRichPush || (payload.addOnFeatures.isRichPush && RichNotificationHandler.hasModule())
        }

        return status
    }

    fun isTemplateUpdateRequired(state: TemplateState): Boolean {
        // A change to either the content or the layout counts as needing an update.
        val isUpdateRequired = state.isContentUpdated || state.isLayoutUpdated
        sdkInstance.logger.log {
                "${tag} isTemplateUpdateRequired() : is template update required? $isUpdateRequired"
        }
        return isUpdateRequired
    }

    fun shouldMakeNotificationPersistent(
        payload: NotificationPayload,
        state: TemplateState,
    ): Boolean {
        // Needs the persistent flag, a required update, and either a layout change or an SDK level
        // below Android 12 (S). Example: a content-only change gives false on API 33 and true on
        // API 30.
        val status =
            payload.addOnFeatures.isPersistent && isTemplateUpdateRequired(state) && (state.isLayoutUpdated || VERSION.SDK_INT < VERSION_CODES.S)

        sdkInstance.logger.log {
                "${tag} shouldMakeNotificationPersistent() : should make notification persistent? $status"
        }
        return status
    }
}
