package life.lifeos.feature.roomlist.list

import life.lifeos.core.telegram.TelegramPreviewKey
import life.lifeos.core.telegram.TelegramSavedChat
import life.lifeos.feature.roomlist.RoomListContext
import life.lifeos.feature.roomlist.RoomListShelf

/**
 * Keeps the last seen Telegram "Saved Messages" row on the room-list shelf, so [shown] can fill in
 * the dialog and row preview that a fresh saved chat is missing.
 */
public class SavedRowMemory(context: RoomListContext) {
    private val shelf = RoomListShelf(context, "room-list-saved", SavedRowSnapshot.serializer())

    /**
     * Volatile so a snapshot written by keep is seen by shown on another thread.
     */
    @Volatile
    private var remembered: SavedRowSnapshot? = shelf.restored()

    /**
     * The saved chat to show. When the remembered row belongs to the same target, a missing dialog is
     * taken from it, and its preview is used where the current previews have no text for the dialog.
     */
    public fun shown(saved: TelegramSavedChat?): TelegramSavedChat? {
        saved ?: return null
        // A snapshot from another target is ignored and the chat passes through unchanged.
        val kept = remembered?.takeIf { it.target == saved.target } ?: return saved
        val dialog = saved.dialog ?: kept.dialog
        val last = dialog.lastMessage
        val preview = kept.previewOf(dialog)
        val known = saved.previews
        val previews =
            if (last != null && preview != null && known.text(dialog) == null) {
                known.copy(texts = known.texts + (TelegramPreviewKey(dialog.peer, last.id) to preview))
            } else {
                known
            }
        return saved.copy(dialog = dialog, previews = previews)
    }

    public fun keep(saved: TelegramSavedChat?) {
        saved ?: return
        // Chats without a dialog are not stored, so the previous snapshot stays.
        val dialog = saved.dialog ?: return
        val read: String? =
            saved.previews.text(dialog) ?: remembered?.takeIf { it.target == saved.target }?.previewOf(dialog)
        val next = SavedRowSnapshot(saved.target, dialog, read)
        // Unchanged snapshots are not written to the shelf again.
        if (next == remembered) return
        remembered = next
        shelf.keep(next, shelf.ticket())
    }
}
