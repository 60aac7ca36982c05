package life.lifeos.core.webisland

import org.cef.browser.CefBrowser
import org.cef.browser.CefFrame
import org.cef.callback.CefQueryCallback
import org.cef.handler.CefMessageRouterHandlerAdapter

/**
 * The way back from the conversion page into the Island.
 *
 * A query starting with [OK] reports a finished conversion; any other
 * query reports a failure, with [FAILED] removed if present. Every query
 * is answered at once and the result handed to [DocxOutcome].
 */
class DocxAnswers(private val outcome: DocxOutcome) : CefMessageRouterHandlerAdapter() {

  override fun onQuery(
    browser: CefBrowser,
    frame: CefFrame,
    queryId: Long,
    request: String?,
    persistent: Boolean,
    callback: CefQueryCallback,
  ): Boolean {
    callback.success("")
    val text = request ?: ""
    if (text.startsWith(OK)) {
      outcome.done(ok = true, value = text.removePrefix(OK))
    } else {
      outcome.done(ok = false, value = text.removePrefix(FAILED))
    }
    return true
  }

  companion object {
    const val OK = "ok:"
    const val FAILED = "error:"
  }
}
