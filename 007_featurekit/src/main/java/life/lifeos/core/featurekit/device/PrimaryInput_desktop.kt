package life.lifeos.core.featurekit.device

/** The desktop window is driven by a mouse, not touch. */
val touchFirst: Boolean = false
