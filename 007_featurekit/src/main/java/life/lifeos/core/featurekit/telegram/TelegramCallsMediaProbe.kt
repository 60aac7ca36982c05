package life.lifeos.core.featurekit.telegram

/**
 * Build facts from the media adapter.
 *
 * @property voice whether voice calls are available.
 * @property video whether the media supports video.
 */
class TelegramCallsMediaProbe(
    val voice: () -> Boolean,
    val video: Boolean = false,
)
