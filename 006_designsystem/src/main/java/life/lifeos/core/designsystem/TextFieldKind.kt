package life.lifeos.core.designsystem

/** Visual style of a text field. */
enum class TextFieldKind { Outlined, Flat, Boxed, Capsule, Line }
