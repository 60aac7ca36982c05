/*
 * Answers every resource request in the embedded browser with an HTML resource under a restrictive
 * content security policy that allows no scripts. Only the main frame's request for the exact
 * fixed URL gets the holder's HTML as its body.
 */
package life.lifeos.core.webisland

import org.cef.browser.CefBrowser
import org.cef.browser.CefFrame
import org.cef.handler.CefResourceHandler
import org.cef.handler.CefResourceRequestHandlerAdapter
import org.cef.network.CefRequest

internal class FrameResources(private val holder: HtmlFrameCefDocument) : CefResourceRequestHandlerAdapter() {
    override fun getResourceHandler(
        browser: CefBrowser?,
        frame: CefFrame?,
        request: CefRequest,
    ): CefResourceHandler {
        val own = request.url == "https://frame.lifeos.invalid/" && frame?.isMain() == true
        return NativeResource(
            mime = "text/html",
            policy = "default-src 'none'; style-src 'unsafe-inline'; img-src data:; font-src data:; script-src 'none'; connect-src 'none'; object-src 'none'; frame-src 'none'; form-action 'none'; base-uri 'none'",
            load = { if (own) holder.html.encodeToByteArray() else null },
        )
    }
}
