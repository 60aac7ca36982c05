/*
 * Serializable input for setting a provider budget limit in cents, tagged with a client request id
 * and an expected revision string.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable
data class SetProviderBudget(
    val clientRequestId: String,
    val expectedRevision: String,
    val limitCents: Double,
)
