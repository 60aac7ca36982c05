/*
 * Defines the chat list's filters and how a room row is tested against them. RoomKind groups room
 * purposes into the three kinds a user can pick. RoomFilters combines the chosen kinds with the
 * unread, awaiting-reply and sort settings. `applied` turns the settings into removable chips,
 * `clearing` undoes one chip, and `admits` tests a row. The companion's `standard` value is the
 * baseline that decides whether a sort counts as set.
 */
package life.lifeos.core.sync

import life.lifeos.core.contracts.RoomEntry
import life.lifeos.core.contracts.RoomInfoPurpose
import life.lifeos.core.contracts.needsReply

/** The kinds of room the room list can be narrowed to. */
enum class RoomKind {
    Direct, Group, Agents;

    /** Whether [room] is of this kind. */
    fun admits(room: RoomEntry): Boolean = when (this) {
        Direct -> room.purpose == RoomInfoPurpose.Direct
        Group -> room.purpose == RoomInfoPurpose.Group || room.purpose == RoomInfoPurpose.Channel
        Agents -> room.purpose == RoomInfoPurpose.Agent || room.purpose == RoomInfoPurpose.ExternalAgent ||
            room.purpose == RoomInfoPurpose.Agentfather
    }
}

/**
 * The room list's filters: the kinds shown (none chosen shows every kind), only unread rooms, only
 * rooms awaiting the viewer's reply, and the order.
 */
data class RoomFilters(
    val kinds: Set<RoomKind> = emptySet(),
    val unreadOnly: Boolean = false,
    val awaitingReplyOnly: Boolean = false,
    val sort: RoomSort = RoomSort.Recent,
) {
    /** One filter that is set, as a removable chip shows it. */
    sealed interface Facet {
        data class Kind(val kind: RoomKind) : Facet
        data object UnreadOnly : Facet
        data object AwaitingReplyOnly : Facet

        /** An order other than the standard one. */
        data object Sort : Facet
    }

    /** The filters set, kinds first in their declared order. */
    val applied: List<Facet>
        get() = buildList {
            // Walking `entries` rather than the set keeps chip order fixed whatever order the
            // kinds were picked in: {Agents, Direct} shows Direct, then Agents.
            RoomKind.entries.filter { it in kinds }.forEach { add(Facet.Kind(it)) }
            if (unreadOnly) add(Facet.UnreadOnly)
            if (awaitingReplyOnly) add(Facet.AwaitingReplyOnly)
            // Only a sort that differs from the standard's becomes a chip. Direct plus unread-only
            // plus Title sort gives three chips.
            if (sort != standard.sort) add(Facet.Sort)
        }

    val appliedCount: Int get() = applied.size

    /** These filters without [facet]; a cleared sort goes back to the standard order. */
    fun clearing(facet: Facet): RoomFilters = when (facet) {
        is Facet.Kind -> copy(kinds = kinds - facet.kind)
        Facet.UnreadOnly -> copy(unreadOnly = false)
        Facet.AwaitingReplyOnly -> copy(awaitingReplyOnly = false)
        Facet.Sort -> copy(sort = standard.sort)
    }

    /** Whether [room] passes every filter set. */
    fun admits(room: RoomEntry): Boolean =
        (kinds.isEmpty() || kinds.any { it.admits(room) }) &&
            (!unreadOnly || room.unreadCount > 0 || room.markedUnread == true) &&
            (!awaitingReplyOnly || room.needsReply)

    companion object {
        /** Every kind, nothing narrowed, newest activity first. */
        val standard: RoomFilters = RoomFilters()
    }
}
