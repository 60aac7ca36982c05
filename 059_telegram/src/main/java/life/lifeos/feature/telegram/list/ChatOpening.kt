package life.lifeos.feature.telegram.list

import life.lifeos.core.contracts.TelegramDialog
import life.lifeos.core.navigation.Route
import life.lifeos.core.navigation.TelegramChatRoute
import life.lifeos.core.navigation.TelegramTopicsRoute

/** Contract: where a dialog is opened follows its `forum` fact and the server's forum-topics capability. */
internal object ChatOpening {
    /**
     * The route for a dialog. A forum routes to its topic list only when [topics] is set; a plain
     * chat -- or any chat when forum topics are not supported -- routes to the flat chat view.
     */
    fun route(dialog: TelegramDialog, accountId: String?, topics: Boolean): Route =
        if (topics && dialog.forum == true) {
            // A null `forum` counts as not a forum and opens flat. selectedPeer accepts this route
            // type too, so an open topic list still reports its peer.
            TelegramTopicsRoute(peer = dialog.peer, accountId = accountId)
        } else {
            // A dialog opened from the list never carries a messageId, unlike ChatOpener.peer.
            TelegramChatRoute(peer = dialog.peer, accountId = accountId)
        }

    /**
     * The peer of the open Telegram chat/topics surface for [accountId], or `null` when another
     * route or another account is open.
     */
    fun selectedPeer(route: Route?, accountId: String?): String? =
        when (route) {
            is TelegramChatRoute -> route.peer.takeIf { route.accountId == accountId }
            is TelegramTopicsRoute -> route.peer.takeIf { route.accountId == accountId }
            else -> null
        }
}
