package life.lifeos.core.voicemode

/** Tracks whether a rejoin is under way. */
private class VoiceOutage {
    /** A rejoin is already in flight. */
    var rejoining = false
}
