package life.lifeos.core.voicemode

/** Moves the live call into the agent's room when this session owns the view; otherwise keeps it as is. */
internal fun VoiceModeState.Live.inRoom(view: VoiceAgentView, owned: Boolean): VoiceModeState.Live =
    if (owned) copy(view.room ?: sessionRoomId) else this

/** Logs a room move when the live call is no longer in [before], and expands the panel. */
internal fun VoiceModeCenter.roomFollowed(before: String?) {
    val live = mutable.value as? VoiceModeState.Live ?: return
    // Staying in the same room logs nothing and leaves the panel as it is.
    if (live.roomId == before) return
    // "home" means the call is in the session's own room.
    val home = live.roomId == live.sessionRoomId
    logger.info("voice_mode_room_moved", mapOf("session" to live.sessionId, "home" to home.toString()))
    panelCollapsed.value = false
}
