package life.lifeos.core.designsystem

/**
 * Which colour family a [Spinner]'s arc is drawn in.
 */
enum class SpinnerTone {
  /** [Palette.ink] arc on a [Palette.line] track. The default. */
  Default,

  /** [Palette.accent] arc on a [Palette.line] track. */
  Accent,

  /** [Palette.onAccent] arc on a faded copy of itself, for accent-coloured surfaces. */
  OnAccent,

  /** [Palette.danger] arc on a faded copy of itself. */
  Danger,
}
