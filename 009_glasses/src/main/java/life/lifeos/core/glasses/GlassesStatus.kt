package life.lifeos.core.glasses

/** Coarse status, derived from the registration and the device. */
enum class GlassesStatus { NotConnected, Connecting, Connected, Unavailable, Folded }
