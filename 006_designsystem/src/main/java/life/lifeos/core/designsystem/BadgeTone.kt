/*
 * Enumerates the fixed set of tones a badge can be drawn in.
 */
package life.lifeos.core.designsystem

enum class BadgeTone {
    Accent, Muted, Inverse, Neutral,
}
