/*
 * Applies the offline policy to CEF requests: navigations go through the site's navigation
 * decision, and every resource request is handed to a package-file handler built for the site.
 * Blocked navigations are cancelled and logged by scheme only.
 */
package life.lifeos.core.webisland

import life.lifeos.core.observability.Logger
import org.cef.browser.CefBrowser
import org.cef.browser.CefFrame
import org.cef.handler.CefRequestHandlerAdapter
import org.cef.handler.CefResourceRequestHandler
import org.cef.misc.BoolRef
import org.cef.network.CefRequest

class OfflineRequests(
    private val site: OfflineSite,
    private val logger: Logger,
    private val external: (String) -> Unit,
) : CefRequestHandlerAdapter() {
    override fun onBeforeBrowse(
        browser: CefBrowser,
        frame: CefFrame,
        request: CefRequest,
        userGesture: Boolean,
        isRedirect: Boolean,
    ): Boolean {
        val target = request.url
        // Only a user gesture in the main frame counts as user activation.
        val userActivated = userGesture && frame.isMain
        // Returning false lets CEF continue and true cancels it, so external links are handed off
        // and the in-page navigation is dropped.
        return when (site.navigation(target, userActivated)) {
            WebNavigationDecision.AllowInside -> false
            WebNavigationDecision.OpenExternally -> { external(target); true }
            WebNavigationDecision.Block -> {
                // Logs only the text before the first colon, capped at 32 characters, so a URL
                // with no colon logs its first 32 characters.
                logger.info(
                    "offline_html_navigation_blocked",
                    mapOf("scheme" to target.substringBefore(':').take(MAX_SCHEME)),
                )
                true
            }
        }
    }

    override fun getResourceRequestHandler(
        browser: CefBrowser?,
        frame: CefFrame?,
        request: CefRequest,
        isNavigation: Boolean,
        isDownload: Boolean,
        requestInitiator: String?,
        disableDefaultHandling: BoolRef?,
    ): CefResourceRequestHandler = PackageFiles(site)

    private companion object { const val MAX_SCHEME = 32 }
}
