package life.lifeos.core.featurekit.composer

/** Domain failure thrown by voice recording operations. */
class VoiceRecorderException(
    val failure: VoiceRecorderFailure,
) : Exception(failure.name)
