package life.lifeos.core.featurekit.device

/**
 * Why a recording never started.
 */
enum class MicrophoneRefusal { Denied, Missing, Busy, VoiceMode, Unknown }
