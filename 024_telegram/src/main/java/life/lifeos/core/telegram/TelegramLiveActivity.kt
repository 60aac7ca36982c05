package life.lifeos.core.telegram

import life.lifeos.core.contracts.TelegramDialog
import life.lifeos.core.contracts.TelegramPeerKind
import life.lifeos.core.contracts.TelegramPresence
import life.lifeos.core.contracts.TelegramPresenceStatus
import life.lifeos.core.contracts.TelegramTyping

/** What the account is doing *right now* — peer-scoped and ephemeral. */
data class TelegramLiveActivity(
    val typing: List<TelegramTyping> = emptyList(),
    val presence: Map<String, TelegramPresence> = emptyMap(),
    val failure: TelegramReadFailure? = null,
) {
    /** Who is typing in [peer]. */
    fun typists(peer: String): List<TelegramTyping> = typing.filter { it.peer == peer }

    /**
     * Null when no presence is known for this peer. Unlike online, this does not check the dialog
     * kind or Saved Messages.
     */
    fun presence(peer: String): TelegramPresence? = presence[peer]

    /** Whether [dialog]'s user peer is online. Saved Messages never is. */
    fun online(dialog: TelegramDialog): Boolean =
        dialog.saved != true &&
            dialog.kind == TelegramPeerKind.User &&
            presence[dialog.peer]?.status == TelegramPresenceStatus.Online
}
