/*
 * Serializable result for one poll option, nested in TelegramPoll's answers list.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable
data class TelegramPollAnswer(
    val chosen: Boolean,
    val correct: Boolean,
    val text: String,
    val voters: Long,
)
