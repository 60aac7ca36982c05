package life.lifeos.core.featurekit.composer

/**
 * Voice-lock latch: [locked] is the current latched value, and [change]
 * receives a new latched value.
 */
class VoiceLock(
    val locked: Boolean,
    val change: (Boolean) -> Unit,
)
