/*
 * Describes one selectable voice for kotlinx.serialization; id, name and languages must be present
 * when decoding, while gender, sample, samples and style fall back to null when missing.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class VoiceModeVoiceOption(
    @SerialName("gender")
    val gender: VoiceModeVoiceOptionGender? = null,
    @SerialName("id")
    val id: String,
    @SerialName("languages")
    val languages: List<String>,
    @SerialName("name")
    val name: String,
    @SerialName("sample")
    val sample: String? = null,
    @SerialName("samples")
    val samples: VoiceModeVoiceSamples? = null,
    @SerialName("style")
    val style: VoiceModeVoiceStyle? = null,
)
