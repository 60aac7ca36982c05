package life.lifeos.core.designsystem

/** Optional extras a header can carry. */
class HeaderExtras(
    /** A page action, if any. */
    val action: HeaderAction? = null,
    /** The section segments, if any. */
    val fold: SectionFold? = null,
)
