/*
 * One process-wide web-view config, volatile so a replacement is seen on every thread.
 */
package sdk.core.config

/**
 * Process-wide in-app view settings.
 */
object SdkConfigHolder {

    @Volatile
    var webViewConfig: WebViewConfig = WebViewConfig()
}

data class WebViewConfig(val isJavaScriptEnabled: Boolean = true)
