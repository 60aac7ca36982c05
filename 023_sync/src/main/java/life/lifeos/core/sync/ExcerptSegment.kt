package life.lifeos.core.sync

/** One run of excerpt text, flagged when it matched. */
public data class ExcerptSegment(
    val text: String,
    val matched: Boolean,
)
