package life.lifeos.core.sync

import java.time.Instant
import life.lifeos.core.contracts.RoomEntry
import life.lifeos.core.contracts.RoomInfoExternalAgent
import life.lifeos.core.contracts.RoomInfoPurpose

/**
 * The chat-list order: the main chat first, then the pinned (latest pin first), then the rest.
 */
object PinOrder : Comparator<RoomEntry> {
    override fun compare(left: RoomEntry, right: RoomEntry): Int =
        compare(left, right, integrations = false)

    /**
     * With [integrations], an agent's default chat ranks right after the main chat, above the
     * pinned.
     */
    fun of(integrations: Boolean): Comparator<RoomEntry> = if (integrations) {
        Comparator { left, right -> compare(left, right, integrations = true) }
    } else {
        this
    }

    /** The room's place: main chat, default integration chat (with [integrations]), pinned, the rest. */
    fun rank(room: RoomEntry, integrations: Boolean = false): Int = when {
        // The main chat outranks every other rank, even when it is also pinned or an agent's
        // default chat.
        room.purpose == RoomInfoPurpose.Main -> MAIN
        integrations && integrationChat(room) -> INTEGRATION
        room.viewerState.pinned -> PINNED
        else -> PLAIN
    }

    /** Whether [room] is the main chat, fixed on top. */
    fun fixedOnTop(room: RoomEntry): Boolean = rank(room) == MAIN

    /**
     * Whether the room is shown with a pin mark: pinned, or a default integration chat with
     * [integrations]. The main chat's fixed slot earns no mark.
     */
    fun pinMarked(room: RoomEntry, integrations: Boolean = false): Boolean =
        rank(room, integrations).let { it == INTEGRATION || it == PINNED }

    /**
     * The chat-list purposes that accept a pin. The main chat holds the fixed slot above the pins;
     * a saved line takes no pin either.
     */
    fun pinnable(purpose: RoomInfoPurpose): Boolean =
        purpose != RoomInfoPurpose.Main && purpose != RoomInfoPurpose.Saved

    /**
     * With [integrations], a default integration chat already ranks above the pins, so it takes no
     * pin.
     */
    fun pinnable(room: RoomEntry, integrations: Boolean): Boolean =
        pinnable(room.purpose) && (!integrations || !integrationChat(room))

    /** Whether [room] is an external agent's default chat. */
    fun integrationChat(room: RoomEntry): Boolean =
        integrationChat(room.purpose, room.externalAgent)

    /**
     * Whether a room with [purpose] and [agent] is an external agent's default chat.
     */
    fun integrationChat(purpose: RoomInfoPurpose, agent: RoomInfoExternalAgent?): Boolean =
        purpose == RoomInfoPurpose.ExternalAgent && agent?.isDefault == true

    private fun compare(left: RoomEntry, right: RoomEntry, integrations: Boolean): Int {
        val ranking = rank(left, integrations).compareTo(rank(right, integrations))
        // Only pinned rooms are ordered among themselves; rooms sharing any other rank compare as
        // equal.
        if (ranking != 0 || rank(left, integrations) != PINNED) return ranking
        // Arguments are swapped so the most recent pin comes first.
        return pinnedAt(right).compareTo(pinnedAt(left))
    }

    /**
     * A pinned room with no pin time sorts after every dated pin.
     */
    private fun pinnedAt(room: RoomEntry): Instant = room.viewerState.pinnedAt ?: Instant.MIN

    /**
     * Lower values sort first; [compare] and [pinMarked] rely on this order.
     */
    private const val MAIN = 0
    private const val INTEGRATION = 1
    private const val PINNED = 2
    private const val PLAIN = 3
}
