package life.lifeos.core.artifacts

/**
 * How a card body's label/value pairs are laid out: stacked in a [Column] or one pair per
 * line in [Rows].
 */
enum class ArtifactCardLayout { Column, Rows }
