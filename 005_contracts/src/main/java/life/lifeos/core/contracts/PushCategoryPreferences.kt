package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** typed per-category push preferences. every key is optional; null keys are
 *  left out on encode unless defaults are encoded. */
@Serializable
data class PushCategoryPreferences(
    @SerialName("calls") val calls: Boolean? = null,
    @SerialName("direct") val direct: Boolean? = null,
    @SerialName("groups") val groups: Boolean? = null,
    @SerialName("mentions") val mentions: Boolean? = null,
    @SerialName("tasks") val tasks: Boolean? = null,
)
