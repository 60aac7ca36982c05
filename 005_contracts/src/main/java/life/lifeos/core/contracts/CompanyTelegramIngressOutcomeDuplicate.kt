/*
 * Payload for the duplicate outcome, holding the message identifier as a string under the key
 * messageId.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
public data class CompanyTelegramIngressOutcomeDuplicate(
    @SerialName("messageId") val messageId: String,
) : CompanyTelegramIngressOutcome
