package life.lifeos.core.artifacts

/** The outcome of checking one artifact's tree: drawable, or why not. */
sealed interface UiTreeVerdict {
    /** Draws as checked: [tree] is the checked tree. */
    data class Drawable(val tree: CheckedUiTree) : UiTreeVerdict

    /** Must not draw: [reason] is the cause to hand to the fallback. */
    data class Refused(val reason: FallbackReason) : UiTreeVerdict
}
