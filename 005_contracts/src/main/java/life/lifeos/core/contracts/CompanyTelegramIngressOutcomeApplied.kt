/*
 * Serializable payload for the applied outcome, carrying one Double field under the key bindings.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
public data class CompanyTelegramIngressOutcomeApplied(
    @SerialName("bindings") val bindings: Double,
) : CompanyTelegramIngressOutcome
