package life.lifeos.core.webisland

import java.util.concurrent.CancellationException
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import life.lifeos.core.observability.Logger
import org.cef.callback.CefCompletionCallback
import org.cef.network.CefCookieManager

/**
 * Wipes the Web Island's site data: cookies (global manager + flush) and cache / storage via
 * [CefDevTools.clearSiteData].
 */
object CefSiteData {
    /**
     * Wipes site data. While CEF is still idle the profile directory is deleted outright and the
     * browser is left untouched; only a CEF that is already live gets the API wipe.
     */
    suspend fun wipe(
        slot: CefBrowserSlot,
        devTools: CefDevTools,
        logger: Logger,
    ) {
        // When CEF is idle, the directory delete is the whole wipe, so the browser is never
        // touched.
        if (CefRuntime.wipeProfileIfIdle()) return
        try {
            devTools.clearSiteData()
            clearCookies()
        } catch (e: CancellationException) {
            throw e
        } catch (error: Exception) {
            // Only the exception's class name is logged, not its message.
            logger.error("web_island_wipe_failed", mapOf("error" to error.javaClass.simpleName))
        }
    }

    /** Cookies live in the global manager; `deleteCookies(url="", cookieName="")` deletes all. */
    private suspend fun clearCookies() {
        val cookies = CefCookieManager.getGlobalManager()
        cookies.deleteCookies("", "")
        // Suspends until the store is flushed, so the deletion is persisted when wipe returns;
        // this stays suspended until cancelled if the callback never fires.
        suspendCancellableCoroutine<Unit> { continuation ->
            cookies.flushStore(
                object : CefCompletionCallback {
                    override fun onComplete() {
                        continuation.resume(Unit)
                    }
                },
            )
        }
    }
}
