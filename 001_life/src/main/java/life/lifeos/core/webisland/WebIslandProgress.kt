/*
 * Turns the browser's navigation and load callbacks into updates of a caller-owned
 * `MutableStateFlow<WebIslandState>`. `intercept` classifies each navigation through
 * `WebNavigationPolicy`. The start, finish and history callbacks move the loading and Back flags,
 * and the failure callbacks log a short label and record a `TransportFailure`. Every write goes
 * through `update`, so callbacks arriving together each apply to the latest state.
 * `setFreshHistory(true)` must come before the load whose first finished page should make
 * `finished` return true, and the flag is used up once.
 */
package life.lifeos.core.webisland

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import life.lifeos.core.network.Contour
import life.lifeos.core.network.TransportFailure
import life.lifeos.core.observability.Logger

/**
 * What the island's loads are doing, fed by the CEF handlers and written into [state]:
 * navigations are gated by [WebNavigationPolicy], load start and end, history and failures
 * update the state. Events of the parking page (`about:blank`) leave the state alone, since
 * parking has already reset it.
 */
class WebIslandProgress(
    private val state: MutableStateFlow<WebIslandState>,
    private val contour: Contour,
    private val logger: Logger,
) {
    /** Set by a fresh load, so its first finished page drops the earlier history. */
    @Volatile
    private var freshHistory = false

    /** Whether the next finished page starts a fresh history ([finished] then returns true). */
    fun setFreshHistory(fresh: Boolean) {
        freshHistory = fresh
    }

    /**
     * Decides a navigation to [url]: returns true when it must not load in the browser. A main
     * frame link off the contour is handed to [openExternally]; a blocked target is only logged,
     * by its scheme.
     */
    fun intercept(url: String, mainFrame: Boolean, openExternally: (String) -> Unit): Boolean {
        // Main frames and subframes go through different policy functions. In the rules test an
        // off-contour main frame is handed out while an off-contour subframe such as an embed
        // loads inside.
        val decision = if (mainFrame) {
            WebNavigationPolicy.decide(url, contour)
        } else {
            WebNavigationPolicy.decideFrame(url, contour)
        }
        // The `when` covers all three decisions, and only `AllowInside` yields false, so both
        // handing out and blocking keep the browser from loading the URL.
        return when (decision) {
            WebNavigationDecision.AllowInside -> false
            WebNavigationDecision.OpenExternally -> {
                openExternally(url)
                true
            }

            WebNavigationDecision.Block -> {
                // Only the scheme goes into the log, cut to 32 characters. For
                // `javascript:alert(1)` it logs `javascript`, and a URL with no colon logs an
                // empty scheme because that is the fallback passed to `substringBefore`.
                logger.warning(
                    "web_island_navigation_blocked",
                    mapOf("scheme" to url.substringBefore(':', "").take(MAX_SCHEME), "main" to mainFrame.toString()),
                )
                true
            }
        }
    }

    /** The main frame moved to [url]; [canGoBack] gates the panel's Back control. */
    fun historyChanged(url: String?, canGoBack: Boolean) {
        // `parked` is also true for a null URL, so a history callback without an address changes
        // nothing.
        if (parked(url)) return
        state.update { it.copy(canGoBack = canGoBack) }
    }

    /** A load of [url] began. */
    fun started(url: String?) {
        if (parked(url)) return
        state.update { it.started() }
    }

    /**
     * A load of [url] stopped. Returns true once per fresh load, when its page (not the parking
     * page) has finished, so the caller resets the navigation history.
     */
    fun finished(url: String?): Boolean {
        // The early return comes before the flag is read, so a finish of the parking page does not
        // use up a pending fresh history. The real page's finish still returns true afterwards, as
        // the rules test checks.
        if (parked(url)) return false
        state.update { it.finished() }
        // The flag is read, then cleared, so only the first qualifying finish after
        // `setFreshHistory(true)` returns true. A second finish of the same URL returns false.
        if (!freshHistory) return false
        freshHistory = false
        return true
    }

    /** The main frame answered with HTTP [code] (400 or above). */
    fun httpFailed(code: Int) {
        logger.warning("web_island_http_failed", mapOf("status" to code.toString()))
        // Every HTTP error status becomes `TransportFailure.Other`, and the number itself reaches
        // only the log. For example, 502 leaves `failure == Other`.
        state.update { it.failed(TransportFailure.Other) }
    }

    /** The main frame's load failed with [reason]; a cancelled load only stops loading. */
    fun failed(reason: TransportFailure) {
        // A cancelled load skips the warning but still goes to `failed`. In the rules test this
        // leaves `failure` null while loading stops.
        if (reason != TransportFailure.Cancelled) {
            logger.warning("web_island_load_failed", mapOf("reason" to reason.rawValue))
        }
        state.update { it.failed(reason) }
    }

    /** A certificate error of kind [name] was refused; it is never overridden. */
    fun tlsRejected(name: String) {
        logger.warning("web_island_tls_rejected", mapOf("error" to name))
        // Every refused certificate is recorded as `TransportFailure.Tls`, whatever its kind. The
        // kind name appears only in the log.
        state.update { it.failed(TransportFailure.Tls) }
    }

    /**
     * The match is exact, so only a null URL or exactly `about:blank` counts as the parking page.
     */
    private fun parked(url: String?): Boolean = url == null || url == BLANK

    private companion object {
        const val BLANK = "about:blank"

        /** Longest scheme echoed into logs. */
        const val MAX_SCHEME = 32
    }
}
