package sdk.initialisation

import config.LogConfig
import entities.Environment
import entities.SdkPartner
import kotlinx.serialization.Serializable

/**
 * The host's configuration of one SDK instance, filled through the builder before start-up.
 */
@Serializable
class InitConfig(var appId: String) {
    var environmentConfig: EnvironmentConfig = EnvironmentConfig()
    var logConfig: LogConfig = LogConfig(3, false)
    /**
     * Every setting has a default, so a config with only appId set is complete. Each is var so the
     * builder can replace it.
     */
    var networkConfig: NetworkConfig = NetworkConfig()
    var storageConfig: StorageConfig = StorageConfig()
    var partnerType: SdkPartner = SdkPartner.NONE
    /**
     * Named push, unlike the other properties. The serialized form uses this property name as its
     * key.
     */
    var push: PushNotificationConfig = PushNotificationConfig()
}

@Serializable
class EnvironmentConfig(var environment: Environment = Environment.DEFAULT)

/**
 * [baseUrl] is the SDK server every request goes to; nothing is sent while it is blank.
 */
@Serializable
class NetworkConfig(
    var baseUrl: String = "",
    var dataEncryptionConfig: DataEncryptionConfig = DataEncryptionConfig(),
    var authorizationConfig: AuthorizationConfig = AuthorizationConfig(),
)

@Serializable
class DataEncryptionConfig(
    var isEncryptionEnabled: Boolean = false,
    var testEncryptionKey: String = "",
    var liveEncryptionKey: String = "",
)

@Serializable
class AuthorizationConfig(var isJwtEnabled: Boolean = false)

@Serializable
class StorageConfig(var storageEncryptionConfig: StorageEncryptionConfig = StorageEncryptionConfig())

@Serializable
class StorageEncryptionConfig(var isEncryptionEnabled: Boolean = false)

/** Push settings of the host. */
@Serializable
class PushNotificationConfig(var meta: NotificationConfig = NotificationConfig())

/**
 * Resource ids the host gives for notifications, -1 when not set; [notificationColor] is a colour
 * resource id.
 */
@Serializable
class NotificationConfig(
    var smallIcon: Int = -1,
    var largeIcon: Int = -1,
    var notificationColor: Int = -1,
    var isLargeIconDisplayEnabled: Boolean = true,
)
