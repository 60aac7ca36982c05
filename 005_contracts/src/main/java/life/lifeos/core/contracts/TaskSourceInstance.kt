package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A registered task-source instance.
 */
@Serializable
data class TaskSourceInstance(
    /** Who hosts it — `cloud`, `self_hosted`, or an unknown value. */
    @SerialName("hosting")
    val hosting: TaskSourceHosting,
    /** The instance id. */
    @SerialName("id")
    val id: String,
    /** Display name. */
    @SerialName("name")
    val name: String,
    /** The instance's URL. */
    @SerialName("url")
    val url: String,
)
