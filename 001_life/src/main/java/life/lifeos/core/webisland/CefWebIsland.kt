package life.lifeos.core.webisland

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ImageBitmap
import javax.swing.JPanel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import life.lifeos.core.network.Contour
import life.lifeos.core.observability.Logger
import org.cef.browser.CefBrowser

/**
 * [WebIsland] backed by the embedded Chromium. One browser serves every
 * path the island loads. Lifecycle flows through [register]/[unregister]
 * (wired by the Compose view); when the last owner leaves, the island
 * parks the page on `about:blank`.
 */
class CefWebIsland internal constructor(
    private val contour: Contour,
    private val bridge: WebSessionBridge,
    private val logger: Logger,
) : WebIsland {
    /**
     * SupervisorJob keeps one failing launched callback from cancelling the other coroutines in
     * this scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    private val mutableState = MutableStateFlow(WebIslandState())
    private val listeners = WebIslandListeners(contour, logger)
    private val devTools = CefDevTools(contour, logger)
    private val host = Host()
    /**
     * Every client the slot creates gets the island handlers, which report back through host.
     */
    private val slot = CefBrowserSlot { client -> CefIslandHandlers.install(client, host) }
    private val owners = CefViewOwners()
    private var lastPath: String? = null
    private var loads = 0
    private var darkTheme: Boolean? = null
    private val progress = WebIslandProgress(mutableState, contour, logger)

    override val state: StateFlow<WebIslandState> = mutableState.asStateFlow()

    override fun listen(owner: Any, handler: (WebIslandFrame) -> Unit) =
        listeners.listen(owner, handler)

    override fun stopListening(owner: Any) = listeners.stopListening(owner)

    override suspend fun load(path: String) {
        // Counters, lastPath and state change on the main dispatcher, so two loads started from
        // different threads cannot interleave these steps.
        withContext(Dispatchers.Main.immediate) {
            // The ticket lets a newer load, park or reset supersede this one.
            lastPath = path
            loads += 1
            val ticket = loads
            progress.setFreshHistory(true)
            mutableState.update { it.requesting(path) }
            val script = WebThemeScript.documentStart(darkTheme, bridge.slotScript())
            // Chromium being unavailable ends the load here; the state already holds the failure
            // from browserOrNull rather than the requested path.
            val browser = browserOrNull() ?: return@withContext
            // Rechecked after each step that may suspend, so a load, park or reset that ran
            // meanwhile makes this one stop before touching the page.
            if (ticket != loads) return@withContext
            devTools.install(script)
            if (ticket != loads) return@withContext
            mutableState.update { it.requested(path, bridge.bridged) }
            browser.loadURL(contour.webURL(path).toString())
        }
    }

    override suspend fun reload() {
        // Null before the first load or after reset, making reload a no-op.
        val path = withContext(Dispatchers.Main.immediate) { lastPath } ?: return
        load(path)
    }

    override fun goBack(): Boolean {
        val browser = slot.current ?: return false
        if (!browser.canGoBack()) return false
        browser.goBack()
        return true
    }

    override fun applyDarkTheme(dark: Boolean) {
        // The first call always passes, since darkTheme starts null. The value is stored even
        // without a browser, so the next load's document-start script picks it up.
        if (darkTheme == dark) return
        darkTheme = dark
        val browser = slot.current ?: return
        // Only a page served from the contour's web host gets the theme script.
        val current = WebNavigationPolicy.parse(browser.getURL() ?: "") ?: return
        if (hostsWeb(contour, current)) {
            browser.executeJavaScript(WebThemeScript.forLoadedPage(dark), browser.getURL(), 0)
        }
    }

    override fun consumeNotice(notice: WebIslandNotice) {
        mutableState.update { it.noticeShown(notice) }
    }

    /**
     * Drops listeners and owners, wipes the browser's site data and
     * discards the browser, returning the island to its initial state.
     */
    override suspend fun reset() {
        withContext(Dispatchers.Main.immediate) {
            listeners.clear()
            lastPath = null
            // Supersedes any in-flight load.
            loads += 1
            owners.clear()
            // Site data is wiped while the slot and dev tools still hold the browser; forgetting
            // or discarding first would leave nothing to wipe.
            CefSiteData.wipe(slot, devTools, logger)
            devTools.forget()
            slot.discard()
            mutableState.value = WebIslandState()
        }
    }

    @Composable
    override fun View(modifier: Modifier, path: String?) = CefIslandView(this, modifier, path)

    /**
     * Registering only records the owner and path; it does not start a load.
     */
    internal fun register(owner: Any, path: String?) = owners.register(owner, path)

    internal fun unregister(owner: Any) {
        owners.unregister(owner)
        when {
            owners.isEmpty -> park()
            // Follow the remaining owner's path when it differs from the loaded one.
            else -> owners.currentPath?.let { if (it != lastPath) scope.launch { load(it) } }
        }
    }

    internal fun attach(container: JPanel) = slot.attach(container)

    internal fun detach(container: JPanel): JPanel? = slot.detach(container)

    internal suspend fun snapshot(): ImageBitmap = devTools.snapshot()

    internal fun overlaySnapshot(): WebOverlaySnapshot = WebOverlaySnapshot(logger)

    // Null when Chromium is unavailable; the failure is logged and put into state.
    private suspend fun browserOrNull(): CefBrowser? = try {
        slot.browser()
    } catch (error: CefUnavailableException) {
        logger.error(
            "web_island_webview_unavailable",
            mapOf("error" to error.reason),
        )
        mutableState.update { it.failedWith(WebIslandProblem.Unavailable) }
        null
    }

    private fun park() {
        // With no browser there is nothing to blank, so the counter and state are left untouched.
        val browser = slot.current ?: return
        // Supersedes any in-flight load before blanking the page.
        loads += 1
        progress.setFreshHistory(false)
        browser.loadURL("about:blank")
        // Set wholesale so no path, progress or problem from the parked page carries over.
        mutableState.value = WebIslandState()
    }

    private fun notify(notice: WebIslandNotice) {
        mutableState.update { it.noticed(notice) }
    }

    /**
     * Callbacks from the browser client into island state and JS replies.
     */
    internal inner class Host : CefIslandHost {
        override val progress: WebIslandProgress get() = this@CefWebIsland.progress
        override val refusals: WebIslandRefusals =
            WebIslandRefusals(logger, this::notify)

        override fun created(browser: CefBrowser) {
            scope.launch {
                try {
                    devTools.attach(browser)
                } finally {
                    // A failed attach must not strand the bootstrap: the
                    // slot state is settled unconditionally.
                    slot.created(browser)
                }
            }
        }

        override fun receive(message: String, frameUrl: String, mainFrame: Boolean) {
            val request = listeners.dispatch(message, frameUrl) ?: return
            scope.launch {
                if (refusesToken(frameUrl, mainFrame)) return@launch
                val script = bridge.replyScript(request.requestId) ?: return@launch
                // Checked again: the page may have changed while the reply was built.
                if (refusesToken(frameUrl, mainFrame)) return@launch
                // The browser may have been discarded meanwhile; the reply is then dropped.
                slot.current?.let { it.executeJavaScript(script, it.url, 0) }
            }
        }

        // Logs and returns true when the gate refuses a token request from this frame.
        internal fun refusesToken(frameUrl: String, mainFrame: Boolean): Boolean {
            // The gate is given the frame URL together with the browser's current main URL.
            val source = TokenRequestSource(frameUrl, mainFrame, slot.current?.url)
            val reason = TokenRequestGate.refusal(contour, source) ?: return false
            logger.warning(
                "web_island_token_request_refused",
                mapOf("reason" to reason),
            )
            return true
        }

        // Opens on IO. When no handler takes the link, only its scheme is
        // logged, never the full URL, and a notice is raised.
        override fun openExternally(url: String) {
            scope.launch(Dispatchers.IO) {
                if (!SystemLinks.open(url)) {
                    logger.warning(
                        "web_island_external_unavailable",
                        mapOf("scheme" to url.substringBefore(':').take(MAX_SCHEME)),
                    )
                    // Called from the IO thread; MutableStateFlow.update applies the change
                    // atomically, so no hop back to main is needed.
                    notify(WebIslandNotice.ExternalUnavailable)
                }
            }
        }

        override fun freshPageLoaded() {
            scope.launch {
                devTools.resetHistory()
            }
        }

        override fun rendererGone(crashed: Boolean) {
            logger.error(
                "web_island_renderer_gone",
                mapOf("crashed" to crashed.toString()),
            )
            scope.launch {
                // Runs on the main dispatcher like reset, so the discard does not race with load
                // or park.
                devTools.forget()
                // Drop the dead browser so the next navigation bootstraps a fresh one.
                slot.discard()
                mutableState.update { it.failedWith(WebIslandProblem.RendererGone) }
            }
        }

        override fun notify(notice: WebIslandNotice) = this@CefWebIsland.notify(notice)
    }

    private companion object {
        /** Longest scheme echoed into logs. */
        const val MAX_SCHEME = 32
    }
}
