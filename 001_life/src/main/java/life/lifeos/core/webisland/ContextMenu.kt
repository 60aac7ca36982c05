package life.lifeos.core.webisland

import org.cef.browser.CefBrowser
import org.cef.browser.CefFrame
import org.cef.callback.CefContextMenuParams
import org.cef.callback.CefMenuModel
import org.cef.handler.CefContextMenuHandlerAdapter

/**
 * Removes View Source and Print from the page's right-click menu.
 */
internal object ContextMenu : CefContextMenuHandlerAdapter() {

  override fun onBeforeContextMenu(
    browser: CefBrowser,
    frame: CefFrame,
    params: CefContextMenuParams,
    model: CefMenuModel,
  ) {
    model.remove(CefMenuModel.MenuId.MENU_ID_VIEW_SOURCE)
    model.remove(CefMenuModel.MenuId.MENU_ID_PRINT)
  }
}
