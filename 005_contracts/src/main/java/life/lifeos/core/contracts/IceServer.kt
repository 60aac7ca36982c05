package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * WebRTC ICE-szerver konfigja.
 */
@Serializable
data class IceServer(
    @SerialName("credential") val credential: String? = null,
    @SerialName("urls") @Serializable(with = OneOrManyStringSerializer::class) val urls: List<String>,
    @SerialName("username") val username: String? = null,
)
