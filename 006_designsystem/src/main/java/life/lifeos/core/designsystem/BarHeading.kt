package life.lifeos.core.designsystem

/**
 * The heading of a bar: a title with an optional subtitle, a busy flag and an
 * optional verified label.
 */
internal class BarHeading(
    val title: String,
    val subtitle: String?,
    val busy: Boolean,
    val verifiedLabel: String?,
)
