/*
 * Holds one media provider incident for a tenant's room turn as a serializable value whose JSON
 * keys match the property names.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class MediaProviderIncident(
    @SerialName("at")
    val at: String,
    @SerialName("attempts")
    val attempts: Double,
    @SerialName("code")
    val code: String,
    @SerialName("httpStatus")
    @EncodeDefault
    val httpStatus: Double? = null,
    @SerialName("kind")
    @Serializable(with = MediaKindSerializer::class)
    val kind: MediaKind,
    @SerialName("providerCode")
    @EncodeDefault
    val providerCode: String? = null,
    @SerialName("roomId")
    val roomId: String,
    @SerialName("tenantId")
    val tenantId: String,
    @SerialName("turnId")
    val turnId: String,
)
