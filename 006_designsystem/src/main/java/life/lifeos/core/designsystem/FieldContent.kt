/*
 * Bundles a field's immutable content settings, with a placeholder that may be null.
 */
package life.lifeos.core.designsystem

internal class FieldContent(
    val multiline: Boolean,
    val accessories: FieldAccessories,
    val placeholder: String?,
)
