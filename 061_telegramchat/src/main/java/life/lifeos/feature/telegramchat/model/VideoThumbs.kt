/*
 * Gets a JPEG poster frame for a video attachment draft and uploads it through an upload function
 * the caller passes in, returning the id of the upload. The checks run in order: the draft must
 * take video, the server must serve the feature, and frame extraction must give a Ready frame. A
 * miss at any step returns null. An accepted upload returns its id, while refused or unanswered
 * uploads are logged through failed and return null. The companion's of ties both the serving
 * check and frame extraction to TelegramLargeUploads.
 */
package life.lifeos.feature.telegramchat.model

import java.io.File

import life.lifeos.core.contracts.ServerFeature
import life.lifeos.core.contracts.TelegramUpload
import life.lifeos.core.featurekit.AppServices
import life.lifeos.core.featurekit.transfers.VideoFrame
import life.lifeos.core.featurekit.transfers.VideoFrameUploads
import life.lifeos.core.observability.Logger
import life.lifeos.core.telegram.TelegramUploadFile
import life.lifeos.core.telegram.TelegramWrite

/** Uploads a poster frame for video attachments. */
public class VideoThumbs(
    public val served: () -> Boolean,
    private val frame: suspend (File) -> VideoFrame,
    private val logger: Logger,
) {
    /**
     * The uploaded id of [draft]'s poster, or null when it has none or the
     * upload fails.
     */
    public suspend fun thumb(
        draft: AttachmentDraft,
        upload: suspend (TelegramUploadFile) -> TelegramWrite<TelegramUpload>,
    ): String? {
        if (!draft.takesVideo) {
            return null
        }
        // An unserved feature is logged at info level, while upload failures are logged as
        // warnings.
        if (!served()) {
            logger.info("telegram_video_thumb_unserved", mapOf("draft" to draft.id))
            return null
        }
        // A frame result that is not Ready ends here with null and writes no log entry.
        val ready = frame(draft.file) as? VideoFrame.Ready
        val jpeg = ready?.jpeg ?: return null
        val file = TelegramUploadFile(THUMB_NAME, THUMB_MIME, jpeg)
        // An Unanswered write with no error is logged with the reason "unanswered".
        return when (val uploaded = upload(file)) {
            is TelegramWrite.Accepted -> uploaded.value.id
            is TelegramWrite.Refused -> failed(draft, uploaded.refusal.code)
            is TelegramWrite.Unanswered -> failed(draft, uploaded.error?.logReason ?: "unanswered")
        }
    }

    /**
     * This always returns null, so both failure branches can return its result directly.
     */
    private fun failed(
        draft: AttachmentDraft,
        reason: String,
    ): String? {
        logger.warning("telegram_video_thumb_upload_failed", mapOf("draft" to draft.id, "reason" to reason))
        return null
    }

    public companion object {
        public const val THUMB_NAME: String = "poster.jpg"
        public const val THUMB_MIME: String = "image/jpeg"

        /**
         * Both lambdas use the same frames service and the same feature, so the serving check and
         * the extraction are judged against one server capability.
         */
        public fun of(services: AppServices): VideoThumbs {
            val frames = services.videoFrames
            return VideoThumbs(
                served = { frames.served(ServerFeature.TelegramLargeUploads) },
                frame = { file -> frames.frame(file, ServerFeature.TelegramLargeUploads) },
                logger = services.logger.child("telegram-video-thumbs"),
            )
        }
    }
}
