/*
 * Serializable payload holding a client request id, JSON field values keyed by name, and a type id
 * that defaults to null.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

@Serializable
data class CreateTaskItem(
    val clientRequestId: String,
    val fields: Map<String, JsonElement>,
    val typeId: String? = null,
)
