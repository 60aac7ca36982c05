package life.lifeos.core.featurekit.consent

import life.lifeos.core.contracts.RoomEntry
import life.lifeos.core.contracts.RoomInfo
import life.lifeos.core.contracts.RoomInfoPurpose

/**
 * Decides whether a message reaches the AI. A group room is reached only when
 * the message is addressed to the agent; any other room is reached when it can
 * run the agent. A missing room is never reached.
 */
object AiAddress {

    /**
     * In a group room canRunAgent is ignored and only being addressed counts; in any other room
     * being addressed is ignored.
     */
    fun reaches(isGroup: Boolean, canRunAgent: Boolean, addressedToAgent: Boolean): Boolean =
        if (isGroup) addressedToAgent else canRunAgent

    /**
     * addressedToAgent defaults to false, so a group room is reached only when the caller passes
     * true.
     */
    fun reaches(room: RoomInfo?, addressedToAgent: Boolean = false): Boolean =
        room != null && reaches(
            isGroup = room.purpose == RoomInfoPurpose.Group,
            canRunAgent = room.canRunAgent,
            addressedToAgent = addressedToAgent,
        )

    fun reaches(room: RoomEntry?, addressedToAgent: Boolean = false): Boolean =
        room != null && reaches(
            isGroup = room.purpose == RoomInfoPurpose.Group,
            canRunAgent = room.canRunAgent,
            addressedToAgent = addressedToAgent,
        )
}
