package life.lifeos.feature.telegramchat.view

import life.lifeos.core.contracts.TelegramChatAction
import life.lifeos.core.featurekit.telegram.RevokeOption

/**
 * A disruptive chat-state ask held at planning time: the [action] to run,
 * the peer's [name] and, where there is one, the [revoke] choice to ask about.
 */
internal class ProfileAsk(
    val action: TelegramChatAction,
    /** The peer's display name, carried at planning time. */
    val name: String,
    /** The revoke-scope choice to ask about; null when there is none. */
    val revoke: RevokeOption?,
)
