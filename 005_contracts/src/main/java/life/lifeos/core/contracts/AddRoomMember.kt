package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * Adds a member to a room by [personId].
 */
@Serializable
public data class AddRoomMember(val personId: String)
