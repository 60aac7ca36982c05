/*
 * Turns the messages of a synced timeline into arrival records, skipping ids already known. `of`
 * filters out known ids, then `arrival` drops self-authored, deleted, service or unparseable
 * messages and tags the rest with the room purpose and delivery path.
 */
package life.lifeos.core.sync

import java.time.Instant
import java.time.format.DateTimeParseException

import life.lifeos.core.contracts.RoomMessage
import life.lifeos.core.contracts.RoomMessageAuthorKind
import life.lifeos.core.contracts.RoomMessageRole
import life.lifeos.core.observability.DeliveryPath
import life.lifeos.core.observability.MessageArrival
import life.lifeos.core.observability.MessageAuthorRole

/// The messages a load contributed that were not already known before it, as arrivals.
/// Pure decisions, no I/O.
object TimelineArrivals {
    /**
     * The result keeps the order of synced.messages, and an empty known set lets every message
     * past the id filter.
     */
    fun of(
        known: Set<String>,
        synced: TimelineState,
        path: DeliveryPath,
    ): List<MessageArrival> =
        synced.messages
            .filter { it.id !in known }
            .mapNotNull { arrival(it, synced.room.purpose.raw, path) }

    private fun arrival(
        message: RoomMessage,
        purpose: String,
        path: DeliveryPath,
    ): MessageArrival? {
        if (message.author.isSelf || message.deletedAt != null || message.serviceEvent != null) return null
        val role = when {
            // Only Person or Agent authors with a User or Assistant role count; any other kind or
            // role yields no arrival.
            message.author.kind != RoomMessageAuthorKind.Person &&
                message.author.kind != RoomMessageAuthorKind.Agent -> return null
            message.role == RoomMessageRole.User -> MessageAuthorRole.User
            message.role == RoomMessageRole.Assistant -> MessageAuthorRole.Assistant
            else -> return null
        }
        val createdAtMs = try {
            Instant.parse(message.createdAt).toEpochMilli()
        } catch (_: DateTimeParseException) {
            // A stamp we cannot read yields no latency reading rather than a fake one.
            return null
        }
        return MessageArrival(
            message.id,
            purpose,
            role,
            createdAtMs,
            path,
        )
    }
}
