package identity

import android.content.Context
import android.location.Location
import attributes.getType
import event.EventBuilder
import entity.CachedAttribute
import errors.ErrorLogger
import geo.GeoLocation
import logging.LogAttribute
import logger.LogUtils
import model.AttributeType
import model.Event
import model.SdkInstance
import model.UserAttribute
import org.json.JSONArray
import org.json.JSONObject
import repository.AttributeValidator
import core.RemoteLogRegistry
import sync.SyncManager
import sync.SyncType
import tracker.AttributeTracker
import util.JsonConverter
import utils.currentMillis
import utils.AttributeUtils
import java.util.Date

/**
 * Validates, normalises and deduplicates user attributes before they are sent as
 * "EVENT_ACTION_USER_ATTRIBUTE" events. The "USER_ATTRIBUTE_UNIQUE_ID" key, alias changes and
 * attributes that identityHandler treats as identifiers each take their own path.
 * trackUserAttribute and setAlias catch Throwable themselves, so a failure inside them ends in a
 * log line instead of reaching the caller.
 */
internal class UserAttributeHandler(private val sdkInstance: SdkInstance, private val identityHandler: UserIdentityHandler) {
    private val tag = "Core_UserAttributeHandler"

    /**
     * The checks run in a fixed order, and each rejection returns early: tracking enabled,
     * non-blank name, supported type, normalisation, then blacklist. Next come either an immediate
     * event for TIMESTAMP or LOCATION attributes, or the empty-array and size checks. Those checks
     * are followed by deduplication against the stored copy. Timestamp and location attributes are
     * never cached, so they are sent on every call.
     */
    fun trackUserAttribute(context: Context, userAttribute: UserAttribute) {
        try {
            sdkInstance.logger.log(4, logData = { listOf(LogAttribute("Attribute",
                    LogUtils.toJson(UserAttribute.serializer(), userAttribute))) }) {
                "$tag trackUserAttribute()"
            }

            // This runs before any validation, so while tracking is off nothing is logged about
            // bad names or types.
            if (!AttributeUtils.isDataTrackingEnabled(context, sdkInstance)) {
                sdkInstance.logger.log(2) { "$tag trackUserAttribute() : Data tracking is disabled" }
                return
            }

            var attribute = userAttribute
            // isBlank also rejects names made only of whitespace, such as " ".
            if (attribute.name.isBlank()) {
                sdkInstance.logger.log(2) {
                    "$tag trackUserAttribute() Attribute name cannot be null or empty."
                }
                return
            }

            if (!isValidAttributeValue(attribute.value)) {
                sdkInstance.logger.log(2) {
                    "$tag Not supported data-type for attribute name: ${attribute.name}." +
                            " Supported data types: String, Int, Long, Double, Float, Boolean, " +
                            "Date, IntArray, FloatArray, DoubleArray, ShortArray , LongArray, Array<Int>," +
                            " Array<String>, Array<Short>, Array<Float>, Array<Double>, Array<Long>" +
                            "GeoLocation, Location, JSONObject and JSONArray"
                }

                val message = "Passed datatype for user attribute with name ${attribute.name}" +
                        " isn't supported"
                // The exception is built only to be reported through ErrorLogger and is never
                // thrown, so the caller just sees a return.
                val exception = UnsupportedOperationException(message)
                ErrorLogger.logError(exception)
                return
            }

            // Only the first matching branch applies. Object arrays become a JSONArray with nulls
            // dropped, so arrayOf("a", null, "b") becomes ["a","b"]. Collections become a
            // JSONArray as they are. An incoming JSONArray or JSONObject goes the other way, into
            // a list or map through JsonConverter.
            if (attribute.value is Array<*>) {
                sdkInstance.logger.log {
                    "$tag trackUserAttribute() : Filtering null values in Array if exists"
                }
                // Primitive arrays such as IntArray are not Array<*>, so they skip this branch and
                // keep their original value.
                attribute = attribute.copy(value = JSONArray(attribute.value.filterNotNull()))
            }
            else if (AttributeUtils.isCollection(attribute.value)) {
                attribute = attribute.copy(value = JSONArray(attribute.value as Collection<*>))
            }
            else if (attribute.value is JSONArray) {
                attribute = attribute.copy(value = JsonConverter.toList(attribute.value))
            }
            else if (attribute.value is JSONObject) {
                attribute = attribute.copy(value = JsonConverter.toMap(attribute.value))
            }

            // One validator instance serves the blacklist, empty-array and unique-id checks below.
            val attributeValidator = AttributeValidator()

            if (!attributeValidator.isAttributeAllowed(attribute, sdkInstance.remoteConfig.config.blacklistedAttributes)) {
                sdkInstance.logger.log(2) {
                    "$tag trackUserAttribute() User attribute blacklisted. $attribute"
                }
                return
            }

            // These two types bypass the empty-array, size and deduplication steps.
            // getEventForCustomAttribute throws for any other type, so it is only reached under
            // this condition.
            if (attribute.type === AttributeType.TIMESTAMP || attribute.type === AttributeType.LOCATION) {
                sdkInstance.logger.log {
                    "$tag trackUserAttribute() : No need to cache custom attributes, will track attribute."
                }
                val event = getEventForCustomAttribute(attribute)
                sendEvent(context, event)
                return
            }

            // The JSONArray test is needed because the branches above may already have turned
            // arrays and collections into a JSONArray.
            if ((AttributeUtils.isArray(attribute.value) || attribute.value is JSONArray) &&
                    attributeValidator.isEmptyArray(attribute)) {
                sdkInstance.logger.log(2) { "$tag trackUserAttribute() Cannot Track User Attribute with Empty Array Value" }
                return
            }

            val event = getEventForJsonAttribute(AttributeUtils.toJsonObject(attribute))
            // A payload whose size, as measured by AttributeUtils.getSize, is above 199680 is
            // dropped before anything is cached. A size of exactly 199680 still passes.
            val size = AttributeUtils.getSize(event.payload)

            if (size > 199680) {
                sdkInstance.logger.log(2) {
                    "$tag trackUserAttributeIfRequired() : Can't track attribute ${attribute.name} size of $size"
                }
                return
            }

            // The cache entry holds the value as text, the current time and the type name from
            // getType(). Deduplication compares this entry with the saved one, so an Int 42 is
            // stored as "42".
            val cachedAttribute = CachedAttribute(
                    attribute.name,
                    attribute.value.toString(),
                    currentMillis(),
                    attribute.value.getType().toString()
            )

            sdkInstance.logger.log {
                "$tag trackUserAttribute() : Will try to sync attribute to server, attribute: $attribute"
            }

            val repository = RemoteLogRegistry.getRepository(context, sdkInstance)
            // The saved entry is read before the branch, so both the unique-id path and the
            // ordinary path compare against the same stored copy.
            val savedAttribute = repository.getAttribute(cachedAttribute.key)

            if (cachedAttribute.key == "USER_ATTRIBUTE_UNIQUE_ID") {

                // The unique id is checked against uniqueIdConfig on top of the general checks,
                // and an unacceptable id is dropped before any logout or send.
                if (!attributeValidator.isValidUniqueId(
                                sdkInstance.remoteConfig.config.uniqueIdConfig,
                                cachedAttribute.value)) {

                    sdkInstance.logger.log(2) {
                        "$tag trackUserAttribute() Not an acceptable unique id ${cachedAttribute.value}"
                    }
                    return
                }

                // This passes the caller's original userAttribute, not the normalised copy, for
                // the identifier check.
                processUserUniqueId(context, cachedAttribute, event, savedAttribute, userAttribute)
            } else {
                sdkInstance.logger.log { "$tag trackUserAttribute(): Saved user attribute: $savedAttribute" }

                // For identifier attributes, syncAttribute runs only inside the callback given to
                // updateUserAttribute, so whether and when it runs depends on identityHandler.
                if (identityHandler.isIdentifierAttribute(attribute)) {
                    identityHandler
                        .updateUserAttribute(context, attribute) {
                            syncAttribute(context, event, cachedAttribute, savedAttribute, attribute)
                        }
                } else {
                    syncAttribute(context, event, cachedAttribute, savedAttribute, attribute)
                }
            }
        }
        catch(e: Throwable){
            sdkInstance.logger.log(1, e) { "$tag trackUserAttribute() : " }
        }
    }

    /**
     * The attribute is recorded in AttributeTracker only when trackUserAttributeIfRequired
     * actually sent it. An unchanged value is therefore neither sent nor recorded again.
     */
    private fun syncAttribute(
        context: Context,
        event: Event,
        cachedAttribute: CachedAttribute,
        savedAttribute: CachedAttribute?,
        attribute: UserAttribute
    ) {
        val isDifferent = trackUserAttributeIfRequired(context, event, cachedAttribute, savedAttribute)
        if (isDifferent) {
            AttributeTracker.trackAttribute(sdkInstance, attribute)
        }
    }

    /**
     * The new id is compared with the stored unique id. isNewUser is true whenever the two differ,
     * including when no id is stored yet. For example, stored "a" and new "b" gives a forced
     * logout and isNewUser true. Stored "a" and new "a" gives no logout and isNewUser false. No
     * stored id gives no logout but isNewUser true.
     */
    private fun processUserUniqueId(
        context: Context,
        cachedAttribute: CachedAttribute,
        event: Event,
        savedAttribute: CachedAttribute?,
        userAttribute: UserAttribute
    ) {
        try {
            sdkInstance.logger
                .log {
                    "$tag processUserUniqueId(): Processing User Unique Id"
                }

            val repository = RemoteLogRegistry.getRepository(context, sdkInstance)
            val existingId = repository.getUniqueId()
            val newId = cachedAttribute.value
            sdkInstance.logger
                .log { "$tag processUserUniqueId(): Existing Id: $existingId, New Id: $newId " }
            val isOldUser = cachedAttribute.value == existingId
            val isNewUser = !isOldUser

            if (existingId != null && !isOldUser) {
                //forced logout for the old user
                sdkInstance.logger
                        .log { "$tag processUserUniqueId(): Force logout the user" }

                // The logout runs before the new id is sent or cached, so the previous user's
                // session ends first.
                RemoteLogRegistry.getController(sdkInstance).logoutHandler.logout(context, true)
            }

            if (identityHandler.isIdentifierAttribute(userAttribute)) {
                identityHandler
                    .updateUserAttribute(context, userAttribute) {
                        onUserIdentified(context, event, cachedAttribute, savedAttribute, isNewUser, newId)
                    }
            }
            else {
                onUserIdentified(context, event, cachedAttribute, savedAttribute, isNewUser, newId)
            }
        }
        catch (t: Throwable) {
            sdkInstance.logger
                .log(1, t) { "$tag processUserUniqueId(): " }
        }
    }

    /**
     * The send-and-cache step runs for every id. A new id is also recorded through
     * AttributeTracker.setUniqueId, unless the remote identity identifiers contain "uid". The
     * SET_USER_ATTRIBUTE_UNIQUE_ID sync further needs trackUserAttributeIfRequired to have sent
     * the event in this call.
     */
    private fun onUserIdentified(
        context: Context,
        event: Event,
        cachedAttribute: CachedAttribute,
        savedAttribute: CachedAttribute?,
        isNewUser: Boolean,
        userId: String
    ) {
        val isDifferent = trackUserAttributeIfRequired(context, event, cachedAttribute, savedAttribute)
        if (isNewUser) {
            sdkInstance.logger
                .log { "$tag processUserUniqueId(): New User is identified with Id: $userId" }
            //Only track unique id for new user
            if (!sdkInstance.remoteConfig.identity.identifiers.contains("uid")) {
                AttributeTracker.setUniqueId(sdkInstance, cachedAttribute.value)

                if (isDifferent) {
                    SyncManager.syncData(context, sdkInstance, SyncType.SET_USER_ATTRIBUTE_UNIQUE_ID, false)
                }
            }
        }
    }

    /**
     * This replaces an already stored unique id with a new value. If no id is stored, the
     * attribute goes to trackUserAttribute unchanged and is handled there like any other
     * attribute. A value equal to the stored id, or one that fails uniqueIdConfig, is ignored.
     */
    fun setAlias(context: Context, attribute: UserAttribute) {
        try {
            sdkInstance.logger.log(4, logData = { listOf(LogAttribute("Attribute",
                    LogUtils.toJson(UserAttribute.serializer(), attribute))) }) {
                "$tag setAlias()"
            }

            if (!AttributeUtils.isDataTrackingEnabled(context, sdkInstance)) {
                sdkInstance.logger.log(2) { "$tag setAlias() : Data tracking is disabled" }
                return
            }

            if (!isSimpleValue(attribute.value)) {
                sdkInstance.logger.log(2) {
                    "$tag setAlias() : Not a supported Datatype. Supported Data-types: String, Int, " +
                        "Long, Double."
                }
                return
            }

            // Only the text form of the value is used below, so 12345L is compared and stored as
            // "12345".
            val cachedAttribute = CachedAttribute(
                    attribute.name,
                    attribute.value.toString(),
                    currentMillis(),
                    attribute.value.getType().toString()
            )

            val repository = RemoteLogRegistry.getRepository(context, sdkInstance)
            // A null result means no unique id is stored yet, which is why this path falls back to
            // normal tracking.
            val existingId = repository.getUniqueId()

            if (existingId == null) {
                trackUserAttribute(context, attribute)
                return
            }
            if (existingId == cachedAttribute.value) {
                sdkInstance.logger.log(2) {
                        "$tag setAlias() current unique id same as same existing no need to update"
                    }
                return
            }
            if (!AttributeValidator().isValidUniqueId(sdkInstance.remoteConfig.config.uniqueIdConfig, cachedAttribute.value)) {
                sdkInstance.logger.log(2) {
                        "$tag setAlias() : Not a valid unique id. Tracked Value: ${cachedAttribute.value}"
                    }
                return
            }

            // identityHandler is told the old and new ids before the repository stores the new
            // one. This method sends no event itself.
            identityHandler
                .onAliasTracked(context, existingId, cachedAttribute.value)
            repository.storeUniqueId(cachedAttribute)
        } catch (exc: Throwable) {
            sdkInstance.logger.log(1, exc) { "$tag setAlias() : " }
        }
    }

    /**
     * There is no try/catch here, so this relies on trackUserAttribute to catch failures after the
     * type check. Turning the value into text means 12345L is validated, cached and sent as
     * "12345".
     */
    fun setUniqueId(context: Context, attribute: UserAttribute) {
        sdkInstance.logger.log(4, logData = { listOf(LogAttribute("Attribute",
                LogUtils.toJson(UserAttribute.serializer(), attribute))) }) {
            "$tag setUniqueId()"
        }

        if (!isSimpleValue(attribute.value)) {
            sdkInstance.logger.log(2) {
                "$tag setUniqueId() : Not a supported Datatype. Supported Data-types: String, Int, " +
                "Long, Double."
            }
            return
        }

        trackUserAttribute(context, attribute.copy(value = attribute.value.toString()))
    }

    /**
     * Both the uncached TIMESTAMP and LOCATION path and the deduplicated path send through this
     * single helper.
     */
    private fun sendEvent(context: Context, event: Event) {
        AttributeUtils.sendEvent(context, event, sdkInstance)
    }

    /**
     * Returns true only when the event was sent and cached. The validator decides from the new
     * entry, the saved entry (null when none exists) and attributeTrackingConfig. Sending happens
     * before caching, so the cache is written only after the send call returns.
     */
    private fun trackUserAttributeIfRequired(context: Context, event: Event, attribute: CachedAttribute, savedAttribute: CachedAttribute?): Boolean {
        val isTrackingRequired = AttributeValidator().isTrackingRequired(attribute, savedAttribute, sdkInstance.remoteConfig.config.attributeTrackingConfig)
        if (isTrackingRequired) {
            sendEvent(context, event)
            cacheAttribute(context, attribute)
            return true
        } else {
            sdkInstance.logger.log {
                "$tag trackUserAttributeIfRequired() : Attribute Already tracked. Will not be sent to server."
            }
            return false
        }
    }

    /**
     * These are the value kinds trackUserAttribute accepts. Arrays are accepted through
     * AttributeUtils.isArray, and Float, Boolean, Date and the location kinds pass here even
     * though isSimpleValue rejects them.
     */
    fun isValidAttributeValue(attributeValue: Any) =
            attributeValue is String ||
                    attributeValue is Int ||
                    attributeValue is Long ||
                    attributeValue is Double ||
                    attributeValue is Float ||
                    attributeValue is Boolean ||
                    attributeValue is Date ||
                    attributeValue is GeoLocation ||
                    attributeValue is Location ||
                    AttributeUtils.isArray(attributeValue) ||
                    attributeValue is JSONArray ||
                    attributeValue is JSONObject

    /**
     * cache attribute locally
     */
    private fun cacheAttribute(context: Context, attribute: CachedAttribute) {
        // A sent attribute is stored here so that later calls with the same value can be
        // recognised as already tracked.
        sdkInstance.logger
                .log { "$tag cacheAttribute() : Will cache attribute: $attribute" }

        val repository = RemoteLogRegistry.getRepository(context, sdkInstance)

        // The unique id goes to storeUniqueId, the same store that setAlias reads and writes.
        // Every other key goes to storeAttribute.
        when(attribute.key == "USER_ATTRIBUTE_UNIQUE_ID") {
            true -> {
                sdkInstance.logger
                        .log { "$tag cacheAttribute(): Attribute to cache is USER_ATTRIBUTE_UNIQUE_ID " +
                                "will copy it to shared preference as well" }

                repository.storeUniqueId(attribute)
            }
            else -> repository.storeAttribute(attribute)
        }
    }

    /**
     * generate attribute event for tracking to server
     */
    fun getEventForCustomAttribute(attribute: UserAttribute): Event {
        sdkInstance.logger
                .log { "$tag getEventForCustomAttribute() : $attribute" }

        // Location values are added to the payload as they are, and timestamps are handled by
        // getEventForTimestamp. Any other type throws IllegalArgumentException, which the catch in
        // trackUserAttribute logs.
        when (attribute.type) {
            AttributeType.LOCATION -> {
                val attributePayload = EventBuilder()
                        .addAttribute(attribute.name, attribute.value)
                        .build()
                return Event("EVENT_ACTION_USER_ATTRIBUTE", attributePayload)
            }
            AttributeType.TIMESTAMP -> {
                return getEventForTimestamp(attribute)
            }
            else -> {
                sdkInstance.logger
                        .log(1){ "$tag getEventForCustomAttribute() : Not a valid date type" }
                throw IllegalArgumentException("Not a valid date type")
            }
        }
    }

    /**
     * get attribute payload for tracking to server in event
     */
    fun getEventForJsonAttribute(attribute: JSONObject): Event {
        // The JSON is wrapped as it is, under the same action name that the custom builders use.
        return Event("EVENT_ACTION_USER_ATTRIBUTE", attribute)
    }

    /**
     * Only these four types are accepted for alias and unique id, so a Float or Boolean id is
     * rejected before any conversion to text.
     */
    fun isSimpleValue(value: Any): Boolean {
        return (value is String ||
                value is Int ||
                value is Long ||
                value is Double)
    }

    /**
     * get event data for a timestamp attribute
     */
    private fun getEventForTimestamp(attribute: UserAttribute): Event {
        sdkInstance.logger
                .log { "$tag getEventForTimestamp() : " }
        // A Date goes through addAttribute and a Long through addLongAttribute. Any other value,
        // such as an Int, throws IllegalArgumentException.
        return when (attribute.value) {
            is Date -> {
                val attributePayload = EventBuilder()
                        .addAttribute(attribute.name, attribute.value)
                        .build()
                Event("EVENT_ACTION_USER_ATTRIBUTE", attributePayload)
            }
            is Long -> {
                val attributePayload = EventBuilder().addLongAttribute(attribute.name, attribute.value).build()
                Event("EVENT_ACTION_USER_ATTRIBUTE", attributePayload)
            }
            else -> {
                sdkInstance.logger
                        .log(1) {
                            "$tag getEventForTimestamp() : Not a valid date type"
                        }
                throw IllegalArgumentException("Not a valid date type")
            }
        }
    }
}
