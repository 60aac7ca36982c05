package life.lifeos.feature.telegramchat.view

import life.lifeos.core.contracts.TelegramPeerKind

/** The open chat the dialog refers to: its title and whether it is a group, for the
 * "for everyone" option label. */
internal class DeleteTarget(
    val title: String,
    kind: TelegramPeerKind,
) {
    /**
     * Only Group and Supergroup count as groups; every other peer kind is false.
     */
    val group: Boolean = kind == TelegramPeerKind.Group || kind == TelegramPeerKind.Supergroup
}
