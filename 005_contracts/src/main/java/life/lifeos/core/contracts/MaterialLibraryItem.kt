/*
 * Pairs a RoomMaterial with a room id as one serializable entry.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable
data class MaterialLibraryItem(
    val material: RoomMaterial,
    val roomId: String,
)
