/*
 * Connects a scratch browser's CEF lifecycle to its OffscreenLifetime and the caller's callbacks,
 * and blocks popups.
 */
package life.lifeos.core.webisland

import org.cef.browser.CefBrowser
import org.cef.browser.CefFrame
import org.cef.handler.CefLifeSpanHandlerAdapter

/** Lifecycle of a scratch browser; popups from it are always blocked. */
class SnapshotLifeSpan(
    private val lifetime: OffscreenLifetime,
    private val onCreated: (CefBrowser) -> Unit = {},
    private val gone: () -> Unit,
) : CefLifeSpanHandlerAdapter() {
    override fun onAfterCreated(browser: CefBrowser) {
        // The caller's hook sees the browser before the lifetime is marked created.
        onCreated(browser)
        lifetime.created()
    }

    override fun onBeforeClose(browser: CefBrowser) = gone()

    // Returning true cancels every popup, whatever its target.
    override fun onBeforePopup(
        browser: CefBrowser,
        frame: CefFrame?,
        targetUrl: String?,
        targetFrameName: String?,
    ): Boolean = true
}
