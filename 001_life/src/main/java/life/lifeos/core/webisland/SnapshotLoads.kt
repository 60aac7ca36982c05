/*
 * Passes each CEF load end and load error to the OffscreenLoad, with whether it came from the main
 * frame.
 */
package life.lifeos.core.webisland

import org.cef.browser.CefBrowser
import org.cef.browser.CefFrame
import org.cef.handler.CefLoadHandler
import org.cef.handler.CefLoadHandlerAdapter

/** Forwards load completions and failures to the [OffscreenLoad]. */
internal class SnapshotLoads(private val load: OffscreenLoad) : CefLoadHandlerAdapter() {
    override fun onLoadEnd(browser: CefBrowser, frame: CefFrame, httpStatusCode: Int) =
        load.ended(frame.isMain, httpStatusCode)

    /**
     * The error text and failed URL are dropped, and the error code may be null.
     */
    override fun onLoadError(
        browser: CefBrowser,
        frame: CefFrame,
        errorCode: CefLoadHandler.ErrorCode?,
        errorText: String?,
        failedUrl: String?,
    ) = load.failed(frame.isMain, errorCode)
}
