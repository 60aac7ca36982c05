package life.lifeos.core.voicemode

/** The sight of a starting or live call; null in any other state. */
internal val VoiceModeState.sight: VoiceSight?
    get() = when (this) {
        is VoiceModeState.Starting -> sight
        is VoiceModeState.Live -> sight
        else -> null
    }
