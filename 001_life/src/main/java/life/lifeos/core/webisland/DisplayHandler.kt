package life.lifeos.core.webisland

import org.cef.browser.CefBrowser
import org.cef.browser.CefFrame
import org.cef.handler.CefDisplayHandlerAdapter

/**
 * Reports the main frame's address changes, and whether the browser can
 * go back, to the host's progress.
 */
internal class DisplayHandler(
  private val host: CefIslandHost,
) : CefDisplayHandlerAdapter() {

  override fun onAddressChange(
    browser: CefBrowser,
    frame: CefFrame,
    url: String?,
  ) {
    if (frame.isMain) host.progress.historyChanged(url, browser.canGoBack())
  }
}
