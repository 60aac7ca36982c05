package life.lifeos.feature.settings.voicemode

/** Screen state for the voice settings: interface language, playback flags and sample audio. */
class VoiceModeSettingsContext(
    val language: InterfaceLanguage,
    val talking: Boolean,
    val samples: SampleAudio? = null,
    val messageSpeech: Boolean = false,
)
