package life.lifeos.core.calls

/**
 * How media moves: directly or through a relay.
 */
enum class CallMediaPath { Direct, Relay }
