package life.lifeos.feature.telegramchat.view

import life.lifeos.core.contracts.TelegramChatAction
import life.lifeos.core.telegram.ChatActionChoice

/**
 * The profile sheet's interaction callbacks, grouped so the sheet and its
 * child cards/dialogs take one handle instead of many loose lambdas.
 * [group] is the group/forum enrichment ([ProfileGroup]), null when absent.
 */
internal class ProfileControls(
    val retry: () -> Unit,
    val exits: ProfileExits,
    val group: ProfileGroup?,
    val act: (TelegramChatAction, ChatActionChoice) -> Unit,
) {
    /**
     * For chats without group or forum enrichment, group is null, so the sheet shows no group
     * parts or topic overview.
     */
    constructor(
        retry: () -> Unit,
        exits: ProfileExits,
        act: (TelegramChatAction, ChatActionChoice) -> Unit,
    ) : this(retry, exits, null, act)
}
