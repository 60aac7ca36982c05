package life.lifeos.core.artifacts

/**
 * What the player is asked to do when a card's play control is tapped.
 */
enum class PlaybackCommand { Start, Stop, Pause, Resume }
