/*
 * Carries a client request id and a map from field names to raw JSON values for updating a task
 * item.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

@Serializable
data class UpdateTaskItemFields(
    @SerialName("clientRequestId")
    val clientRequestId: String,
    @SerialName("fields")
    val fields: Map<String, JsonElement>,
)
