package life.lifeos.core.webisland

/**
 * Exposes the `window.lifeos` bridge over the CEF query channel.
 */
object CefBridgeScript {
    /**
     * Frozen so page scripts cannot replace postMessage; every message is stringified first.
     */
    const val SOURCE =
        "window.lifeos = Object.freeze({ postMessage: function (message) { window.cefQuery({ request: String(message), persistent: false, onSuccess: function () {}, onFailure: function () {} }); } });"
}
