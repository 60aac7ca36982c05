package life.lifeos.core.voicemode

/** Tracks whether a rejoin is under way. */
internal class VoiceOutage {
    /** A rejoin is already in flight. */
    var rejoining = false
}
