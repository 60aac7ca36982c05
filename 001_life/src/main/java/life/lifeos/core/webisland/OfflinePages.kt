/*
 * Builds one CEF browser for an offline site, adding lifecycle, load-state and request handlers to
 * a fresh client before the browser is created. The caller gets a page holding the created
 * browser, a deferred that completes when CEF reports the browser created, and a flow tracking
 * loading. External links approved by the request policy open on a background scope, and the
 * supplied callback runs when the system cannot open them.
 */
package life.lifeos.core.webisland

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import life.lifeos.core.observability.Logger
import org.cef.browser.CefBrowser
import org.cef.handler.CefLifeSpanHandlerAdapter
import org.cef.handler.CefLoadHandlerAdapter

internal object OfflinePages {
    suspend fun open(
        site: OfflineSite,
        logger: Logger,
        onLinkUnavailable: () -> Unit,
    ): OfflineCefPage? {
        val app = try {
            CefRuntime.app()
        } catch (error: CefUnavailableException) {
            logger.error(
                "offline_html_webview_unavailable",
                mapOf("error" to "cef_unavailable"),
            )
            // Returns null instead of throwing, so callers must handle a page that never exists.
            return null
        }
        val client = app.createClient()
        val browser = CompletableDeferred<CefBrowser>()
        // Starts true because the page counts as loading until CEF first reports otherwise.
        val loading = MutableStateFlow(true)
        client.addLifeSpanHandler(object : CefLifeSpanHandlerAdapter() {
            override fun onAfterCreated(created: CefBrowser) { browser.complete(created) }
        })
        client.addLoadHandler(object : CefLoadHandlerAdapter() {
            override fun onLoadingStateChange(
                target: CefBrowser,
                isLoading: Boolean,
                canGoBack: Boolean,
                canGoForward: Boolean,
            ) {
                loading.value = isLoading
            }
        })
        client.addRequestHandler(OfflineRequests(site, logger) { url ->
            links.launch { if (!SystemLinks.open(url)) onLinkUnavailable() }
        })
        CefRefusalHandlers.installQuiet(client)
        val created = client.createBrowser(site.startUrl, false, false)
        return OfflineCefPage(created, browser, loading)
    }

    /**
     * SupervisorJob keeps one failing link launch from cancelling later ones.
     */
    private val links = CoroutineScope(SupervisorJob() + Dispatchers.IO)
}
