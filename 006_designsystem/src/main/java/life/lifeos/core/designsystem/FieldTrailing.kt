/*
 * Groups a field's trailing flags; chevron and action default to false.
 */
package life.lifeos.core.designsystem

internal class FieldTrailing(
    val clear: Boolean,
    val reveal: Boolean,
    val chevron: Boolean = false,
    val action: Boolean = false,
)
