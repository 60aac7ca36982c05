package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * A single element in a UI tree, identified by [id]. [type] names the kind of
 * element and [children] references the ids of nested nodes.
 */
@Serializable
data class UiNode(
    @SerialName("action")
    val action: List<UiAction>? = null,
    @SerialName("bind")
    val bind: String? = null,
    @SerialName("children")
    val children: List<String>? = null,
    @SerialName("id")
    val id: String,
    @SerialName("live")
    val live: Map<String, UiLiveBinding>? = null,
    @SerialName("props")
    val props: Map<String, JsonElement>,
    @SerialName("type")
    val type: String
)
