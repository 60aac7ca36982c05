package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** A single selectable option of a task field. */
@Serializable
data class TaskFieldOption(
    @SerialName("avatarUrl")
    @EncodeDefault
    val avatarUrl: String? = null,
    @SerialName("id")
    val id: String,
    @SerialName("title")
    val title: String,
)
