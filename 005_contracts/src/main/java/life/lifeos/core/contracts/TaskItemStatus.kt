/*
 * Serializable task status: a name, a group encoded by a custom serializer, and an optional column
 * id.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Opt-in covers EncodeDefault, which writes columnId even when null.
 */
@OptIn(ExperimentalSerializationApi::class)
@Serializable
data class TaskItemStatus(
    @SerialName("columnId")
    @EncodeDefault
    val columnId: String? = null,
    @SerialName("group")
    @Serializable(with = TaskStatusGroupSerializer::class)
    val group: TaskStatusGroup,
    @SerialName("name")
    val name: String,
)
