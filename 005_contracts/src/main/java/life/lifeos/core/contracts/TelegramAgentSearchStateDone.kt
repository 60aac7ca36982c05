/*
 * Holds the payload that TelegramAgentSearchStateSerializer uses for the done tag: the hits list
 * and an optional message id.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class TelegramAgentSearchStateDone(
    @SerialName("hits") val hits: List<TelegramAgentSearchDoneHitsItem>,
    @SerialName("nextBeforeMessageId") @EncodeDefault val nextBeforeMessageId: Double? = null,
) : TelegramAgentSearchState
