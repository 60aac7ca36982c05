/*
 * Adapts CEF to OffscreenEngine. Every open gets its own client, so pages share no handlers and
 * each page disposes only its own client.
 */
package life.lifeos.core.webisland

import life.lifeos.core.observability.Logger
import org.cef.browser.WindowlessTarget

/**
 * CEF's [OffscreenEngine]: each [open] creates a fresh client and starts a windowless page
 * on the site's start URL at the requested size.
 */
public class CefOffscreenPages(
    private val logger: Logger,
) : OffscreenEngine {

    override suspend fun open(site: OfflineSite, width: Int, height: Int): OffscreenPage {
        val client = CefRuntime.app().createClient()
        // start runs before the page is returned, so callers always receive a page whose handlers
        // and view are in place.
        return CefOffscreenPage(client, logger).apply {
            start(site, WindowlessTarget(site.startUrl, width, height))
        }
    }
}
