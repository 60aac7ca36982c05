/*
 * Holds client and platform billing amounts in cents, typed Double so fractional cent values can
 * be represented.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class TenantBillingSummary(
    @SerialName("clientCents")
    val clientCents: Double,
    @SerialName("platformCents")
    val platformCents: Double,
)
