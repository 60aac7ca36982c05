package life.lifeos.core.webisland

import kotlinx.coroutines.CompletableDeferred
import life.lifeos.core.observability.Logger

// The page's verdict, settled once: the first result wins and later ones are ignored.
class DocxOutcome(private val logger: Logger) {
    private val html = CompletableDeferred<String>()

    suspend fun await(): String = html.await()

    fun done(ok: Boolean, value: String) {
        if (ok) html.complete(value) else fail("convert_failed", value)
    }

    fun fail(reason: String, detail: String = "") {
        // After the outcome is settled, later failures are dropped without being logged, so only
        // the first verdict is ever reported.
        if (html.isCompleted) return
        logger.warning("docx_convert_failed", mapOf("reason" to reason, "detail" to detail.take(MAX_DETAIL)))
        html.completeExceptionally(OfflineHTMLException(reason))
    }

    private companion object {
        // Bounds the logged detail.
        const val MAX_DETAIL = 160
    }
}
