package life.lifeos.feature.telegram.list

import life.lifeos.core.contracts.TelegramDialog
import life.lifeos.core.featurekit.telegram.ChatCommand
import life.lifeos.core.telegram.ChatActionChoice

/** Action grouping for the peer list: row-choice hooks (how to open a chat, what a menu pick or the
 *  Archived-folder row does), the hidden/archiving sets that animate rows out, the screen-owned selection, and
 *  archived-pin state. Everything after the constructor is mutated after construction, so vars. */
class ListActions(
    /** What tapping a peer row does. */
    val openChat: (TelegramDialog) -> Unit,
    /** Push the Archived folder. */
    val openArchive: () -> Unit,
    /** Dispatch the command behind a row's quick swipe or long-press choice, threaded to its row hooks. */
    val run: (TelegramDialog, ChatCommand, ChatActionChoice) -> Unit,
) {
    /** Rows no longer shown. */
    var hidden: Set<String> = emptySet()
    /** Keep a row rendered briefly while its archive slides out. */
    var archiving: Set<String> = emptySet()
    /** The chosen chats, if any. */
    var chosen: Set<String>? = null
    /** The screen's selection; null where there is none. */
    var selection: SelectionHost? = null
    /** Whether the archived-folder row is pinned. */
    var archivePinned: Boolean = false
    /** Pin/unpin the archived-folder row; a no-op unless wired. */
    var pinArchive: (Boolean) -> Unit = {}
}
