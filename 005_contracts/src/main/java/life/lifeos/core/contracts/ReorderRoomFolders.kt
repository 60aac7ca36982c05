/*
 * Serializable payload holding a list of folder IDs under the JSON key folderIds, written in list
 * order.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
public data class ReorderRoomFolders(@SerialName("folderIds") val folderIds: List<String>)
