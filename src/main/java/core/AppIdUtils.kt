package core

/** The app id the SDK sends for an environment: test data goes to the "_DEBUG" workspace. */
fun formatAppId(appId: String, isTestEnvironment: Boolean): String =
    if (isTestEnvironment) "${appId}_DEBUG" else appId
