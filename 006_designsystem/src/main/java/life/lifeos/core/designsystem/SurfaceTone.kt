package life.lifeos.core.designsystem

/**
 * The named surface tones the `surface()` modifier understands. Each tone
 * maps to a Palette fill and, for some tones, an elevation lift.
 */
enum class SurfaceTone {
    Plain,
    Raised,
    Flat,
    /**
     * Outline is the only tone that draws a border.
     */
    Outline,
    Pressed,
    Sunken,
    Subtle,
    Floating,
    Overlay,
    Modal,
    Accent,
    Danger,
}
