package life.lifeos.core.voicemode

/** Konuşma dökümünün bir parçası. */
data class VoiceSegment(
    val id: String,
    val speaker: VoiceSpeaker,
    val text: String,
    /** Parça kesinleşti mi. */
    val final: Boolean,
)
