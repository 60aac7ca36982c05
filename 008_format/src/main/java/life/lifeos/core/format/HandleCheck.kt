/*
 * HandleRule.check outcome: the normalized valid handle, empty input, or invalid input.
 */
package life.lifeos.core.format

sealed interface HandleCheck {
    data class Valid(val handle: String) : HandleCheck
    data object Empty : HandleCheck
    data object Invalid : HandleCheck
}
