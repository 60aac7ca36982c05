package life.lifeos.feature.telegram.list

import java.time.Instant
import life.lifeos.core.contracts.TelegramDialog
import life.lifeos.core.featurekit.telegram.ChatCommand
import life.lifeos.core.featurekit.telegram.ChatCommands
import life.lifeos.core.telegram.TelegramChatMute

/**
 * What each operation on the selection does, given the chats in front of us.
 *
 * Chats marked as saved are left out of archiving, pinning and muting, and are
 * never counted against the pin limit.
 */
class TelegramSelectionPlan(
    val dialogs: List<TelegramDialog>,
    /** How many of the pinned cap (10) are already taken. */
    private val pinnedNow: Int = 0,
) {
    /** The selection without saved chats. */
    private val regular: List<TelegramDialog> = dialogs.filter { it.saved != true }

    /** Archives the selected chats, or unarchives them when [inArchive] is set. */
    fun archiving(inArchive: Boolean): List<Pair<TelegramDialog, ChatCommand>> =
        regular
            .filter { it.archived == inArchive }
            .map { it to if (inArchive) ChatCommand.Unarchive else ChatCommand.Archive }

    /** Marks as read the selected chats that have something unread. */
    val reads: List<Pair<TelegramDialog, ChatCommand>>
        get() = dialogs
            // Chats without any message have nothing to mark.
            .filter { dialog -> dialog.lastMessage != null && (dialog.unreadCount > 0 || dialog.markedUnread) }
            .map { it to ChatCommand.Read }

    /** True when every regular chat in the selection is already pinned. */
    val unpins: Boolean get() = regular.isNotEmpty() && regular.all { it.pinned }

    /**
     * Toggles as one verb: unpin all only when every regular chat is pinned; otherwise chats
     * already pinned are left alone.
     */
    val pins: List<Pair<TelegramDialog, ChatCommand>>
        get() = if (unpins) {
            regular.map { it to ChatCommand.Unpin }
        } else {
            /** The cap stays a domain fact: pins take whatever room is left, not all. */
            unpinned.take(pinRoom).map { it to ChatCommand.Pin }
        }

    /** True when there are chats to pin but no room left under the pin limit. */
    val pinsFull: Boolean get() = !unpins && unpinned.isNotEmpty() && pinRoom == 0

    /**
     * Keeps the selection's order, so when room is short the pins go to the first unpinned chats
     * selected.
     */
    private val unpinned: List<TelegramDialog> get() = regular.filterNot { it.pinned }

    /**
     * Clamped at zero: with 7 pinned there is room for 3, but with 12 pinned the raw result of -2
     * would make take() throw, so it becomes 0.
     */
    private val pinRoom: Int get() = (PIN_LIMIT - pinnedNow).coerceAtLeast(0)

    /** True when every regular chat in the selection is muted at [now]. */
    fun allMuted(now: Instant): Boolean =
        regular.isNotEmpty() && regular.all { TelegramChatMute.of(it).isMuted(now) }

    /**
     * One verb for sound: when the whole set is muted it is unmuted, otherwise the
     * chats not yet muted are muted.
     */
    fun sound(now: Instant): List<Pair<TelegramDialog, ChatCommand>> =
        if (allMuted(now)) {
            // Reached only when every regular chat is muted, so each one gets an unmute.
            regular.map { it to ChatCommand.Unmute }
        } else {
            // Only chats not yet muted get a command, so existing mutes keep their current
            // setting.
            regular
                .filterNot { TelegramChatMute.of(it).isMuted(now) }
                .map { it to ChatCommand.Mute }
        }

    /**
     * One departure action per selected chat. A chat without a departure command
     * is left out of the plan entirely.
     */
    val departures: List<Pair<TelegramDialog, ChatCommand>>
        get() = dialogs.mapNotNull { dialog -> TelegramListCommands.departure(dialog)?.let { dialog to it } }

    /** True when every departure in the plan has a revoke option per [ChatCommands.revokeOf]. */
    val offersRevoke: Boolean
        get() = departures.isNotEmpty() && departures.all { (dialog, command) ->
            ChatCommands.revokeOf(command, dialog) != null
        }

    companion object {
        /** Maximum number of pinned chats. */
        const val PIN_LIMIT = 10
    }
}
