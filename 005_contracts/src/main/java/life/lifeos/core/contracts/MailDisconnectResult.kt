package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Result of a mail disconnect. */
@Serializable
data class MailDisconnectResult(
    @SerialName("revoked")
    val revoked: Boolean,
    @SerialName("status")
    val status: MailStatus,
)
