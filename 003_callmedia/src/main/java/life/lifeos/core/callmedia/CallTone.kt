package life.lifeos.core.callmedia

/** Which cue a call is playing. */
public enum class CallTone {
    /** Someone is calling us. */
    Ringtone,

    /** Our outgoing call is ringing and nobody has answered yet. */
    Ringback,
}
