package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * No field has a default, so decoding fails when any of the three keys is absent.
 */
@Serializable
public data class SetProviderTenantTpmMigration(
    @SerialName("clientRequestId")
    val clientRequestId: String,
    /**
     * Whether the tokens-per-minute migration is enabled for the provider tenant.
     */
    @SerialName("enabled")
    val enabled: Boolean,
    @SerialName("expectedRevision")
    val expectedRevision: String,
)
