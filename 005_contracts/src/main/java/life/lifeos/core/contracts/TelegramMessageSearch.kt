/*
 * Serializable search result that implements TelegramCommandResult, carrying hits decoded through
 * TolerantListSerializer and an optional nextBefore number.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * EncodeDefault makes kind appear in encoded output even when it keeps its "search_messages"
 * default.
 */
@Serializable
data class TelegramMessageSearch(
    @SerialName("hits")
    @Serializable(with = TolerantListSerializer::class) val hits: List<TelegramMessageHit>,
    @SerialName("kind")
    @EncodeDefault val kind: String = "search_messages",
    @SerialName("nextBefore")
    val nextBefore: Double? = null,
) : TelegramCommandResult
