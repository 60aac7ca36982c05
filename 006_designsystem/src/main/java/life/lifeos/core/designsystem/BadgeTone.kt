package life.lifeos.core.designsystem

/**
 * Four tones; any `when` expression over BadgeTone must cover each one.
 */
internal enum class BadgeTone {
    Accent, Muted, Inverse, Neutral,
}
