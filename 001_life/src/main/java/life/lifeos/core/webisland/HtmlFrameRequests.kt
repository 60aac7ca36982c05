/*
 * Routes Chromium Embedded Framework browse and resource requests for the frame through
 * HtmlFramePolicy. Apart from the one expected initial load, every navigation is cancelled and
 * reported to events as a page switch, an external link or a blocked-scheme log entry. Resource
 * requests other than data: URLs get a FrameResources handler built on the same holder.
 */
package life.lifeos.core.webisland

import org.cef.browser.CefBrowser
import org.cef.browser.CefFrame
import org.cef.handler.CefRequestHandlerAdapter
import org.cef.handler.CefResourceRequestHandler
import org.cef.misc.BoolRef
import org.cef.network.CefRequest

internal class HtmlFrameRequests(private val holder: HtmlFrameCefDocument, private val events: HtmlFrameEvents) :
  CefRequestHandlerAdapter() {
  override fun onBeforeBrowse(
    browser: CefBrowser,
    frame: CefFrame,
    request: CefRequest,
    userGesture: Boolean,
    isRedirect: Boolean,
  ): Boolean {
    val url = request.url
    // Lets the expected initial document load through once.
    if (url == "https://frame.lifeos.invalid/" && frame.isMain && !isRedirect && holder.takeExpected()) return false
    // Subframe navigations and navigations without a gesture pass false here, so they can never
    // open a page or link.
    when (val navigation = HtmlFramePolicy.navigation(url, holder.document.pages, userGesture && frame.isMain)) {
      is HtmlFrameNavigation.Page -> events.onPage(navigation.path)
      is HtmlFrameNavigation.External -> events.onExternal(navigation.link)
      HtmlFrameNavigation.Block ->
        events.logger.info("html_frame_navigation_blocked", mapOf("scheme" to url.substringBefore(':').take(MAX_SCHEME)))
    }
    // Returning true cancels the browse in CEF, so the frame itself never leaves its document.
    return true
  }

  override fun getResourceRequestHandler(
    browser: CefBrowser?,
    frame: CefFrame?,
    request: CefRequest,
    isNavigation: Boolean,
    isDownload: Boolean,
    requestInitiator: String?,
    disableDefaultHandling: BoolRef?,
  ): CefResourceRequestHandler? =
    if (HtmlFramePolicy.allowsResource(request.url)) null else FrameResources(holder)

  private companion object {
    // Caps the logged scheme length, so a 40-character prefix is logged as its first 32
    // characters.
    const val MAX_SCHEME = 32
  }
}
