package life.lifeos.core.webisland

import org.cef.browser.CefBrowser

/** What the CEF handlers of an island ask of whoever is driving the browser beneath it. */
interface CefIslandHost {
    /** What this host's loads are doing. */
    val progress: WebIslandProgress

    /** The refusals this host has seen. */
    val refusals: WebIslandRefusals

    /** The browser backing the island has been created. */
    fun created(browser: CefBrowser)

    /** A message from the page's side of the bridge, with the frame it came from. */
    fun receive(message: String, frameUrl: String, mainFrame: Boolean)

    /** A target that must not become a second window inside the app. */
    fun openExternally(url: String)

    /** A fresh page has finished loading. */
    fun freshPageLoaded()

    /** The renderer is gone; [crashed] tells whether it died. */
    fun rendererGone(crashed: Boolean)

    /** Something the panel cannot show itself. */
    fun notify(notice: WebIslandNotice)
}
