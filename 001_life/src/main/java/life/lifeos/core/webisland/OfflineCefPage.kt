/*
 * Wraps one CEF browser for an offline page and lets callers mount it into a Swing panel. Snapshot
 * and color-scheme commands go through a command session that is created after the
 * browser-creation deferred completes and is then reused. close runs only once: it cancels pending
 * creation, closes the session, removes the UI component from its parent, closes the browser and
 * disposes its client.
 */
package life.lifeos.core.webisland

import androidx.compose.ui.graphics.ImageBitmap
import javax.swing.JPanel
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.flow.StateFlow
import life.lifeos.core.observability.Logger
import org.cef.browser.CefBrowser
import org.cef.browser.CefCommandSession

/**
 * 离线原生页占住的 CEF Browser：可挂载 / 卸载到 Swing 容器，按需建立页内命令会话，
 * 供截图与配色切换使用。
 */
class OfflineCefPage internal constructor(
    val browser: CefBrowser,
    private val created: CompletableDeferred<CefBrowser>,
    val loading: StateFlow<Boolean>,
) {
    private var tools: CefCommandSession? = null

    private var closed = false

    fun attach(container: JPanel) {
        mountCefBrowser(browser, container)
    }

    fun detach(container: JPanel) {
        unmountCefBrowser(browser, container)
    }

    suspend fun snapshot(): ImageBitmap = protocol().pageSnapshot()

    suspend fun colorScheme(dark: Boolean, logger: Logger) {
        if (closed) return
        CefColorScheme.apply(protocol(), dark, logger)
    }

    fun close() {
        if (closed) return
        closed = true
        created.cancel()
        tools?.close()
        tools = null
        browser.uiComponent.parent?.let {
            it.remove(browser.uiComponent)
            it.revalidate()
        }
        browser.close(true)
        browser.client.dispose()
    }

    private suspend fun protocol(): CefCommandSession {
        // After close, snapshot fails with offline_page_closed, while colorScheme returns early.
        if (closed) throw WebSnapshotException("offline_page_closed")
        return tools ?: CefCommandSession(created.await()).also { tools = it }
    }
}
