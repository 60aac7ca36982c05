/*
 * Holds four string values serialized under keys pinned by SerialName; none has a default, so
 * decoding needs every key.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class PushDecryptedSignal(
    @SerialName("accountId")
    val accountId: String,
    @SerialName("callId")
    val callId: String,
    @SerialName("kind")
    val kind: String,
    @SerialName("roomId")
    val roomId: String,
)
