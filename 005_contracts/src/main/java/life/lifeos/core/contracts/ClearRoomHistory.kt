package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Options for clearing a room's history. Every field is optional and left out of the
 * encoded form while unset.
 */
@Serializable
data class ClearRoomHistory(
    @SerialName("archive")
    val archive: Boolean? = null,
    @SerialName("forEveryone")
    val forEveryone: Boolean? = null,
    @SerialName("keepInList")
    val keepInList: Boolean? = null,
    @SerialName("throughMessageId")
    val throughMessageId: String? = null,
)
