package life.lifeos.feature.conversation.logic

/** The separation drawn where messages are missing from history. */
internal data object GapRow : TimelineItem {
    /**
     * anchorIndex finds the banner in the rows by this id.
     */
    override val id = "timeline-gap"
}
