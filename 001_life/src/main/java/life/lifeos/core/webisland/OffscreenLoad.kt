package life.lifeos.core.webisland

import kotlinx.coroutines.CompletableDeferred

import life.lifeos.core.observability.Logger

import org.cef.handler.CefLoadHandler

/**
 * A page load with exactly one outcome: the main frame either ends with a status below 400, or the
 * load fails with `load_failed` and the cause is logged.
 */
internal class OffscreenLoad(private val logger: Logger) {

    private val done = CompletableDeferred<Unit>()

    suspend fun await() = done.await()

    fun ended(mainFrame: Boolean, httpStatus: Int) {
        // Subframe loads never decide the outcome.
        if (!mainFrame) return
        // A 404 fails as "http_404"; any lower status completes the load.
        if (httpStatus >= HTTP_ERROR) fail("http_$httpStatus") else done.complete(Unit)
    }

    fun failed(mainFrame: Boolean, error: CefLoadHandler.ErrorCode?) {
        if (mainFrame) fail(error?.name ?: "unknown")
    }

    private fun fail(detail: String) {
        // The first outcome wins; a later failure is neither logged nor able to replace it.
        if (done.isCompleted) return
        logger.warning("html_snapshot_load_failed", mapOf("error" to detail))
        done.completeExceptionally(OfflineHTMLException("load_failed"))
    }

    private companion object {
        const val HTTP_ERROR = 400
    }
}
