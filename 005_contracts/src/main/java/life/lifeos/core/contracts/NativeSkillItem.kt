/*
 * Describes one native skill as a serializable record, with each property bound to a fixed serial
 * name. Its origin, provenance and unavailable reason go through their own serializers rather than
 * the default ones, while the other properties use the standard encoding for their types.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class NativeSkillItem(
    @SerialName("applicability")
    val applicability: NativeSkillApplicability,
    @SerialName("available")
    val available: Boolean,
    @SerialName("category")
    @EncodeDefault
    val category: String? = null,
    @SerialName("description")
    val description: String,
    @SerialName("enabled")
    val enabled: Boolean,
    @SerialName("id")
    val id: String,
    @SerialName("name")
    val name: String,
    @SerialName("origin")
    @Serializable(with = NativeSkillItemOriginSerializer::class)
    val origin: NativeSkillItemOrigin,
    @SerialName("provenance")
    @Serializable(with = NativeSkillProvenanceSerializer::class)
    val provenance: NativeSkillProvenance,
    @SerialName("unavailableReason")
    @Serializable(with = NativeSkillItemUnavailableReasonSerializer::class)
    val unavailableReason: NativeSkillItemUnavailableReason,
    @SerialName("version")
    val version: String,
)
