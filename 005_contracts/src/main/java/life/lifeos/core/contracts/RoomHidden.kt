/*
 * Serializable record pairing a room id with a sequence string.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable
data class RoomHidden(
    val hiddenThroughSequence: String,
    val roomId: String,
)
