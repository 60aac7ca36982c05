/*
 * Wraps a list of room folders for serialization under the key "folders".
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class RoomFolderList(
    @SerialName("folders")
    val folders: List<RoomFolder>,
)
