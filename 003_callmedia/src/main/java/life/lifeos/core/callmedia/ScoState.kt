package life.lifeos.core.callmedia

/**
 * Outcome of a Bluetooth SCO bring-up, fed back by the voice routines.
 */
enum class ScoState { Disconnected, Connecting, Connected, Error }
