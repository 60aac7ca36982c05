/*
 * Serializable page of directory nodes with an optional cursor string.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * nextCursor is encoded even when it is left at its null default.
 */
@Serializable
data class TaskSourceDirectoryPage(
    @SerialName("nextCursor")
    @EncodeDefault(EncodeDefault.Mode.ALWAYS)
    val nextCursor: String? = null,
    @SerialName("nodes")
    val nodes: List<TaskSourceDirectoryNode>,
)
