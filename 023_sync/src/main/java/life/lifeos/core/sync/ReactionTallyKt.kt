@file:JvmName("ReactionTallyKt")

package life.lifeos.core.sync

/**
 * Reverts [pending] on its message in the timeline; the timeline stays as it is when the message
 * is gone or reverting changes nothing.
 */
fun TimelineState.rollingBack(pending: PendingReaction): TimelineState {
    val current = messages.firstOrNull { it.id == pending.messageId } ?: return this
    val reverted = pending.revert(current)
    // The same instance is returned when nothing changed, so callers can detect a no-op.
    return if (reverted == current) this else replace(reverted)
}
