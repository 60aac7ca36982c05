package life.lifeos.core.calls

/**
 * Audio behaviour of a call: whether the loudspeaker is preferred and whether the device is
 * expected near the ear.
 */
enum class CallAudioProfile(val speakerFirst: Boolean, val nearEar: Boolean) {
    Voice(speakerFirst = false, nearEar = true),
    Video(speakerFirst = true, nearEar = false),
    VoiceMode(speakerFirst = true, nearEar = false);

    companion object {
        /**
         * Never yields VoiceMode; that profile has to be chosen directly.
         */
        fun of(video: Boolean) = if (video) Video else Voice
    }
}
