/*
 * Serializable CreateRoomInput variant carrying a title, person ids, and an optional channel
 * source and description.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * Null defaults let decoding accept input without channelSource or description; channelSource uses
 * its own serializer.
 */
@Serializable
data class CreateRoomInputGroup(
    @Serializable(with = RoomInfoChannelSourceSerializer::class)
    val channelSource: RoomInfoChannelSource? = null,
    val clientRequestId: String,
    val description: String? = null,
    val personIds: List<String>,
    val title: String,
): CreateRoomInput
