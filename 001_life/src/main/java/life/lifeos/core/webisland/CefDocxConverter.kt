/*
 * Converts DOCX bytes to HTML by loading a generated page into a CEF browser client, one
 * conversion at a time under docxQueue. The page and document go to CefDocxRun, and the result
 * comes back through DocxOutcome. Once the run exists, it is closed on every path.
 */
package life.lifeos.core.webisland

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.withTimeoutOrNull
import life.lifeos.core.observability.Logger

class CefDocxConverter(
    private val logger: Logger,
) : DocxConverter {
    override suspend fun html(docx: ByteArray): String = docxQueue.withLock {
        val page = withContext(Dispatchers.IO) { DocxPage.html(DocxScript.text(), START) }
        val app = try {
            CefRuntime.app()
        } catch (_: CefUnavailableException) {
            // A missing CEF runtime is reported as an OfflineHTMLException, before any client or
            // run is created.
            throw OfflineHTMLException("cef_unavailable")
        }
        val outcome = DocxOutcome(logger)
        val run = CefDocxRun(app.createClient(), outcome)
        val result: String = try {
            // The 30-second limit covers both starting the run and awaiting the outcome.
            withTimeout(MAX_MILLIS) {
                run.start(DocxFiles(page.encodeToByteArray(), docx), logger)
                outcome.await()
            }
        } catch (_: TimeoutCancellationException) {
            throw OfflineHTMLException("timed_out")
        } finally {
            // The browser is closed even when the conversion was cancelled or failed.
            withContext(NonCancellable) {
                // Closing has its own 2-second cap. A slow close is only logged, so the result or
                // the original exception still propagates.
                val closed = withTimeoutOrNull(CLOSE_MILLIS) { run.close() }
                if (closed == null) logger.warning("docx_browser_close_slow")
            }
        }
        result
    }

    private companion object {
        const val MAX_MILLIS = 30_000L
        const val CLOSE_MILLIS = 2_000L

        // Fetches document.docx in the page and reports the result back through cefQuery.
        const val START = "lifeosConvert(function () { return fetch('document.docx').then(function (response) { if (!response.ok) throw new Error('input_' + response.status); return response.arrayBuffer(); }); }, function (ok, value) { window.cefQuery({ request: (ok ? 'ok:' : 'error:') + value, persistent: false, onSuccess: function () {}, onFailure: function () {} }); });"
    }
}
