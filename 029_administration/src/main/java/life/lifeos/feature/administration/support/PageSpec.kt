package life.lifeos.feature.administration.support

/**
 * Presentation intent for a CRUD page: the title, the content column, and an optional
 * refresh action.
 */
internal data class PageSpec(
    val title: String,
    val column: PageColumn = PageColumn.Readable,
    val onRefresh: (suspend () -> Unit)? = null,
)
