/*
 * Serializable request that carries a client request id and an optional revoked flag, which
 * decodes as null when the input omits it.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ListTelegramInvites(
    @SerialName("clientRequestId")
    val clientRequestId: String,
    @SerialName("revoked")
    val revoked: Boolean? = null,
)
