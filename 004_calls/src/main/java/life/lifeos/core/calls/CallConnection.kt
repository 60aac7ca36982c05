package life.lifeos.core.calls

/**
 * Whether the media path is up.
 */
enum class CallConnection { Connecting, Connected, Interrupted, Failed }
