package life.lifeos.core.webisland

import org.cef.browser.CefBrowser
import org.cef.browser.CefFrame
import org.cef.callback.CefQueryCallback
import org.cef.handler.CefMessageRouterHandlerAdapter

/**
 * Routes a CEF JS query into [CefIslandHost.receive]. Always acknowledges the query first.
 * Extends the adapter so it need override only [onQuery].
 */
class BridgeHandler(
    private val host: CefIslandHost,
) : CefMessageRouterHandlerAdapter() {
    override fun onQuery(
        browser: CefBrowser,
        frame: CefFrame,
        queryId: Long,
        request: String?,
        persistent: Boolean,
        callback: CefQueryCallback,
    ): Boolean {
        // Acknowledge before handing off, so the page's query completes even if receive throws.
        callback.success("")

        // A null request or frame URL arrives as an empty string.
        host.receive(request.orEmpty(), frame.url.orEmpty(), frame.isMain)
        // True marks the query handled for the message router.
        return true
    }
}
