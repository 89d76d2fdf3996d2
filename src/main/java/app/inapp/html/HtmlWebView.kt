package app.inapp.html

import android.content.Context
import android.webkit.WebView

/**
 * The WebView an HTML in-app is shown in; the engine applies its settings.
 */
internal class HtmlWebView(context: Context) : WebView(context)
