/*
 * Holds a serializable pick record whose kind field is written and read by
 * VoiceModePickKindSerializer rather than the default serializer.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable
data class VoiceModePick(
    val id: String,
    @Serializable(with = VoiceModePickKindSerializer::class)
    val kind: VoiceModePickKind,
    val max: Double,
    val purpose: String,
    val roomId: String,
)
