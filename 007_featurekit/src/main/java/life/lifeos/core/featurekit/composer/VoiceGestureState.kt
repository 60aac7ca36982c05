package life.lifeos.core.featurekit.composer

/**
 * Voice-button gesture state. Drag left past the cancel threshold stops and
 * discards; drag up past the lock threshold latches recording.
 */
enum class VoiceGestureState { Recording, Locked, Cancelled }
