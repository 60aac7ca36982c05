/*
 * Pairs a field kind with its content and trailing settings, and passes content values through
 * unchanged.
 */
package life.lifeos.core.designsystem

internal class FieldLayout(
    val kind: TextFieldKind,
    val content: FieldContent,
    val trailing: FieldTrailing,
) {
    val multiline: Boolean get() = content.multiline
    val prefix: String? get() = content.accessories.prefix
    val placeholder: String? get() = content.placeholder
}
