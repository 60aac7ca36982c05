/*
 * Serializable request body that sets a provider tenant's tokens-per-minute limit, with a client
 * request id and an expected revision string.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * No property has a default, so decoding fails if any of the three keys is missing.
 */
@Serializable
public data class SetProviderTenantTpm(
    @SerialName("clientRequestId")
    val clientRequestId: String,
    @SerialName("expectedRevision")
    val expectedRevision: String,
    /**
     * Tokens-per-minute limit for the provider tenant.
     */
    @SerialName("limitTpm")
    val limitTpm: Double,
)
