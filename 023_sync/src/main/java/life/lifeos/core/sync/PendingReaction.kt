package life.lifeos.core.sync

import java.time.Instant

import kotlinx.serialization.Serializable

import life.lifeos.core.contracts.MessageReaction
import life.lifeos.core.contracts.RoomMessage
import life.lifeos.core.contracts.SetMessageReaction

/**
 * One reaction waiting for its replica answer.
 *
 * [mine] is the desired state. "Same intent" is decided on everything but
 * [before]. [before] is the state the original send overwrote; when it is
 * missing, [original] derives it as the opposite of [mine].
 */
@Serializable
data class PendingReaction(
    val roomId: String,
    val messageId: String,
    val emoji: String,
    val mine: Boolean,
    val createdAt: Long,
    val attempts: Int = 0,
    val retryAt: Long = 0,
    val before: Boolean? = null,
) {
    val reaction get() = MessageReaction.of(emoji)

    /**
     * With `before` unset and `mine` true, the original state is taken as false.
     */
    val original get() = before ?: !mine

    /** `messageId/emoji`, the key of one emoji on one message. */
    internal val pair get() = "$messageId/$emoji"

    internal fun samePair(other: PendingReaction) =
        messageId == other.messageId && emoji == other.emoji

    /**
     * Copying in the other's `before` makes equality ignore that one field, so `attempts`,
     * `retryAt` and `createdAt` must still match.
     */
    internal fun sameIntent(other: PendingReaction) = copy(before = other.before) == other

    /** Puts the viewer's reaction on the message back to [original]. */
    fun revert(message: RoomMessage) =
        ReactionTally.withMine(message, reaction, original)

    val request get() = SetMessageReaction(reaction, mine)

    companion object {
        // Starts with no attempts and no `before`, so `original` falls back to `!mine`.
        fun of(roomId: String, messageId: String, reaction: SetMessageReaction, at: Instant) =
            PendingReaction(roomId, messageId, reaction.emoji.raw, reaction.mine, at.toEpochMilli())
    }
}
