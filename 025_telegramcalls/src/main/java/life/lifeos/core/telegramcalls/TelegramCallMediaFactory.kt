package life.lifeos.core.telegramcalls

import life.lifeos.core.contracts.TelegramCallProtocol

/** Builds a [TelegramCallMedia] for one call. */
interface TelegramCallMediaFactory {
    val available: Boolean

    /**
     * A new engine for each call, with or without video per [video].
     */
    fun create(video: Boolean): TelegramCallMedia

    /** Whether this leg can carry video at all. */
    val supportsVideo: Boolean

    /** The protocol the handshake offers. */
    val protocol: TelegramCallProtocol
}
