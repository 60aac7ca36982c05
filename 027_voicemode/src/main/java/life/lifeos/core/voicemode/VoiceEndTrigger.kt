package life.lifeos.core.voicemode

/** Why the call ended. */
enum class VoiceEndTrigger(val raw: String) {
    /**
     * raw is the wire value, so renaming an entry must not change it.
     */
    Button("button"),
    RoomSwitch("room_switch"),
    StartCancelled("start_cancelled"),
}
