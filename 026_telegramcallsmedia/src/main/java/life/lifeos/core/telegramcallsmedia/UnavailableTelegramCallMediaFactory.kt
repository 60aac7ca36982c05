package life.lifeos.core.telegramcallsmedia

import life.lifeos.core.contracts.TelegramCallProtocol
import life.lifeos.core.telegramcalls.TelegramCallMedia
import life.lifeos.core.telegramcalls.TelegramCallMediaFactory
import life.lifeos.core.telegramcalls.TelegramCallsUnavailable

/**
 * A factory that is never available and fails with [TelegramCallsUnavailable]
 * if asked to create media.
 */
class UnavailableTelegramCallMediaFactory(
    private val reason: String,
) : TelegramCallMediaFactory {
    override val available: Boolean = false
    override val supportsVideo: Boolean = false
    /**
     * An empty protocol list with zeroed values and both flags false.
     */
    override val protocol: TelegramCallProtocol =
        TelegramCallProtocol(emptyList(), 0, 0, false, false)

    /**
     * Throws on every call, whether or not video is asked for.
     */
    override fun create(video: Boolean): TelegramCallMedia =
        throw TelegramCallsUnavailable(reason)
}
