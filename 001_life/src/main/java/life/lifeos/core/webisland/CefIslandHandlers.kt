/*
 * Registers a message router and load, request, lifespan and display handlers on a client, all
 * built around one CefIslandHost, then adds the refusal handlers for that host.
 */
package life.lifeos.core.webisland

import org.cef.CefClient
import org.cef.browser.CefMessageRouter

/** Wires a [CefIslandHost] into a client: the handlers every island needs. */
object CefIslandHandlers {
    fun install(client: CefClient, host: CefIslandHost) {
        client.addMessageRouter(CefMessageRouter.create(BridgeHandler(host)))
        client.addLoadHandler(LoadHandler(host))
        client.addRequestHandler(RequestHandler(host))
        client.addLifeSpanHandler(LifeSpanHandler(host))
        client.addDisplayHandler(DisplayHandler(host))

        CefRefusalHandlers.install(client, host)
    }
}
