package life.lifeos.core.designsystem

/** The kind of selection mark a selectable row shows. */
enum class SelectionMarkKind {
    /**
     * Only Radio and Checkbox give avatar rows the tallest height.
     */
    Radio,

    Checkbox,

    Check,
}
