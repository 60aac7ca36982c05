/*
 * Describes one ICE server entry: its URLs plus an optional username and credential.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * urls is handled by OneOrManyStringSerializer instead of the default list serializer, and has no
 * default, so it is required.
 */
@Serializable
public data class CallIceServer(
    @SerialName("credential") val credential: String? = null,
    @SerialName("urls") @Serializable(OneOrManyStringSerializer::class) val urls: List<String>,
    @SerialName("username") val username: String? = null,
)
