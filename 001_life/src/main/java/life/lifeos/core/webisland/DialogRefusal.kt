package life.lifeos.core.webisland

import org.cef.browser.CefBrowser
import org.cef.callback.CefJSDialogCallback
import org.cef.handler.CefJSDialogHandler
import org.cef.handler.CefJSDialogHandlerAdapter
import org.cef.misc.BoolRef

/**
 * Answers every JavaScript dialog on the side of refusal.
 *
 * Each refused dialog is reported to [WebIslandRefusals] by its kind
 * only — never the text the document wrote.
 */
internal class DialogRefusal(
  private val refusals: WebIslandRefusals,
) : CefJSDialogHandlerAdapter() {

  override fun onJSDialog(
    browser: CefBrowser,
    originUrl: String?,
    dialogType: CefJSDialogHandler.JSDialogType?,
    messageText: String?,
    defaultPromptText: String?,
    callback: CefJSDialogCallback,
    suppressMessage: BoolRef?,
  ): Boolean {
    refusals.dialog(kind(dialogType))
    callback.Continue(false, "")
    return true
  }

  private fun kind(type: CefJSDialogHandler.JSDialogType?): WebDialogKind =
    when (type) {
      CefJSDialogHandler.JSDialogType.JSDIALOGTYPE_CONFIRM -> WebDialogKind.Confirm
      CefJSDialogHandler.JSDialogType.JSDIALOGTYPE_PROMPT -> WebDialogKind.Prompt
      else -> WebDialogKind.Alert
    }
}
