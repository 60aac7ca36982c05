/*
 * Decides the header's history menu: which maintenance entries show for a loaded timeline, and
 * which confirmation dialog a tapped entry opens, using the RoomHistoryClearing and ChatDeletion
 * probes.
 */
package life.lifeos.feature.conversation.header

import life.lifeos.core.featurekit.RoomHistoryAction
import life.lifeos.core.sync.ChatDeletion
import life.lifeos.core.sync.TimelineState
import life.lifeos.feature.conversation.model.RoomHistoryClearing

/**
 * 頭部歷史維護選單的內容決策：哪些項目可見、點了開哪種確認 dialog。
 * 清除走 [RoomHistoryClearing]、刪除走 [ChatDeletion]，本類別只選 variant。
 */
object HistoryMenu {
    /** 該顯示的項目；timeline 未載入（null）時為空。 */
    fun of(state: TimelineState?): List<HistoryEntry> {
        if (state == null) return emptyList()
        // Order stays ClearHistory then DeleteChat, and each entry drops out when its probe
        // returns null; a room that ChatDeletion.of rejects yields just [ClearHistory].
        return listOfNotNull(
            HistoryEntry.ClearHistory.takeIf { RoomHistoryClearing.throughMessageId(state) != null },
            HistoryEntry.DeleteChat.takeIf { ChatDeletion.of(state.room) != null },
        )
    }

    /** 點項目後要開的確認 dialog；刪除項目找不到可刪資訊時退回 [RoomHistoryAction.Clear]。 */
    fun dialog(
        entry: HistoryEntry,
        state: TimelineState?,
    ): RoomHistoryAction {
        // A null state counts as not direct.
        val direct = state != null && RoomHistoryClearing.isDirect(state)
        if (entry == HistoryEntry.ClearHistory) {
            return RoomHistoryAction.clearing(direct = direct)
        }
        // DeleteChat with a null state or no deletion info falls back to the Clear dialog.
        return state?.room?.let(ChatDeletion::of)?.let(RoomHistoryAction::deleting)
            ?: RoomHistoryAction.Clear
    }
}
