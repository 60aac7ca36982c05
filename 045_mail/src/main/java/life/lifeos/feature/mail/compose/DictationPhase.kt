package life.lifeos.feature.mail.compose

/**
 * Where the dictation sub-flow stands.
 */
enum class DictationPhase { Idle, Recording, Recognizing }
