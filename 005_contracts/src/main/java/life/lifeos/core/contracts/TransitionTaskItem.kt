/*
 * Defines a JSON-serializable payload that pairs a transition id with optional raw JSON field
 * values.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * Because fields defaults to null, decoding accepts input that leaves that key out.
 */
@Serializable
data class TransitionTaskItem(
    @SerialName("clientRequestId")
    val clientRequestId: String,
    @SerialName("fields")
    val fields: Map<String, JsonElement>? = null,
    @SerialName("transitionId")
    val transitionId: String,
)
