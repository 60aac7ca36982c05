/*
 * Serializable person entry; handle is written even when null, while id and name are required.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

@Serializable
data class RoomContextPerson(
    @EncodeDefault
    val handle: String? = null,
    val id: String,
    val name: String,
)
