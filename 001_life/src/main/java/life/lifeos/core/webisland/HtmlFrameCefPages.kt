/*
 * Opens a CEF browser at START_URL and wraps it in an OfflineCefPage, or returns null when the CEF
 * runtime is unavailable. A fresh client passes the created browser into a deferred, mirrors the
 * loading state into a flow, and routes requests through HtmlFrameRequests built from the holder
 * and events.
 */
package life.lifeos.core.webisland

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.flow.MutableStateFlow
import org.cef.browser.CefBrowser
import org.cef.handler.CefLifeSpanHandlerAdapter
import org.cef.handler.CefLoadHandlerAdapter

internal object HtmlFrameCefPages {
    const val START_URL = "https://frame.lifeos.invalid/"

    suspend fun open(holder: HtmlFrameCefDocument, events: HtmlFrameEvents): OfflineCefPage? {
        val app = try {
            CefRuntime.app()
        } catch (e: CefUnavailableException) {
            // Only the error is logged, and the caller gets null and must handle it.
            events.logger.error("html_frame_webview_unavailable", mapOf("error" to "cef_unavailable"))
            return null
        }
        val client = app.createClient()
        val created = CompletableDeferred<CefBrowser>()
        // Starts true because loading begins with createBrowser, before any loading-state callback
        // arrives.
        val loading = MutableStateFlow(true)

        client.addLifeSpanHandler(object : CefLifeSpanHandlerAdapter() {
            override fun onAfterCreated(browser: org.cef.browser.CefBrowser) {
                created.complete(browser)
            }
        })
        client.addLoadHandler(object : CefLoadHandlerAdapter() {
            override fun onLoadingStateChange(browser: org.cef.browser.CefBrowser, isLoading: Boolean, canGoBack: Boolean, canGoForward: Boolean) {
                loading.value = isLoading
            }
        })
        client.addRequestHandler(HtmlFrameRequests(holder, events))
        CefRefusalHandlers.installQuiet(client)

        val browser = client.createBrowser(START_URL, false, false)
        return OfflineCefPage(browser, created, loading)
    }
}
