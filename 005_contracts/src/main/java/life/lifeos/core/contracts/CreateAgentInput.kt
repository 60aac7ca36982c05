/*
 * Carries the serializable input for creating an agent, with a required request id and name plus
 * optional settings.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Decoding fails without clientRequestId or name; absent optional keys become null, and each JSON
 * key matches its property name.
 */
@Serializable
data class CreateAgentInput(
    @SerialName("clientRequestId")
    val clientRequestId: String,
    @SerialName("context")
    val context: String? = null,
    @SerialName("draft")
    val draft: AgentDraftReference? = null,
    @SerialName("name")
    val name: String,
    @SerialName("preset")
    val preset: String? = null,
    @SerialName("prompt")
    val prompt: String? = null,
    @SerialName("wikiSeed")
    val wikiSeed: List<String>? = null,
)
