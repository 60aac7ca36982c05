package life.lifeos.core.designsystem

/** The call avatar's sound-wave states. */
enum class LiveWaveTone { Listening, Speaking }
