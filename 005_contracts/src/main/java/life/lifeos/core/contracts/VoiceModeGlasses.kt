/*
 * Serializable record of an id, a show value and optional text, each under a same-named JSON key.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Show is handled by VoiceModeGlassesShowSerializer. Text defaults to null, so input with no text
 * key still decodes.
 */
@Serializable
data class VoiceModeGlasses(
    @SerialName("id") val id: String,
    @SerialName("show")
    @Serializable(with = VoiceModeGlassesShowSerializer::class)
    val show: VoiceModeGlassesShow,
    @SerialName("text") val text: String? = null,
)
