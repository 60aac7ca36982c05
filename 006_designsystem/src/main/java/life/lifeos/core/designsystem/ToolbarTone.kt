package life.lifeos.core.designsystem

/** How a [ToolbarButton] wears its state. */
enum class ToolbarTone {
    /** At rest. */
    Ghost,

    /** Selected. */
    Accent,

    /** Filled with the accent. */
    Primary,
}
