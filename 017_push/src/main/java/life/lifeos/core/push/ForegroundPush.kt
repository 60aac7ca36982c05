package life.lifeos.core.push

/**
 * What to show for a message that arrives while the app is already on screen:
 * an in-app banner, or nothing at all for a silent push or a push for the room
 * the user already has open.
 */
enum class ForegroundPush {
    /** Draw nothing. */
    Hidden,

    /** Draw an in-app banner. */
    Banner,
    ;

    companion object {
        fun decide(
            roomId: String?,
            silent: Boolean,
            openRoomId: String?,
        ): ForegroundPush =
            when {
                // Silence wins over everything else, so a silent push stays hidden even when no
                // room is open.
                silent -> Hidden

                // The user is looking at the chat.
                !roomId.isNullOrEmpty() && roomId == openRoomId -> Hidden

                else -> Banner
            }
    }
}
