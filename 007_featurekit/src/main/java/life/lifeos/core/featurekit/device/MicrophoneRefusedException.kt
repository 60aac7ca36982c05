package life.lifeos.core.featurekit.device

class MicrophoneRefusedException(
    val refusal: MicrophoneRefusal,
    reason: String,
) : Exception(reason)
