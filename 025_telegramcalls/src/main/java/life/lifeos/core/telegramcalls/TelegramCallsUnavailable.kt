package life.lifeos.core.telegramcalls

/**
 * Thrown when a Telegram call cannot proceed.
 *
 * `reason` is a machine-readable code, such as one of the constants below, rather than display text.
 */
class TelegramCallsUnavailable(val reason: String) : Exception(reason) {
    /**
     * These codes also become the exception message, because reason is passed to Exception.
     */
    companion object {
        const val MICROPHONE_DENIED = "microphone_denied"
        const val CAMERA_DENIED = "camera_denied"
        const val VIDEO_UNSUPPORTED = "video_unsupported"
    }
}
