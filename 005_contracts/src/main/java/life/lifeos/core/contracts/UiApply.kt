/*
 * Serializable payload of a message id and a string-keyed map of JSON state values; revision
 * defaults to null, so input may omit it.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

@Serializable
data class UiApply(
    @SerialName("messageId")
    val messageId: String,
    @SerialName("revision")
    val revision: Long? = null,
    @SerialName("state")
    val state: Map<String, JsonElement>,
)
