/*
 * Serializable record of one message reader, holding display name, id, member kind and an optional
 * readAt string.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * EncodeDefault makes the encoder write readAt even when it keeps its null default, instead of
 * omitting the key.
 */
@Serializable
data class MessageReader(
    @SerialName("displayName")
    val displayName: String,
    @SerialName("id")
    val id: String,
    @SerialName("kind")
    val kind: RoomMemberKind,
    @SerialName("readAt")
    @EncodeDefault
    val readAt: String? = null,
)
