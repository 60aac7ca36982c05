package life.lifeos.feature.telegramchat.model

import java.io.File

import life.lifeos.core.contracts.TelegramAttachment
import life.lifeos.core.contracts.TelegramAttachmentMode
import life.lifeos.core.telegram.TelegramWaveform

/**
 * One file the user has picked for the chat, together with how it should be
 * sent and how far its upload has got.
 */
data class AttachmentDraft(
    val id: String,
    val file: File,
    val name: String,
    val mime: String,
    val bytes: Long,
    val mode: TelegramAttachmentMode,
    val state: UploadState = UploadState.Uploading,

    /** Duration in seconds, when known. */
    val seconds: Double? = null,

    val waveform: TelegramWaveform? = null,

    /** Upload progress, or null when none is being reported. */
    val progress: Double? = null,

    /** The upload id of the clip's poster image, sent along when it goes as a video. */
    val thumbUploadId: String? = null,
) {
    val isVoice: Boolean get() = mode == TelegramAttachmentMode.Voice

    val isImage: Boolean get() = mime.startsWith("image/")
    val isVideo: Boolean get() = mime.startsWith("video/")

    /** A video in automatic mode, which may be sent as a video. */
    val takesVideo: Boolean get() = isVideo && mode == TelegramAttachmentMode.Auto

    /**
     * The wire form once uploaded; null until the state is [UploadState.Ready].
     * With [videos], a clip in automatic mode goes as a video with its poster.
     */
    fun toAttachment(videos: Boolean = false): TelegramAttachment? {
        // Any state other than Ready, such as one still uploading, yields null.
        val ready = state as? UploadState.Ready ?: return null
        // Only a video mime in Auto mode is switched to Video; every other draft keeps its picked
        // mode.
        if (videos && takesVideo) {
            // thumbUploadId may still be null here.
            return TelegramAttachment(
                TelegramAttachmentMode.Video,
                ready.source,
                thumbUploadId,
                ready.uploadId,
            )
        }
        // No poster is sent on this path, even for a clip in Auto mode when videos is false.
        return TelegramAttachment(mode, ready.source, uploadId = ready.uploadId)
    }
}
