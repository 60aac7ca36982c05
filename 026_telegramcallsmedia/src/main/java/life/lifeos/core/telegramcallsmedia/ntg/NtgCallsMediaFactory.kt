/*
 * Adapts the native library to the call media factory contract, with availability, protocol and
 * new media all obtained through the library supplier. Availability and protocol are computed
 * lazily, once. A library failure during the availability check becomes a logged warning and
 * false, while protocol and create turn it into TelegramCallsUnavailable.
 */
package life.lifeos.core.telegramcallsmedia.ntg

import life.lifeos.core.contracts.TelegramCallProtocol
import life.lifeos.core.observability.Logger
import life.lifeos.core.telegramcalls.TelegramCallMedia
import life.lifeos.core.telegramcalls.TelegramCallMediaFactory
import life.lifeos.core.telegramcalls.TelegramCallsUnavailable

/**
 * Desktop call media backed by the native library, which is obtained through
 * [library] only when first needed.
 */
class NtgCallsMediaFactory(
    private val library: () -> NtgLibrary,
    private val choice: NtgAudioChoice,
    private val logger: Logger,
) : TelegramCallMediaFactory {
    /**
     * Evaluated on first read only, so a failure is logged once and later reads return the cached
     * false without retrying.
     */
    override val available: Boolean by lazy {
        try {
            library()
            true
        } catch (failure: NtgFailure) {
            logger.warning(
                "telegram_calls_media_unavailable",
                mapOf("reason" to failure.reason),
            )
            false
        }
    }

    /** Video is not offered. */
    override val supportsVideo = false

    override val protocol: TelegramCallProtocol by lazy {
        // If this throws, lazy caches nothing, so the next read of protocol tries the library
        // again.
        val built = unavailableOnFailure { library().protocol() }
        TelegramCallProtocol(
            libraryVersions = built.libraryVersions,
            maxLayer = built.maxLayer.toLong(),
            minLayer = built.minLayer.toLong(),
            udpP2p = built.udpP2p,
            udpReflector = built.udpReflector,
        )
    }

    /**
     * Each call builds a fresh native engine for the new media.
     */
    override fun create(video: Boolean): TelegramCallMedia =
        unavailableOnFailure { DesktopNtgCallsMedia(library().newEngine(), choice, logger) }

    /**
     * Rethrows a library failure as [TelegramCallsUnavailable].
     */
    private fun <T> unavailableOnFailure(body: () -> T): T =
        try {
            body()
        } catch (failure: NtgFailure) {
            throw TelegramCallsUnavailable(failure.reason)
        }
}
