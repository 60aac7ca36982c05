package life.lifeos.core.livekitmedia

import life.lifeos.core.groupcalls.MediaRoomEnd

/** Maps the reason a participant left a LiveKit room to how the room ended; anything not
 *  recognised counts as a network loss. */
object EndReasons {
    /**
     * Exact, case-sensitive match: deleted and closed rooms both end as Closed, and unknown
     * strings as Network.
     */
    fun of(reason: String) = when (reason) {
        "PARTICIPANT_REMOVED" -> MediaRoomEnd.Removed
        "ROOM_DELETED" -> MediaRoomEnd.Closed
        "ROOM_CLOSED" -> MediaRoomEnd.Closed
        "DUPLICATE_IDENTITY" -> MediaRoomEnd.Replaced
        else -> MediaRoomEnd.Network
    }
}
