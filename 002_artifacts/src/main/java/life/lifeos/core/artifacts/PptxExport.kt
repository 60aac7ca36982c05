package life.lifeos.core.artifacts

import java.util.concurrent.CancellationException

import life.lifeos.core.contracts.RoomArtifactKind
import life.lifeos.core.network.ApiError
import life.lifeos.core.sync.artifactPptx

private const val PPTX_EXTENSION = "pptx"

private const val PPTX_FALLBACK = "presentation"

/** Whether the deck export applies to this artifact: decks only. */
fun ArtifactViewing.offersPptx(): Boolean = artifact.kind == RoomArtifactKind.Deck

/**
 * Render [origin]'s deck as .pptx and hand it to the user.
 *
 * A failed export is logged and reported as a notice; cancellation propagates.
 */
suspend fun ArtifactServices.savePptx(
    origin: ArtifactViewing,
) {
    // One try covers rendering and saving, so a failure in either ends in a single notice.
    try {
        val rendered =
            api.artifactPptx(
                roomId = origin.roomId,
                artifactId = origin.artifact.id,
            )

        // Only the last extension is dropped: "Q3 review.key" gives "Q3 review"; a name without a
        // dot is kept whole.
        presenter.saveGenerated(
            file =
                GeneratedFile.titled(
                    title = origin.artifact.name.substringBeforeLast('.'),
                    fallback = PPTX_FALLBACK,
                    extension = PPTX_EXTENSION,
                    mime = "application/vnd.openxmlformats-officedocument.presentationml.presentation",
                    bytes = rendered.body,
                ),
        )
        // Logged only after saveGenerated returns without throwing.
        logger.info("artifact_pptx_saved", mapOf("artifact" to origin.id))
    } catch (cancellation: CancellationException) {
        // Propagate scope cancellation without a notice.
        throw cancellation
    } catch (cause: Exception) {
        val reason = ApiError.wrap(cause)
        logger.warning(
            "artifact_pptx_failed",
            mapOf("artifact" to origin.id, "reason" to reason.logReason),
        )
        presenter.report(ArtifactNotice.Failed(reason))
    }
}
