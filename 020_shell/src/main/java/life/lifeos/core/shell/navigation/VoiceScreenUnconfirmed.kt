package life.lifeos.core.shell.navigation

/**
 * A screen move that could not be confirmed. [reason] says why.
 */
class VoiceScreenUnconfirmed(val reason: String) : Exception(reason)
