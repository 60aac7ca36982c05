/*
 * Loads and caches the input UI for each execution key through the messenger API. refresh sends
 * the revision of the cached UI, and a null reply keeps that cached UI. On failure it returns the
 * cached UI, or null if there is none, and logs a warning. cached reads the map without a network
 * call, and refused only logs.
 */
package life.lifeos.feature.conversation.model

import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import life.lifeos.core.artifacts.FallbackReason
import life.lifeos.core.contracts.ArtifactViewerUi
import life.lifeos.core.network.ApiError
import life.lifeos.core.observability.Logger
import life.lifeos.core.sync.MessengerApi
import life.lifeos.core.sync.executionInputUi

class ExecutionInputUis(
    private val api: MessengerApi,
    private val logger: Logger,
    val preferred: () -> Boolean,
) {
    private val known = ConcurrentHashMap<InputUiKey, ArtifactViewerUi>()
    /**
     * Keys whose failure carried the unavailable code. Nothing here removes them, so refresh
     * returns null for them without calling the API.
     */
    private val unavailable: MutableSet<InputUiKey> = ConcurrentHashMap.newKeySet()

    fun cached(key: InputUiKey): ArtifactViewerUi? = known[key]

    suspend fun refresh(key: InputUiKey): ArtifactViewerUi? {
        if (key in unavailable) return null
        val shown = known[key]
        val executionId = key.executionId
        try {
            // A null response keeps the currently shown UI.
            val ui = api.executionInputUi(executionId, shown?.uiRevision, key.language) ?: shown
            ui?.let { known[key] = it }
            return ui
        } catch (cancelled: CancellationException) {
            throw cancelled
        } catch (failure: Exception) {
            val error = ApiError.wrap(failure)
            // Only this code blocks future refreshes; any other failure leaves the key open to
            // retry.
            if (error.code == UNAVAILABLE) unavailable += key
            logger.warning(
                "execution_input_ui_failed",
                mapOf(
                    "execution" to executionId,
                    "reason" to error.logReason,
                    "kept" to (shown != null).toString(),
                ),
            )
            // Falls back to the cached UI, if any, instead of clearing it.
            return shown
        }
    }

    fun refused(executionId: String, reason: FallbackReason) {
        logger.warning(
            "execution_input_ui_refused",
            mapOf("execution" to executionId, "reason" to reason.rawValue),
        )
    }

    private companion object {
        const val UNAVAILABLE = "execution_input_ui_unavailable"
    }
}
