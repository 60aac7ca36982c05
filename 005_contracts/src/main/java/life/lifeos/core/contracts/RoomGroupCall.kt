/*
 * Serializable flag plus optional call, which @EncodeDefault writes even when null.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

@Serializable
data class RoomGroupCall(
    val available: Boolean,
    @EncodeDefault val call: ActiveGroupCall? = null,
)
