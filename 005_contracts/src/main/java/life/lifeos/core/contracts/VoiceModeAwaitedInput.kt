/*
 * Serializable record of awaited input, linking an execution id and request id with a kind encoded
 * through VoiceModeAwaitedInputKindSerializer.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class VoiceModeAwaitedInput(
    @SerialName("executionId")
    val executionId: String,
    @SerialName("kind")
    @Serializable(with = VoiceModeAwaitedInputKindSerializer::class)
    val kind: VoiceModeAwaitedInputKind,
    @SerialName("requestId")
    val requestId: String,
)
