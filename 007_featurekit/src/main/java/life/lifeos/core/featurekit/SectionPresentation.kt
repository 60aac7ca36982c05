package life.lifeos.core.featurekit

/**
 * How one settings section lays out its column and whether the settings list stays
 * beside it.
 */
enum class SectionPresentation {
    /** The list on the left, the section's own column on the right. */
    Column,

    /** The whole surface is the section's column; no list beside it. */
    ColumnWithoutList,

    /** The section is shown as a modal. */
    Modal,
}
