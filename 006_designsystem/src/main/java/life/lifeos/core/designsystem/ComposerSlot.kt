/*
 * Defines the two composer slots, Frame and Fade, visible only inside this module.
 */
package life.lifeos.core.designsystem

internal enum class ComposerSlot { Frame, Fade }
