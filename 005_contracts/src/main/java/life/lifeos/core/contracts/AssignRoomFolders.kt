/*
 * Serializable payload carrying a list of folder id strings under the key folderIds.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AssignRoomFolders(
    @SerialName("folderIds") val folderIds: List<String>,
)
