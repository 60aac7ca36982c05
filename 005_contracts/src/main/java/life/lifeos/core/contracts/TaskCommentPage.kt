package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** A page of task comments with an optional [nextCursor]. */
@Serializable
data class TaskCommentPage(
    @SerialName("comments")
    val comments: List<TaskComment>,
    @SerialName("nextCursor")
    @EncodeDefault
    val nextCursor: String? = null,
)
