/*
 * Routes the CEF request callbacks of an island browser to its CefIslandHost. Every navigation, in
 * the main frame or a subframe, is checked by host.progress.intercept, which may hand the URL to
 * host::openExternally. Tab-opened URLs go through popup, certificate errors are reported and
 * refused, and renderer termination is reported to the host.
 */
package life.lifeos.core.webisland

import org.cef.browser.CefBrowser
import org.cef.browser.CefFrame
import org.cef.callback.CefCallback
import org.cef.handler.CefLoadHandler
import org.cef.handler.CefRequestHandler
import org.cef.handler.CefRequestHandlerAdapter
import org.cef.network.CefRequest

/** Navigation gate for an island's browser. */
internal class RequestHandler(private val host: CefIslandHost) : CefRequestHandlerAdapter() {
    /**
     * A true result from intercept cancels the navigation in CEF.
     */
    override fun onBeforeBrowse(
        browser: CefBrowser,
        frame: CefFrame,
        request: CefRequest,
        userGesture: Boolean,
        isRedirect: Boolean,
    ): Boolean =
        host.progress.intercept(request.url, frame.isMain, host::openExternally)

    override fun onOpenURLFromTab(
        browser: CefBrowser,
        frame: CefFrame,
        targetUrl: String,
        userGesture: Boolean,
    ): Boolean = popup(browser, targetUrl, host)

    override fun onCertificateError(
        browser: CefBrowser,
        certError: CefLoadHandler.ErrorCode?,
        requestUrl: String?,
        callback: CefCallback?,
    ): Boolean {
        // A missing error code is reported as an empty name.
        host.progress.tlsRejected(certError?.name ?: "")
        // Returning false makes CEF cancel the request instead of waiting on the callback.
        return false
    }

    override fun onRenderProcessTerminated(
        browser: CefBrowser,
        status: CefRequestHandler.TerminationStatus?,
        errorCode: Int,
        errorString: String?,
    ) {
        // Only TS_PROCESS_CRASHED counts as a crash; a killed or abnormal exit, or a null status,
        // is passed as false.
        host.rendererGone(status == CefRequestHandler.TerminationStatus.TS_PROCESS_CRASHED)
    }
}
