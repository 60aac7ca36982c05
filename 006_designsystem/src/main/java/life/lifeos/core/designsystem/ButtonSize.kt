package life.lifeos.core.designsystem

/** The vertical scale of a button. */
enum class ButtonSize {
    /** The default height. */
    Regular,

    /** A reduced height. */
    Compact,

    /** The smallest scale. */
    Small,
}
