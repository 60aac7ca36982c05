package life.lifeos.feature.telegramchat.view

import life.lifeos.core.contracts.TelegramForwardOriginOrigin
import life.lifeos.core.contracts.TelegramMessage
import life.lifeos.core.contracts.TelegramOutgoing
import life.lifeos.core.contracts.TelegramSponsoredMessage
import life.lifeos.core.designsystem.AvatarContent
import life.lifeos.core.featurekit.avatarOf
import life.lifeos.feature.telegramchat.model.TelegramChatModel

/**
 * The behaviour the message feed performs against a live chat, gathered so the screen hands the
 * feed one value instead of many separate callbacks.
 */
internal class ChatFeedHooks(
    val avatarOf: (TelegramMessage) -> AvatarContent,
    val saw: (TelegramMessage) -> Unit,
    val loadOlder: () -> Unit,
    val menu: MessageMenu,
    val resend: (TelegramOutgoing) -> Unit,
    val sponsoredViewed: (TelegramSponsoredMessage) -> Unit,
    val sponsoredClicked: (TelegramSponsoredMessage) -> Unit,
    val openOrigin: (TelegramForwardOriginOrigin) -> Unit,
) {
    /** Copy with reads suppressed: `saw` does nothing. */
    fun withoutReads(): ChatFeedHooks =
        ChatFeedHooks(
            avatarOf,
            saw = {},
            loadOlder,
            menu,
            resend,
            sponsoredViewed,
            sponsoredClicked,
            openOrigin,
        )

    /**
     * The bound references in `of` evaluate `model.account` and `model.composer` once, when the
     * hooks are built. If the model later exposes a different account or composer, these hooks
     * still call the old ones, so build new hooks rather than reuse. `menu` and `openOrigin` pass
     * through unchanged, and `withoutReads` keeps every hook except `saw`.
     */
    internal companion object {
        /** Wires the hooks to [model], its account and its composer. */
        fun of(
            model: TelegramChatModel,
            menu: MessageMenu,
            openOrigin: (TelegramForwardOriginOrigin) -> Unit,
        ): ChatFeedHooks =
            ChatFeedHooks(
                model.account::avatarOf,
                model::saw,
                model::loadOlder,
                menu,
                model.composer::resend,
                model::sponsoredViewed,
                model::sponsoredClicked,
                openOrigin,
            )
    }
}
