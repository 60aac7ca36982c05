/*
 * Names one account feed, optionally narrowed to a topic.
 */
package life.lifeos.core.telegram

data class TelegramFeedTarget(
    val peer: TelegramPeer.Account,
    val topicId: Long? = null,
    val migrated: Boolean = false,
) {
    /**
     * With topic 7 this is the peer key plus "-topic-7"; with no topic it is the peer key alone.
     */
    val key: String
        get() = topicId?.let { "${peer.key}-topic-$it" } ?: peer.key
}
