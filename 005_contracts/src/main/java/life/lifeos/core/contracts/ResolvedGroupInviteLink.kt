/*
 * Serializable payload holding one optional roomId string that defaults to null.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * EncodeDefault makes roomId always appear in encoded output, even when null.
 */
@Serializable
data class ResolvedGroupInviteLink(
    @SerialName("roomId")
    @EncodeDefault
    val roomId: String? = null,
)
