package life.lifeos.feature.telegramchat.logic

import life.lifeos.core.contracts.TelegramChatProfile
import life.lifeos.core.contracts.TelegramDialog
import life.lifeos.core.contracts.TelegramPeerKind

/**
 * The rules around the Join button.
 *
 * A chat is offered to be joined only when it is a place you can be a member
 * of: a supergroup or a channel.
 *
 * Pure and stateless, all the inputs arrive as arguments.
 */
object JoinOffer {

    /** The peer kinds that can be joined. */
    private val joinable = setOf(TelegramPeerKind.Supergroup, TelegramPeerKind.Channel)

    /** Whether the dialog asks to be joined: it cannot be written to, is joinable, and is not Saved Messages. */
    fun asks(dialog: TelegramDialog?): Boolean =
        dialog != null &&
            !dialog.canSend && dialog.kind in joinable && dialog.saved != true

    /** Whether the profile's Join row should be on screen. */
    fun offered(profile: TelegramChatProfile): Boolean =
        !profile.member && profile.username != null && profile.peerKind in joinable
}
