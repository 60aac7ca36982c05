package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A mail account.
 *
 * @property address Account email address.
 * @property id Account identifier.
 * @property provider Mail provider name.
 * @property state Current connection state.
 */
@Serializable
data class MailAccount(
    @SerialName("address")
    val address: String,
    @SerialName("id")
    val id: String,
    @SerialName("provider")
    val provider: String,
    @SerialName("state")
    val state: MailAccountState,
)
