/*
 * Forwards CEF browser life-span events to a CefIslandHost: creation goes to host.created, and
 * popup requests go to popup with a null target URL made empty.
 */
package life.lifeos.core.webisland

import org.cef.browser.CefBrowser
import org.cef.browser.CefFrame
import org.cef.handler.CefLifeSpanHandlerAdapter

internal class LifeSpanHandler(private val host: CefIslandHost) : CefLifeSpanHandlerAdapter() {
    override fun onAfterCreated(browser: CefBrowser) = host.created(browser)

    override fun onBeforePopup(
        browser: CefBrowser,
        frame: CefFrame?,
        targetUrl: String?,
        targetFrameName: String?,
    ): Boolean = popup(browser, targetUrl.orEmpty(), host)
}
