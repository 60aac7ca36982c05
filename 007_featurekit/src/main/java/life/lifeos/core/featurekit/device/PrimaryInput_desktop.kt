package life.lifeos.core.featurekit.device

/** The desktop window is driven by a mouse, not touch. */
actual val touchFirst: Boolean = false
