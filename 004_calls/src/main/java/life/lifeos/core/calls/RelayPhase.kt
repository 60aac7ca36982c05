package life.lifeos.core.calls

/**
 * Where we stand with the relay.
 */
enum class RelayPhase { Idle, Asked, Declined, Moving }
