package life.lifeos.core.featurekit.voicemode

import java.util.Locale
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import life.lifeos.core.contracts.CreateArtifactFromUpload
import life.lifeos.core.contracts.RoomArtifact
import life.lifeos.core.contracts.ServerFeature
import life.lifeos.core.contracts.UploadSessionRoomTarget
import life.lifeos.core.featurekit.AppServices
import life.lifeos.core.featurekit.files.FileIntake
import life.lifeos.core.featurekit.files.FileLimit
import life.lifeos.core.featurekit.files.ImageTarget
import life.lifeos.core.featurekit.files.IncomingContent
import life.lifeos.core.featurekit.files.PickedFile
import life.lifeos.core.network.MultipartForm
import life.lifeos.core.sync.SessionJob
import life.lifeos.core.sync.artifactFromUpload

class VoicePickUploads(
    private val services: AppServices,
) : VoicePickUpload {

    private val intake =
        FileIntake(
            cacheDir = services.cacheDirectory,
            codec = services.imageCodec,
            limit = FileLimit(::limit),
            logger = services.logger.child("voice-pick"),
        )

    private val largeUploads get() = services.largeUploads

    override suspend fun upload(
        roomId: String,
        picked: List<IncomingContent>,
    ): List<String> =
        picked.map { content ->
            // Copy the pick into the cache off the main thread; the copy
            // is discarded once the upload has finished or failed.
            val file = withContext(Dispatchers.IO) {
                intake.accept(content, ImageTarget.agentPersonal)
            }
            // An exception here leaves map, so later picks are skipped while artifacts already
            // created for earlier picks stay in the room.
            try {
                artifact(roomId, file).id
            } finally {
                intake.discard(file.file)
            }
        }

    /** Streams through the session path when the file is over the single
     *  upload ceiling and sessions are available; direct upload otherwise. */
    private suspend fun artifact(
        roomId: String,
        file: PickedFile,
    ): RoomArtifact {
        // One lowercase ID per file serves as the request ID on the direct path and as clientMsgId
        // on the session path.
        val requestId = UUID.randomUUID().toString().lowercase(Locale.ROOT)
        // Strictly greater: a file of exactly 16,777,216 bytes still uploads directly. Session
        // support is queried again here, not taken from intake.
        return if (file.bytes > SINGLE_MAX_BYTES && sessions()) {
            val session =
                largeUploads.run(
                    SessionJob(
                        file = file.file,
                        name = file.name,
                        mime = file.mime,
                        target = UploadSessionRoomTarget(roomId = roomId),
                        clientRequestId = requestId,
                    ),
                ) { /* progress is not shown */ }
            services.messenger.artifactFromUpload(
                roomId,
                CreateArtifactFromUpload(clientRequestId = requestId, uploadId = session.id),
            )
        } else {
            // The direct path holds the whole file in memory; it is taken only for files up to 16
            // MiB or when sessions are unavailable.
            val bytes = withContext(Dispatchers.IO) { file.file.readBytes() }
            services.messenger.upload(
                roomId,
                requestId,
                MultipartForm.FilePart(
                    name = "file",
                    fileName = file.name,
                    mimeType = file.mime,
                    data = bytes,
                ),
                null,
            )
        }
    }

    /** Whether the server currently supports upload sessions. */
    private fun sessions(): Boolean = largeUploads.enabled(ServerFeature.UploadSessions)

    /** Largest file accepted for this pick: 4 GiB while sessions are
     *  available, the single upload ceiling otherwise. */
    private fun limit(): Long = if (sessions()) 4L * 1024 * 1024 * 1024 else SINGLE_MAX_BYTES

    /**
     * The L suffixes keep the arithmetic in Long; 4 GiB, 4,294,967,296 bytes, would overflow Int.
     */
    private companion object {
        /** Largest file sent in a single direct upload. */
        const val SINGLE_MAX_BYTES = 16L * 1024 * 1024
    }
}
