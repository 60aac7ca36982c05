package life.lifeos.feature.telegramchat.model

import life.lifeos.core.contracts.TelegramAttachmentSource

/**
 * Only Ready carries an uploadId. Source and offline default to null and false, so callers may
 * omit them.
 */
sealed interface UploadState {
    /** Still uploading. */
    data object Uploading : UploadState

    /** Upload finished; carries the `uploadId` and, optionally, the attachment's source. */
    data class Ready(val uploadId: String, val source: TelegramAttachmentSource? = null) : UploadState

    /** Upload failed; [offline] tells whether the failure was due to being offline. */
    data class Failed(val message: String, val offline: Boolean = false) : UploadState
}
