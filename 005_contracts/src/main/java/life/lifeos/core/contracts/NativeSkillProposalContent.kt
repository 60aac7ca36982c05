package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Text payload for the approval surface, with a flag telling whether it was truncated.
 */
@Serializable
data class NativeSkillProposalContent(
    /** The text payload itself. */
    @SerialName("text")
    val text: String,
    /** `true` if the payload was truncated. */
    @SerialName("truncated")
    val truncated: Boolean,
)
