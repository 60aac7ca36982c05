/*
 * Defines a serializable realtime hint whose kind and reason pass through dedicated serializers.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class RealtimeHint(
    @SerialName("kind")
    @Serializable(with = RealtimeHintKindSerializer::class)
    val kind: RealtimeHintKind,
    @SerialName("reason")
    @Serializable(with = RealtimeHintReasonSerializer::class)
    val reason: RealtimeHintReason? = null,
    @SerialName("roomId")
    val roomId: String? = null,
    @SerialName("v")
    @EncodeDefault
    val v: Long = 1,
)
