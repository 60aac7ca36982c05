/*
 * Holds one serializable directory entry, with an id, kind, title and two boolean flags, each
 * encoded under a serial name identical to its property name.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class TaskSourceDirectoryNode(
    @SerialName("addable")
    val addable: Boolean,
    @SerialName("expandable")
    val expandable: Boolean,
    @SerialName("id")
    val id: String,
    @SerialName("kind")
    val kind: String,
    @SerialName("title")
    val title: String,
)
