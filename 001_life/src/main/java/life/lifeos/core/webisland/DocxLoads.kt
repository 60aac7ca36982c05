package life.lifeos.core.webisland

import org.cef.browser.CefBrowser
import org.cef.browser.CefFrame
import org.cef.handler.CefLoadHandler
import org.cef.handler.CefLoadHandlerAdapter

/**
 * Reports a failed load of the main frame to [DocxOutcome], with the
 * error code's name as the detail.
 */
class DocxLoads(
  private val outcome: DocxOutcome,
) : CefLoadHandlerAdapter() {

  override fun onLoadError(
    browser: CefBrowser,
    frame: CefFrame,
    errorCode: CefLoadHandler.ErrorCode?,
    errorText: String?,
    failedUrl: String?,
  ) {
    if (frame.isMain) outcome.fail("load_failed", errorCode?.name.orEmpty())
  }
}
