/*
 * Describes a room context author for kotlinx serialization, with kind encoded through a custom
 * serializer.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

/**
 * Id is written even when null, while handle follows the format's default-omission setting.
 */
@Serializable
data class RoomContextAuthor(
    val handle: String? = null,
    @EncodeDefault
    val id: String? = null,
    @Serializable(with = RoomMemberKindSerializer::class)
    val kind: RoomMemberKind,
    val name: String,
)
