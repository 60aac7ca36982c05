package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** A single comment on a task. */
@Serializable
data class TaskComment(
    @SerialName("author")
    @EncodeDefault
    val author: TaskFieldOption? = null,
    @SerialName("body")
    val body: String,
    @SerialName("createdAt")
    @EncodeDefault
    val createdAt: String? = null,
    @SerialName("id")
    val id: String,
)
