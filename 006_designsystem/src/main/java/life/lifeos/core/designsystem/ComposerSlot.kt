package life.lifeos.core.designsystem

/**
 * Private to this file, so other files cannot name these slots.
 */
private enum class ComposerSlot { Frame, Fade }
