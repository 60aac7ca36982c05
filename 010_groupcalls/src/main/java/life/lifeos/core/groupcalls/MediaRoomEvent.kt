package life.lifeos.core.groupcalls

/** A room event that is not membership or media state: user-facing notices and room end. */
sealed interface MediaRoomEvent {
    data class Notice(val notice: GroupCallNotice) : MediaRoomEvent
    /**
     * Room end arrives on the session's events flow, not in MediaRoomState.
     */
    data class Ended(val end: MediaRoomEnd) : MediaRoomEvent
}
