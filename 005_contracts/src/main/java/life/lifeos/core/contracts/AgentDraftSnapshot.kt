/*
 * Holds a serializable snapshot of an agent draft whose properties map to same-named JSON keys;
 * the list fields default to null, so JSON that omits them still decodes.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The fields does, name, prompt and `when` have no defaults, so decoding fails when any of them is
 * missing; `when` needs backticks because it is a Kotlin keyword.
 */
@Serializable
public data class AgentDraftSnapshot(
    @SerialName("does")
    val does: String,
    @SerialName("doesItems")
    val doesItems: List<String>? = null,
    @SerialName("name")
    val name: String,
    @SerialName("prompt")
    val prompt: String,
    @SerialName("toolsets")
    val toolsets: List<String>? = null,
    @SerialName("when")
    val `when`: String,
    /** Decoded with [TolerantListSerializer] rather than the default list serializer. */
    @SerialName("where")
    @Serializable(with = TolerantListSerializer::class)
    val where: List<AgentDraftPlace>? = null,
    @SerialName("wikiSeed")
    val wikiSeed: List<String>? = null,
)
