package life.lifeos.core.artifacts

import java.io.File
import java.io.IOException
import java.security.MessageDigest

import kotlinx.serialization.SerializationException

import life.lifeos.core.contracts.ArtifactViewerUi
import life.lifeos.core.contracts.contractJson
import life.lifeos.core.observability.Logger

/**
 * Persists viewer-UI documents as JSON files, one per artifact and language.
 *
 * Best-effort: read and write failures are logged, never propagated.
 */
class ViewerUiStore(
    private val directory: File,
    private val logger: Logger,
    // Invoked with the file behind each successfully decoded read.
    private val onRead: (File) -> Unit = {},
) {
    /**
     * Null on a miss or on any read failure. An undecodable file is deleted.
     */
    fun read(artifactId: String, language: String): ArtifactViewerUi? {
        val file = file(artifactId, language)
        return try {
            // A missing file is a plain miss and is not logged.
            if (!file.isFile) return null
            contractJson.decodeFromString(ArtifactViewerUi.serializer(), file.readText())
                .also { onRead(file) }
        } catch (failure: IOException) {
            // Exceptions may carry no message, so the class name stands in as the reason.
            val reason = failure.message ?: failure.javaClass.simpleName
            logger.warning("viewer_ui_store_read_failed", mapOf("reason" to reason))
            null
        } catch (failure: SerializationException) {
            // Undecodable: treat it as a miss and drop the file.
            logger.warning("viewer_ui_store_read_failed", mapOf("reason" to "undecodable"))
            // Dropping the file turns the next read into a quiet miss instead of the same failure;
            // the read still returns null if deletion is refused.
            if (!file.delete()) {
                logger.warning("viewer_ui_store_write_failed", mapOf("reason" to "delete_refused"))
            }
            null
        }
    }

    /** Persist one document atomically. */
    fun write(artifactId: String, language: String, viewer: ArtifactViewerUi) {
        try {
            val bytes = contractJson.encodeToString(ArtifactViewerUi.serializer(), viewer)
                .encodeToByteArray()
            AtomicFiles.write(bytes, file(artifactId, language))
        } catch (failure: ArtifactStorageError) {
            logger.warning("viewer_ui_store_write_failed", mapOf("reason" to failure.reason))
        }
    }

    // Each language gets its own file for the same artifact.
    private fun file(artifactId: String, language: String): File {
        // Hashed so the id and language never reach the file name directly.
        val key = MessageDigest.getInstance("SHA-256")
            .digest("$artifactId:$language".encodeToByteArray())
            .joinToString("") { "%02x".format(it) }
        return File(directory, "$key.json")
    }
}
