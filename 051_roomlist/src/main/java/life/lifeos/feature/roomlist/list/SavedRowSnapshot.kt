package life.lifeos.feature.roomlist.list

import kotlinx.serialization.Serializable
import life.lifeos.core.contracts.TelegramDialog
import life.lifeos.core.contracts.TelegramSavedTarget

/**
 * The Saved Messages row as it was last built: its [target], the [dialog] it came from and the
 * [preview] text shown for it, persisted so the row can be restored.
 */
@Serializable
internal data class SavedRowSnapshot(
    val target: TelegramSavedTarget,
    val dialog: TelegramDialog,
    val preview: String? = null,
) {
    /**
     * The body to render for [shown].
     *
     * The stored [preview] is only returned while [shown] is the same peer as [dialog] and its last
     * message is still the one this snapshot was taken with; otherwise, or when [shown] has no last
     * message, this is null.
     */
    fun previewOf(shown: TelegramDialog): String? {
        // A dialog with no last message never shows the stored preview, even when it is the same
        // peer.
        val last = shown.lastMessage ?: return null
        return preview.takeIf {
            // A newer message in the same chat changes the last message id, so the stored preview
            // counts as stale and is not shown.
            shown.peer == dialog.peer && dialog.lastMessage?.id == last.id
        }
    }
}
