/*
 * Carries one poll for kotlinx serialization; its answers list is encoded and decoded by
 * TolerantListSerializer rather than the default list serializer.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable
data class TelegramPoll(
    @Serializable(with = TolerantListSerializer::class) val answers: List<TelegramPollAnswer>,
    val closed: Boolean,
    val question: String,
    val quiz: Boolean,
    val resultsVisible: Boolean,
    val voters: Long,
)
