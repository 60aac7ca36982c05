/*
 * Serializable snapshot pairing the mail accounts with the service state, under the JSON keys
 * accounts and state.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class MailStatus(
    @SerialName("accounts")
    val accounts: List<MailAccount>,
    @SerialName("state")
    val state: MailServiceState,
)
