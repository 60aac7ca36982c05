/*
 * Keeps one lazily created CEF client and browser that can move between Swing panels. browser()
 * starts creation once and suspends until created() reports that same browser, so concurrent
 * callers share one deferred. Panels are kept in attach order, and the browser's component is
 * mounted in the most recently attached one. discard() tears everything down so the next browser()
 * call builds a new client and browser.
 */
package life.lifeos.core.webisland

import javax.swing.JPanel
import kotlinx.coroutines.CompletableDeferred
import org.cef.CefClient
import org.cef.browser.CefBrowser

/**
 * Retained CEF browser slot. Creation is single-flight; mount/detach only move the Swing component.
 */
class CefBrowserSlot(private val configure: (CefClient) -> Unit) {
    private val containers = ArrayList<JPanel>()
    private var client: CefClient? = null
    private var stored: CefBrowser? = null
    private var created: CompletableDeferred<CefBrowser>? = null

    val current: CefBrowser? get() = stored

    val hasContainers: Boolean get() = containers.isNotEmpty()

    suspend fun browser(): CefBrowser {
        // A second caller waits on the first caller's deferred instead of creating another
        // browser.
        created?.let { return it.await() }
        val deferred = CompletableDeferred<CefBrowser>()
        created = deferred
        val nextClient = try {
            CefRuntime.app().createClient().also(configure)
        } catch (error: CefUnavailableException) {
            // Clearing the deferred lets a later call try creation again instead of awaiting a
            // deferred that would never complete.
            created = null
            throw error
        }
        client = nextClient
        val browser = nextClient.createBrowser("about:blank", false, false)
        stored = browser
        containers.lastOrNull()?.let { mountCefBrowser(browser, it) }
        return deferred.await()
    }

    fun created(browser: CefBrowser) {
        // Only the currently stored browser completes the wait, so a callback for a discarded
        // browser is ignored.
        if (browser === stored) created?.complete(browser)
    }

    fun attach(container: JPanel) {
        // Removing first keeps each panel listed once and moves it to the end, making it the mount
        // target.
        containers.remove(container)
        containers.add(container)
        stored?.let { mountCefBrowser(it, container) }
    }

    /** Detaches only [container]; the browser moves to the most recently attached remaining container. */
    fun detach(container: JPanel): JPanel? {
        containers.remove(container)
        val browser = stored ?: return null
        if (browser.uiComponent.parent === container) {
            container.remove(browser.uiComponent)
            container.revalidate()
            containers.lastOrNull()?.let { mountCefBrowser(browser, it) }
        }
        return browser.uiComponent.parent as? JPanel
    }

    fun discard() {
        val browser = stored ?: return
        stored = null
        // Cancelling makes any caller suspended in browser() fail with a cancellation instead of
        // waiting forever.
        created?.cancel()
        created = null
        browser.uiComponent.parent?.let { parent ->
            parent.remove(browser.uiComponent)
            parent.revalidate()
        }
        browser.close(true)
        client?.dispose()
        client = null
    }
}
