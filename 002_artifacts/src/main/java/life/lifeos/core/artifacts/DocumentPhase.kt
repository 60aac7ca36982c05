/*
 * Turns one artifact's document into a single displayable phase: Loading, Ready, Fallback,
 * Unavailable or Failed. rememberDocumentPhase reads the document through services.programs and
 * hands the result to of, or hands any thrown exception to failed. of keeps the checked tree and
 * its images when the tree passes UiDocumentCheck, and otherwise keeps only the document's
 * fallback text.
 */
package life.lifeos.core.artifacts

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Immutable
import androidx.compose.runtime.produceState
import java.util.concurrent.CancellationException
import life.lifeos.core.contracts.ArtifactDocument
import life.lifeos.core.network.ApiError
import life.lifeos.core.observability.Logger

/** Where a structured artifact's document stands, modelled once for every host. */
@Immutable
sealed interface DocumentPhase {
    data object Loading : DocumentPhase
    /** Checked and drawable; images parked alongside, never inside the tree. */
    class Ready(val tree: CheckedUiTree, val images: DocumentImages) : DocumentPhase {
        /**
         * True only when the checked root node's type is exactly "Deck".
         */
        val deck: Boolean get() = tree.root.type == "Deck"
    }
    class Fallback(val text: String) : DocumentPhase
    data object Unavailable : DocumentPhase
    class Failed(val error: ApiError) : DocumentPhase

    companion object {
        const val UNAVAILABLE = "artifact_document_unavailable"

        fun of(origin: ArtifactViewing, document: ArtifactDocument, logger: Logger): DocumentPhase =
            when (val verdict = UiDocumentCheck.verdict(document.tree)) {
                is UiTreeVerdict.Drawable -> Ready(
                    verdict.tree,
                    DocumentImages(roomId = origin.roomId, artifactId = origin.id, images = document.images),
                )
                is UiTreeVerdict.Refused -> {
                    // The refusal reason goes only to the log; the user sees the document's own
                    // fallback text instead.
                    logger.warning("ui_document_fallback", mapOf("artifact" to origin.id, "reason" to verdict.reason.rawValue))
                    Fallback(document.fallbackText)
                }
            }

        fun failed(origin: ArtifactViewing, failure: Exception, logger: Logger): DocumentPhase {
            val error = ApiError.wrap(failure)
            logger.warning("artifact_document_failed", mapOf("artifact" to origin.id, "reason" to error.logReason))
            // Only this exact error code becomes Unavailable; any other wrapped error keeps its
            // details inside Failed.
            return if (error.code == UNAVAILABLE) Unavailable else Failed(error)
        }
    }
}

/** Drives the phase. Refires when the artifact, its document revision or the
 * attempt changes. Cancellation is never turned into `Failed`. */
@Composable
fun rememberDocumentPhase(origin: ArtifactViewing, services: ArtifactServices, attempt: Int): DocumentPhase =
    produceState<DocumentPhase>(DocumentPhase.Loading, origin.id, origin.artifact.document?.revision, attempt) {
        // produceState keeps its previous value across restarts, so this reset stops the last
        // artifact's phase from showing while the new read runs.
        value = DocumentPhase.Loading
        value = try {
            val document = services.programs.read(origin.roomId, origin.artifact)
            DocumentPhase.of(origin, document, services.logger)
        } catch (cancelled: CancellationException) {
            // Rethrown so that a key change or leaving composition ends the coroutine; the
            // Exception catch below would otherwise log it and store it as Failed.
            throw cancelled
        } catch (failure: Exception) {
            DocumentPhase.failed(origin, failure, services.logger)
        }
    }.value
