package life.lifeos.core.voicemode

// How the room closes, mapped from the disconnect reason.
enum class VoiceRoomEnd {
    ClosedByServer,
    MediaFailed,
    Network,

    ;

    companion object {
        /**
         * Matching is exact, so an unlisted or differently cased reason becomes Network.
         */
        fun of(reason: String): VoiceRoomEnd = when (reason) {
            // Something else took the same identity, or the participant was
            // removed — not a network problem.
            "DUPLICATE_IDENTITY", "PARTICIPANT_REMOVED" -> ClosedByServer
            "MEDIA_FAILURE" -> MediaFailed
            "ROOM_CLOSED", "ROOM_DELETED" -> ClosedByServer
            // Any other reason counts as the generic network case.
            else -> Network
        }
    }
}
