/*
 * Holds a spoken reply's status plus an optional failure; EncodeDefault writes failure to JSON
 * even when null.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SpokenReplyState(
    @SerialName("failure")
    @EncodeDefault
    val failure: VoiceFailure? = null,
    @SerialName("status")
    val status: SpokenReplyStateStatus,
)
