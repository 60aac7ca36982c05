package life.lifeos.feature.conversation.header

/**
 * 頭部 ⋯ 選單提供的歷史維護項目。可見性與對應 dialog 的決策在 [HistoryMenu]，這裡只定案。
 */
enum class HistoryEntry {
    /** 清除歷史。 */
    ClearHistory,

    /** 刪除此聊天。 */
    DeleteChat,
}
