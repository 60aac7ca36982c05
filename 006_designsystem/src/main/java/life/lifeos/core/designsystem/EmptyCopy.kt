package life.lifeos.core.designsystem

/** What the zero-data glance says: a title and an optional message under it. */
internal class EmptyCopy(
    val title: String,
    val message: String?,
)
