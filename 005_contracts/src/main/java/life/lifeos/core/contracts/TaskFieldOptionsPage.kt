package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** A page of task field options, with the cursor of the next page if any. */
@Serializable
data class TaskFieldOptionsPage(
    @SerialName("nextCursor")
    @EncodeDefault
    val nextCursor: String? = null,
    @SerialName("options")
    val options: List<TaskFieldOption>,
)
