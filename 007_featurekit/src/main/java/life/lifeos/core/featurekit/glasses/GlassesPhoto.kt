package life.lifeos.core.featurekit.glasses

import java.time.Instant
import java.util.UUID
import java.util.concurrent.CancellationException

import life.lifeos.core.contracts.SendRoomMessage
import life.lifeos.core.designsystem.ToastCenter
import life.lifeos.core.featurekit.AppServices
import life.lifeos.core.featurekit.imports.TimelinePosting
import life.lifeos.core.network.MultipartForm
import life.lifeos.core.strings.StringKeys
import life.lifeos.core.voicemode.VoiceModeCenter
import life.lifeos.core.voicemode.VoiceModeState

/**
 * On-demand glasses photo: one camera frame from the glasses, uploaded as a JPEG and
 * posted to the room of the live voice session. The [taking] latch holds for the whole
 * attempt, so two takes never run at once.
 */
class GlassesPhoto(
    private val services: AppServices,
    private val center: VoiceModeCenter,
) {
    @Volatile private var taking = false

    /** Shoot the glasses camera and post the frame to the active room, then announce the
     *  outcome. Inert while a take is running, or without connected glasses and a live
     *  session with glasses sight. */
    suspend fun take() {
        if (taking) return
        taking = true
        try {
            report(shoot())
        } finally {
            // Cleared in finally, so a failed or cancelled take never leaves later takes inert.
            taking = false
        }
    }

    private suspend fun shoot(): Boolean {
        val glasses = center.glasses ?: return false
        val live = center.state.value as? VoiceModeState.Live ?: return false
        if (!live.sight.glasses) return false
        return try {
            send(glasses.camera.capturePhoto(), live.roomId)
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            // Only the exception's class name is logged, not its message.
            services.logger.warning("glasses_photo_failed", mapOf("reason" to error::class.java.simpleName))
            false
        }
    }

    private suspend fun send(jpeg: ByteArray, roomId: String): Boolean {
        val part = MultipartForm.FilePart("file", fileName(), "image/jpeg", jpeg)
        val messenger = services.messenger
        // The upload and the message each get their own fresh request id.
        val upload = messenger.upload(roomId, requestId(), part, null)
        val message = SendRoomMessage(attachmentIds = listOf(upload.id), clientRequestId = requestId(), text = "")
        // Any non-null result from post counts as a failed send.
        if (TimelinePosting(services.timelines).post(roomId, listOf(message)) != null) return false
        services.logger.info("glasses_photo_sent", mapOf("bytes" to jpeg.size.toString()))
        return true
    }

    /** Announces the outcome as a toast of the matching kind. */
    private fun report(sent: Boolean) {
        val key = if (sent) StringKeys.nativeGlassesVoicePhotoSent else StringKeys.nativeGlassesVoicePhotoFailed
        // The kind argument is true when the send failed, hence the negation.
        services.toasts.show(services.localizer.text(key), ToastCenter.Kind.outcome(!sent))
    }

    private fun requestId(): String = UUID.randomUUID().toString().lowercase()

    /** A capture has no intrinsic name; the wall time, with file-safe separators and no
     *  fraction of a second, makes the timeline entry self-describing. */
    private fun fileName(): String =
        "glasses-${Instant.now().toString().replace(":", "-").substringBefore('.')}.jpg"
}
