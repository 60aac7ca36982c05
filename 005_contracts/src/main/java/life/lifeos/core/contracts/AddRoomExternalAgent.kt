package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * Adds an external agent to a room, identified by [linkId].
 */
@Serializable
public data class AddRoomExternalAgent(val linkId: String)
