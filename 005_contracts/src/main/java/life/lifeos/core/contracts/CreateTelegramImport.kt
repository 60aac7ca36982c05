/*
 * Holds a serializable request to import selected message IDs from one peer, with a
 * client-supplied request ID.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * When decoding, accountId may be absent and becomes null, but the other three fields are
 * required.
 */
@Serializable
data class CreateTelegramImport(
    @SerialName("accountId")
    val accountId: String? = null,
    @SerialName("clientRequestId")
    val clientRequestId: String,
    @SerialName("messageIds")
    val messageIds: List<Long>,
    @SerialName("peer")
    val peer: String
)
