/*
 * Payload for the "switch_source" request, whose source is encoded through AppSourceSerializer
 * rather than a generated serializer.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AppNavigateRequestSwitchSource(
    @SerialName("id") val id: String,
    @SerialName("source") @Serializable(with = AppSourceSerializer::class) val source: AppSource,
) : AppNavigateRequest
