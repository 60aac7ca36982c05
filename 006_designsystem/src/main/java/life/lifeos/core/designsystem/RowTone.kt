package life.lifeos.core.designsystem

/** Visual tone of a row. */
enum class RowTone {
    Default,
    Danger,
    Selected,
}
