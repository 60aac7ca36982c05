package life.lifeos.core.webisland

import life.lifeos.core.observability.Logger
import org.cef.browser.CefBrowser
import org.cef.browser.CefFrame
import org.cef.handler.CefRequestHandlerAdapter
import org.cef.handler.CefResourceHandler
import org.cef.handler.CefResourceRequestHandler
import org.cef.handler.CefResourceRequestHandlerAdapter
import org.cef.misc.BoolRef
import org.cef.network.CefRequest

// Two gates. A main-frame navigation is allowed only to the converter page; anything else is
// cancelled. Every resource is served from local files, or answered with an internal 404, so no
// request leaves the machine.
internal class DocxRequests(
    private val files: DocxFiles,
    private val logger: Logger,
) : CefRequestHandlerAdapter() {
    /**
     * Returning true cancels the navigation. Only the exact main-frame URL of ORIGIN plus "/" is
     * let through, so any other URL, or any subframe, is cancelled.
     */
    override fun onBeforeBrowse(
        browser: CefBrowser,
        frame: CefFrame,
        request: CefRequest,
        userGesture: Boolean,
        isRedirect: Boolean,
    ): Boolean = if (frame.isMain && request.url == "${DocxPage.ORIGIN}/") false else run {
        // Only the scheme is logged, capped at MAX_SCHEME characters, so the full URL never
        // reaches the logger.
        logger.info("docx_navigation_blocked", mapOf("scheme" to request.url.substringBefore(':').take(MAX_SCHEME)))
        true
    }

    override fun getResourceRequestHandler(
        browser: CefBrowser?,
        frame: CefFrame?,
        request: CefRequest,
        isNavigation: Boolean,
        isDownload: Boolean,
        requestInitiator: String?,
        disableDefaultHandling: BoolRef?,
    ): CefResourceRequestHandler = object : CefResourceRequestHandlerAdapter() {
        // Every request gets a DocxResource, including ones for unknown URLs. A missing file is
        // answered with a 404 there instead of going to the network.
        override fun getResourceHandler(
            browser: CefBrowser?,
            frame: CefFrame?,
            request: CefRequest,
        ): CefResourceHandler = DocxResource(files.of(request.url))
    }

    private companion object {
        // Bounds the only request-derived text that can reach the logger.
        const val MAX_SCHEME = 32
    }
}
