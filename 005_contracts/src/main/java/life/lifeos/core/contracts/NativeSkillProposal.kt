/*
 * Holds one serializable native skill proposal: an action and an origin, each encoded by its own
 * custom serializer, plus identifying text, a list of file strings and optional content.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class NativeSkillProposal(
    @SerialName("action")
    @Serializable(with = NativeSkillProposalActionSerializer::class)
    val action: NativeSkillProposalAction,
    @SerialName("content")
    @EncodeDefault
    val content: NativeSkillProposalContent? = null,
    @SerialName("createdAt")
    val createdAt: String,
    @SerialName("files")
    val files: List<String>,
    @SerialName("gist")
    val gist: String,
    @SerialName("id")
    val id: String,
    @SerialName("name")
    val name: String,
    @SerialName("origin")
    @Serializable(with = NativeSkillProposalOriginSerializer::class)
    val origin: NativeSkillProposalOrigin
)
