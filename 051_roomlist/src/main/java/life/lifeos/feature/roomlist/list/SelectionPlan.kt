package life.lifeos.feature.roomlist.list

import java.time.Instant
import life.lifeos.core.contracts.RoomEntry
import life.lifeos.core.featurekit.Departure
import life.lifeos.core.sync.ChatDeletion
import life.lifeos.core.sync.PinOrder
import life.lifeos.core.sync.RoomExit
import life.lifeos.core.sync.archivable
import life.lifeos.core.sync.leavesQuickChat
import life.lifeos.core.sync.viewerState

/**
 * What the actions available for a selection of rooms apply to, decided once for the whole selection.
 */
class SelectionPlan(
    val rooms: List<RoomEntry>,
    integrations: Boolean = false,
) {
    /** The selected rooms that can be archived. */
    val archivable: List<RoomEntry> = rooms.filter { it.archivable }

    /** The selected rooms that have a departure to offer. */
    val deletable: List<RoomEntry> = rooms.filter { departureOf(it, forEveryone = false) != null }

    /** How many selected rooms report a deleting exit. */
    val skippedOwned: Int = rooms.count { RoomExit.deleting(it) != null }

    /**
     * Whether deleting for everyone is on offer: there is something to delete and every deletable room
     * is a direct chat.
     */
    val offersForEveryone: Boolean = deletable.isNotEmpty() && deletable.all {
        // One deletable room that is not direct turns this off for the whole selection. That
        // includes a Leave room, where ChatDeletion.of is null.
        ChatDeletion.of(it) == ChatDeletion.Direct
    }

    /** The selected rooms that can be pinned. */
    val pinnable: List<RoomEntry> = rooms.filter { PinOrder.pinnable(it, integrations) }

    /** Unpin when every pinnable pick is already pinned. */
    val unpins: Boolean = pinnable.isNotEmpty() && pinnable.all(PinOrder::pinMarked)

    /**
     * Each deletable room paired with the departure it gets; rooms without one are dropped.
     */
    fun departures(forEveryone: Boolean): List<Pair<RoomEntry, Departure>> = deletable.mapNotNull { entry ->
        departureOf(entry, forEveryone)?.let { entry to it }
    }

    /**
     * The pinnable rooms not yet pinned, in selection order, limited to the free space left out of ten
     * pins given [pinnedNow].
     */
    fun toPin(pinnedNow: Int): List<RoomEntry> = pinnable
        .filterNot(PinOrder::pinMarked)
        .take((10 - pinnedNow).coerceAtLeast(0))

    /**
     * How the given room would be left, or null when it is not offered.
     */
    private fun departureOf(entry: RoomEntry, forEveryone: Boolean): Departure? = when {
        // Deleting for everyone only applies to direct chats.
        ChatDeletion.of(entry) != null -> Departure.Delete(
            forEveryone && ChatDeletion.of(entry) == ChatDeletion.Direct,
        )

        // This is checked only after ChatDeletion, so a room with both still gets Delete.
        // Otherwise a deleting exit means no departure, which keeps the room out of deletable.
        RoomExit.deleting(entry) != null -> null

        // Leave ignores forEveryone, so the same room gets Leave whichever deletion mode is
        // chosen.
        RoomExit.leaving(entry) != null || entry.leavesQuickChat -> Departure.Leave

        else -> null
    }

    /**
     * Whether the selection is non-empty and every selected room is muted at [now].
     */
    fun allMuted(now: Instant): Boolean = rooms.isNotEmpty() && rooms.all { it.viewerState.isMuted(now) }
}
