package identity

import android.content.Context
import attributes.AttributeAliases
import attributes.getType
import events.IdentityEvents
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import logging.LogAttribute
import model.UserAttribute
import model.AttributeType
import model.SdkInstance
import core.RemoteLogRegistry
import sync.SyncType
import sync.UserIdentifierSync

class UserIdentityHandler(
    val sdkInstance: SdkInstance,
) {
    private val logTag = "Core_UserIdentityHandler"

    /**
     * Handles the identification of a user by their identifiers.
     *
     * @param context The [Context]
     */
    fun identifyUser(context: Context, identity: Map<String, String>) {
        sdkInstance.logger.log(
            4,
            logData = { listOf(LogAttribute("identifiers", Json.encodeToString(identity))) }
        ) { "$logTag identifyUser() : Identifying user with identifiers: " }
        // Calls identify with the default no-op trackAttribute, so only the identifiers are
        // processed.
        identify(context, identity)
    }

    /**
     * Checks if the given attribute is a valid identifier based on the remote config identifiers.
     *
     * @param attribute The attribute to be validated.
     * @return True if the attribute is a valid identifier, false otherwise.
     */
    internal fun isIdentifierAttribute(attribute: UserAttribute): Boolean {
        // Only string type attributes are considered as identifiers.
        if (attribute.value.getType() != AttributeType.STRING) return false
        // An aliased name is mapped before the lookup, so the configured identifier names are
        // matched against the mapped name, not the raw attribute name.
        val name = AttributeAliases.ATTRIBUTE_ALIASES[attribute.name] ?: attribute.name
        // REMOTE CONFIG CHECK.
        return sdkInstance.remoteConfig.identity.identifiers.contains(name)
    }

    /**
     * Handles the callback when an alias is tracked.
     *
     * @param context The [Context] of the application.
     * @param currentUid The current uid.
     * @param alias The new alias that is tracked.
     */
    fun onAliasTracked(context: Context, currentUid: String, alias: String) {
        // Any failure is logged and swallowed. If it happens after startUpdate, finishUpdate is
        // not reached in this call.
        try {
            // The uid, the alias and the full identifier maps are written to the log in this
            // method.
            sdkInstance.logger.log { "$logTag onAliasTracked() : Current UID: $currentUid, Alias: $alias" }
            val identityStore = RemoteLogRegistry.identityStore(context, sdkInstance)

            /**
             * STEP-1 START: User Identifier Sync
             * */
            UserIdentifierSync.startUpdate(context, sdkInstance)

            /**
             * STEP-2: Set the identifiers in local storage with given alias.
             * */
            val identifiers = identityStore.getIdentifiers() ?: emptyMap()
            // Stored identifiers with uid replaced by the alias; other keys are kept as they are.
            val updatedIdentifiersSafe = buildMap {
                putAll(identifiers)
                put("uid", alias)
            }

            sdkInstance.logger.log { "$logTag onAliasTracked() : Updated Identifiers: ${updatedIdentifiersSafe}" }
            identityStore.setIdentifiers(updatedIdentifiersSafe)

            /**
             * STEP-3: BATCHING OF DATA FOR PREVIOUS ALIAS.
             * */
            val updatedIdentifiersOlderSafe = buildMap {
                // Same stored identifiers as above but with uid set to the old value, so the data
                // saved by this batch is attributed to the previous alias, not the new one.
                putAll(identifiers)
                put("uid", currentUid)
            }
            sdkInstance.logger.log { "$logTag onAliasTracked() : Previous Identifiers: ${updatedIdentifiersOlderSafe}" }
            // This runs after the new identifiers are stored, so the previous set must be rebuilt
            // here from the map read earlier rather than read again from the store.
            identityStore.saveBatch(updatedIdentifiersOlderSafe)

            /**
             * STEP-4: Set new alias as is for next batches of data.
             * */
            identityStore.setUid(alias)

            /**
             * STEP-5 FINISH: User Identifier Sync
             */
            UserIdentifierSync.finishUpdate(
                context,
                sdkInstance,
                SyncType.USER_IDENTIFIER_SET_OR_UPDATE,
                true
            )
        } catch (t: Throwable) {
            sdkInstance.logger.log(
                1, t
            ) { "$logTag onAliasTracked() : " }
        }
    }

    /**
     * Updates identifiers based on RemoteConfig changes. Handles copying of the USER_ATTRIBUTE_UNIQUE_ID
     * to the uid identifier if needed, ensuring data consistency.
     *
     * @param context The application context.
     */
    fun onRemoteConfigUpdate(context: Context) {
        // Errors are logged and swallowed, so a failure here leaves the stored identifiers as they
        // were.
        try {
            sdkInstance.logger.log { "$logTag onRemoteConfigUpdate() : " }

            // 1. Early Exit if no identifiers are available.
            if (sdkInstance.remoteConfig.identity.identifiers.isEmpty()) {
                sdkInstance.logger.log { "$logTag onRemoteConfigUpdate() : No identifiers to update." }
                return
            }

            // 2. Nothing to copy if uid is not one of the configured identifiers.
            if (!sdkInstance.remoteConfig.identity.identifiers.contains("uid")) {
                sdkInstance.logger.log { "$logTag onRemoteConfigUpdate() : uid is not an identifier, nothing to copy." }
                return
            }

            // 3. Fetch stored identifiers and the stored USER_ATTRIBUTE_UNIQUE_ID.
            val identityStore = RemoteLogRegistry.identityStore(context, sdkInstance)
            val storedAlias = identityStore.getUid()

            // An empty alias is treated the same as no alias, so uid is never set to an empty
            // value.
            if (storedAlias.isNullOrEmpty()) {
                sdkInstance.logger.log { "$logTag onRemoteConfigUpdate() : USER_ATTRIBUTE_UNIQUE_ID is null or blank, nothing to copy" }
                return
            }

            val storedIdentifiers = identityStore.getIdentifiers() ?: emptyMap()

            // An existing uid identifier is never overwritten here; only a missing one is filled
            // from the stored alias.
            if (storedIdentifiers.containsKey("uid")) {
                sdkInstance.logger.log { "$logTag onRemoteConfigUpdate() : uid already present in stored identifiers, nothing to copy." }
                return
            }

            // 5. Copy the stored alias to uid.
            val updatedIdentifiers = buildMap {
                putAll(storedIdentifiers)
                put("uid", storedAlias)
            }

            identityStore.setIdentifiers(updatedIdentifiers)

        } catch (t: Throwable) {
            sdkInstance.logger.log(
                1, t
            ) { "$logTag onRemoteConfigUpdate() : " }
        }
    }


    /**
     * Handles the update of user attributes.
     *
     * @param context The [Context] of the application.
     * @param attribute The [Attribute] representing the updated user attribute.
     * @param trackAttribute A callback function to track the user attribute.
     */
    fun updateUserAttribute(
        context: Context,
        attribute: UserAttribute,
        trackAttribute: () -> Unit
    ) {

        sdkInstance.logger.log { "$logTag onUserAttributeTracked() : $attribute" }
        // The attribute becomes a single identifier entry under its mapped name, using its value's
        // toString(). A blank result is filtered out in identify, and trackAttribute still runs.
        identify(
            context,
            mapOf(
                (AttributeAliases.ATTRIBUTE_ALIASES[attribute.name] ?: attribute.name) to attribute.value.toString()
            ),
            trackAttribute
        )
    }

    /**
     * Updates the identifiers of a user.
     *
     * @param context The [Context] of the application.
     * @param incomingIdentity The map containing the new identifiers.
     * @param trackAttribute The callback function to track the user attributes.
     */
    fun identify(
        context: Context,
        incomingIdentity: Map<String, String>,
        trackAttribute: () -> Unit = {},
    ) {
        // Every path that does not throw calls trackAttribute exactly once. If an exception is
        // thrown first, it is logged here and trackAttribute is skipped.
        try {
            sdkInstance.logger.log { "$logTag updateIdentifier() : incoming identifiers: $incomingIdentity" }
            val identityStore = RemoteLogRegistry.identityStore(context, sdkInstance)

            /**
             * STEP-1: Fetch the identifiers from local storage. These identifiers can also be used
             * as previous identifiers that would be used to batch data later.
             * */
            val previousIdentifiers = identityStore.getIdentifiers()
            sdkInstance.logger.log(
                4,
                logData = { listOf(LogAttribute("storedIdentifiers", Json.encodeToString(previousIdentifiers))) }
            ) { "$logTag updateIdentifier() : stored identifiers:$previousIdentifiers" }

            /**
             * STEP-2: Remove empty keys from the incoming identifiers.
             * */
            val incomingValidIdentities = incomingIdentity.filterNot { it.key.isBlank() }

            /**
             * STEP-3: Remove empty values from the given identifiers
             * */
            val filteredIncomingIdentity = incomingValidIdentities.filterNot { it.value.isBlank() }
            /**
             * STEP-4: If filtered identity is empty then return
             * */
            if (filteredIncomingIdentity.isEmpty()) {
                sdkInstance.logger.log { "$logTag updateIdentifier() : No identifiers to update." }
                // The attribute is still tracked even when no identifier is left to store.
                trackAttribute()
                return
            }

            /**
             * STEP-5: If Previous Identities are null that means this is the first to set the identity to the device.
             * */
            if (previousIdentifiers == null) {
                // With no stored set there is no previous identity to batch, so no saveBatch call
                // is made on this path.
                sdkInstance.logger.log { "$logTag updateIdentifier() : No identifiers set earlier." }

                // Start the user identifier sync.
                UserIdentifierSync.startUpdate(context, sdkInstance)

                /**
                 * STEP-5.1 : Set the given identity to storage.
                 * */
                identityStore.setIdentifiers(filteredIncomingIdentity)

                /**
                 * STEP-5.2 : Update the new generated uid
                **/
                // Save the `uid` if it's part of the given identities
                filteredIncomingIdentity["uid"]?.let { identityStore.setUid(it) }

                /**
                 * STEP-5.3 : Track the user attributes.
                 * */
                trackAttribute()

                /**
                 * STEP-5.4 : Inform host through callback on identifiers set
                 * */
                IdentityEvents.onIdentifiersSet(sdkInstance, filteredIncomingIdentity)

                /**
                 * STEP-5.5 : Finish the user setter sync.
                 */
                UserIdentifierSync.finishUpdate(
                    context,
                    sdkInstance,
                    SyncType.USER_IDENTIFIER_SET_OR_UPDATE,
                    true
                )
            } else {
                /**
                 * STEP-6: Compare if all the incoming identities are equal to previous identities.
                 * */
                val isAllIdentifiersAlreadyPresent = filteredIncomingIdentity.all { (key, value) ->
                    previousIdentifiers[key] == value
                }
                // Holds only if every incoming key is already stored with the same value. Stored
                // keys that are missing from the input do not count as changes. Example: stored
                // {uid=a, email=x} and incoming {uid=a} means nothing changes.
                if (isAllIdentifiersAlreadyPresent) {
                    trackAttribute()
                    sdkInstance.logger.log { "$logTag updateIdentity() : All the set identities are already present, nothing to process" }
                    return
                }

                /**
                 * STEP-7: If previous identities are different from incoming, batch the existing data and update the identity.
                 * */
                if (previousIdentifiers != filteredIncomingIdentity) {
                    sdkInstance.logger.log { "$logTag updateIdentity() : Identity will batch existing data and update identity." }

                    // Start the user identifier sync.
                    UserIdentifierSync.startUpdate(context, sdkInstance)

                    /**
                     * STEP-7.1 : Batch data for previous identities.
                     * */
                    identityStore.saveBatch(previousIdentifiers)
                    /**
                     * STEP-7.2: Update user identifiers with new identifiers.
                     * */
                    val updatedIdentifiersSafe = buildMap {
                        // Incoming entries are put after the stored ones, so an incoming key
                        // overrides its stored value and stored keys absent from the input are
                        // kept. Example: stored {uid=a, email=x} plus incoming {uid=b} gives
                        // {uid=b, email=x}.
                        putAll(previousIdentifiers)
                        putAll(filteredIncomingIdentity)
                    }
                    sdkInstance.logger.log(
                        4,
                        logData = { listOf(LogAttribute("updatedIdentifiers", Json.encodeToString(updatedIdentifiersSafe))) }
                    ) { "$logTag updateIdentifier() : update identifiers:$updatedIdentifiersSafe" }

                    sdkInstance.logger.log { "$logTag updateIdentifier() : Merged identifiers: $updatedIdentifiersSafe" }
                    // The uid used for later batches changes only when the input contains uid.
                    // Otherwise the stored uid stays as it was, even though other identifiers
                    // changed.
                    identityStore.setIdentifiers(updatedIdentifiersSafe)

                    /**
                     * STEP-7.3 : Update the new generated uid
                     * */
                    // Save the `uid` if it's part of the given identities
                    filteredIncomingIdentity["uid"]?.let { identityStore.setUid(it) }

                    /**
                     * STEP-7.4: Track the user attributes.
                     * */
                    trackAttribute()

                    /**
                     * STEP-7.5: Inform host through callback about identifiers changed
                     * */
                    IdentityEvents.onIdentifiersUpdated(
                        sdkInstance,
                        updatedIdentifiersSafe,
                        previousIdentifiers
                    )

                    /**
                     * STEP-7.6: Finish the user setter sync.
                     */
                    UserIdentifierSync.finishUpdate(
                        context,
                        sdkInstance,
                        SyncType.USER_IDENTIFIER_SET_OR_UPDATE,
                        true
                    )
                }
            }
        } catch (t: Throwable) {
            // Any failure is logged and swallowed. If it happens after startUpdate, finishUpdate
            // is not reached in this call.
            sdkInstance.logger.log(
                1, t
            ) { "$logTag updateIdentifier() : " }
        }
    }

}
