/*
 * Carries a bootstrap token, claim URL and integration ID together as one kotlinx-serializable
 * value.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The explicit SerialName values fix the JSON keys independently of the Kotlin property names.
 */
@Serializable
data class ConnectedHermesIntegration(
    @SerialName("bootstrapToken")
    val bootstrapToken: String,
    @SerialName("claimUrl")
    val claimUrl: String,
    @SerialName("integrationId")
    val integrationId: String,
)
