package life.lifeos.core.designsystem

/** One planned week-day: its day label, title, and optional tag. */
class PlanRowContent(
    val day: String,
    val title: String,
    val tag: PlanTagContent?,
)
