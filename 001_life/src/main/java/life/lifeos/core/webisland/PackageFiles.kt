package life.lifeos.core.webisland

import org.cef.browser.CefBrowser
import org.cef.browser.CefFrame
import org.cef.handler.CefResourceHandler
import org.cef.handler.CefResourceRequestHandlerAdapter
import org.cef.network.CefRequest

/**
 * Serves an offline package's own files for each resource request the browser makes.
 */
internal class PackageFiles(private val site: OfflineSite) : CefResourceRequestHandlerAdapter() {

    /**
     * Every request the browser makes is answered by mapping its URL through site.fileOf to a
     * package file.
     */
    override fun getResourceHandler(browser: CefBrowser?, frame: CefFrame?, request: CefRequest): CefResourceHandler =
        NativeResource.file(site, site.fileOf(request.url))
}
