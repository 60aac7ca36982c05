package life.lifeos.core.shell.navigation

/**
 * The decision about the room the user is in, made when navigation is about to carry them
 * out of it.
 */
public enum class CallDeparture { Stay, Minimize, Dismiss }
