package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * The Telegram message-media capture lifecycle, serialized bare as `"ready"|"loading"|"failed"`.
 *
 * Open: an unrecognized wire state resolves to [Unknown] rather than throwing.
 */
@Serializable(with = TelegramMediaStateSerializer::class)
sealed interface TelegramMediaState {

    val raw: String

    /** The capture completed. */
    data object Ready : TelegramMediaState { override val raw: String = "ready" }

    /** The capture is still in flight. */
    data object Loading : TelegramMediaState { override val raw: String = "loading" }

    /** The capture failed. */
    data object Failed : TelegramMediaState { override val raw: String = "failed" }

    /** An unrecognized wire state, kept as-is. */
    data class Unknown(override val raw: String) : TelegramMediaState

    companion object {
        /**
         * A new state object must be listed here, or its wire string decodes as Unknown.
         */
        val known: List<TelegramMediaState> = listOf(Ready, Loading, Failed)
        /**
         * Matching is exact and case-sensitive, so "Ready" decodes to Unknown("Ready"), which
         * encodes back unchanged.
         */
        fun of(raw: String): TelegramMediaState = known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}
