/*
 * One shared timeline row, with a fixed id, that marks where unread messages begin.
 */
package life.lifeos.feature.conversation.logic

/** The divider drawn above the first unread message. */
data object UnreadDivider : TimelineItem {
    override val id = "unread-divider"
}
