package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Capabilities reported by the server. */
@Serializable
data class Capabilities(
    @SerialName("features")
    val features: List<String>,
    /**
     * Upload session cap for rooms, in MiB. [null] when not provided.
     */
    @SerialName("roomUploadSessionMaxMiB")
    val roomUploadSessionMaxMiB: Long? = null,
)
