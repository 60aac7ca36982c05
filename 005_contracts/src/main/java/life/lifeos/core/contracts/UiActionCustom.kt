package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/** Custom action identified by name, with optional JSON params. */
@Serializable
data class UiActionCustom(
    @SerialName("name")
    val name: String,
    @SerialName("params")
    val params: Map<String, JsonElement>? = null
) : UiAction
