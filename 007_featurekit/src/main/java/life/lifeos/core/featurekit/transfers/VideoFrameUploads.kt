package life.lifeos.core.featurekit.transfers

import java.io.File
import java.io.IOException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import life.lifeos.core.contracts.ArtifactPreviewImage
import life.lifeos.core.contracts.RoomArtifact
import life.lifeos.core.contracts.ServerFeature
import life.lifeos.core.network.ApiError
import life.lifeos.core.network.ServerFeatures
import life.lifeos.core.observability.Logger
import life.lifeos.core.sync.MessengerApi
import life.lifeos.core.sync.artifactPoster

/**
 * Reference-frame capability for video binaries.
 *
 * Two distinct seams, deliberately not merged:
 *
 * - [frame]/[served] is the *on-device* extraction from a local binary, gated on
 *   [ServerFeature.VideoPosters] and then on the caller-supplied `required` extras.
 * - [poster] is the *server-upload* lifecycle: derive the frame and ship it separately.
 *   Every skip and every non-cancellation failure is logged with an `artifact` identifier
 *   and swallowed, returning the artifact unchanged.
 *
 * `features` drives the flag-gate; `logger` is the single seam every posters-skip and
 * failure flows through.
 */
public class VideoFrameUploads(
    private val features: ServerFeatures,
    private val messenger: MessengerApi,
    private val capture: (File) -> ByteArray,
    private val logger: Logger,
    private val io: CoroutineDispatcher = Dispatchers.IO,
) {
    /** True when the server has [ServerFeature.VideoPosters] and every [required] extra. */
    public fun served(vararg required: ServerFeature): Boolean =
        features.has(ServerFeature.VideoPosters) && required.all(features::has)

    /**
     * Frame from [file], gated first on [ServerFeature.VideoPosters] and then on every
     * [required] extra. [VideoFrame.Off] when gated out; [VideoFrame.Missing] when the
     * capture failed with an I/O error, which is logged.
     */
    public suspend fun frame(
        file: File,
        vararg required: ServerFeature,
    ): VideoFrame {
        // The gate is checked before the file is touched, so nothing is read when the feature is
        // off.
        if (!served(*required)) return VideoFrame.Off
        return try {
            // The capture runs on the injected dispatcher because it reads the file. Only
            // IOException becomes Missing; any other exception from capture propagates to the
            // caller.
            VideoFrame.Ready(withContext(io) { capture(file) })
        } catch (error: IOException) {
            logger.warning(
                "video_frame_failed",
                mapOf(
                    "reason" to (error.message ?: "io"),
                    "cause" to (error.cause?.javaClass?.simpleName ?: "none"),
                ),
            )
            VideoFrame.Missing
        }
    }

    /**
     * Frame the just-sent [file] and attach it to the stored [artifact]. Returns the artifact
     * the caller should surface: the poster-augmented one, or — when the artifact is not a
     * video or already has an image preview, the posters feature is off, no frame could be
     * read, or the upload failed — the original, unchanged. Cancellation rethrows; every
     * other failure logs (an `artifact` identifier + reason) and degrades to the original.
     */
    public suspend fun poster(
        roomId: String,
        artifact: RoomArtifact,
        file: File,
    ): RoomArtifact {
        // Prefix match on the MIME type: "video/mp4" passes, "image/png" does not. An existing
        // image preview is kept rather than replaced.
        if (!artifact.mime.startsWith(VIDEO) || artifact.preview is ArtifactPreviewImage) return artifact
        // No extras are passed, so only VideoPosters gates the poster path.
        val frame = frame(file)
        if (frame !is VideoFrame.Ready) {
            logger.info(
                "video_poster_skipped",
                mapOf(
                    "artifact" to artifact.id,
                    "reason" to if (frame == VideoFrame.Off) "video_posters_off" else "no_frame",
                ),
            )
            return artifact
        }
        return try {
            // Only ApiError is caught here; other exceptions from the upload propagate.
            messenger.artifactPoster(roomId, artifact.id, frame.jpeg)
        } catch (error: ApiError) {
            // Cancellation must escape so the calling coroutine actually stops; swallowing it here
            // would turn a cancel into a logged failure and a normal return.
            if (error.isCancellation) throw error

            logger.warning(
                "video_poster_failed",
                mapOf("artifact" to artifact.id, "reason" to error.logReason),
            )
            artifact
        }
    }

    private companion object {
        const val VIDEO = "video/"
    }
}
