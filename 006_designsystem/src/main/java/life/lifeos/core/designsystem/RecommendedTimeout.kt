package life.lifeos.core.designsystem

/**
 * Declares the timeout of a control.
 */
fun interface RecommendedTimeout {
    /** Returns the time the user has to act before the control expires. */
    fun millis(original: Int, hasControls: Boolean): Int
}
