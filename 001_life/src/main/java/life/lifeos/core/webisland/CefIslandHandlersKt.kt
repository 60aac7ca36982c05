package life.lifeos.core.webisland

import org.cef.browser.CefBrowser

/**
 * Loads a popup's target in this browser instead of opening a second window, unless the host's
 * progress intercepts it (handing it to [CefIslandHost.openExternally]). The popup itself is
 * always suppressed.
 */
internal fun popup(
    browser: CefBrowser,
    url: String,
    host: CefIslandHost,
): Boolean {
    if (!host.progress.intercept(url, true, host::openExternally)) {
        browser.loadURL(url)
    }
    // Returning true cancels the popup window, whichever branch ran above.
    return true
}
