/*
 * Describes one call as a serializable record under the given JSON key names, with media and phase
 * encoded through their own serializers.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CurrentCall(
    @SerialName("callId") val callId: String,
    @SerialName("expiresInMs") val expiresInMs: Long,
    @SerialName("incoming") val incoming: Boolean,
    @SerialName("media")
    @Serializable(with = CallMediaSerializer::class)
    val media: CallMedia,
    @SerialName("peerName") @EncodeDefault val peerName: String? = null,
    @SerialName("phase")
    @Serializable(with = CurrentCallPhaseSerializer::class)
    val phase: CurrentCallPhase,
    @SerialName("roomId") val roomId: String,
)
