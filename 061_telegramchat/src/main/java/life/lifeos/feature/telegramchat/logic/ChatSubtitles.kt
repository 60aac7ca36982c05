/*
 * Builds the one-line subtitle under a chat's name by trying each source in turn and returning the
 * first that produces text. of() checks the saved flag, then typing() for the first typist, then
 * presence for users or handled() for bots, channels and groups. actionKey() turns a typing action
 * into its string key, and every text is localised through the localizer of the given TimeFormat.
 */
package life.lifeos.feature.telegramchat.logic

import life.lifeos.core.contracts.TelegramDialog
import life.lifeos.core.contracts.TelegramPeerKind
import life.lifeos.core.contracts.TelegramPresence
import life.lifeos.core.contracts.TelegramTyping
import life.lifeos.core.contracts.TelegramTypingAction
import life.lifeos.core.featurekit.telegram.TelegramPresenceText
import life.lifeos.core.format.TimeFormat
import life.lifeos.core.strings.StringKey
import life.lifeos.core.strings.StringKeys

/**
 * What stands directly under the peer's name.
 *
 * Precedence:
 *
 *   saved messages → nothing
 *   [typists] → the action, named when the sender is known in a group
 *   kind=user → [presence] through the live clock
 *   bot/channel/group → "@handle" when there is one, otherwise the kind
 */
object ChatSubtitles {

    fun of(
        dialog: TelegramDialog,
        typists: List<TelegramTyping>,
        presence: TelegramPresence?,
        format: TimeFormat,
    ): ChatSubtitle {
        // Only an explicit true counts as saved, so a null flag falls through to the later checks.
        if (dialog.saved == true) return ChatSubtitle(null)
        // Typing outranks presence and handles, and it is the only result marked as accented.
        typing(dialog, typists, format)?.let { return ChatSubtitle(it, accent = true) }
        return when (dialog.kind) {
            TelegramPeerKind.User -> {
                // A user with no presence gets an empty subtitle rather than a fallback kind
                // label.
                presence?.let { TelegramPresenceText.of(it, format) }?.let { return ChatSubtitle(it.text, it.online) }
                ChatSubtitle(null)
            }
            TelegramPeerKind.Bot ->
                ChatSubtitle(handled(dialog, StringKeys.nativeTelegramChatBotHandle, StringKeys.telegramChatKindBot, format))
            TelegramPeerKind.Channel ->
                ChatSubtitle(handled(dialog, StringKeys.nativeTelegramChatChannelHandle, StringKeys.telegramChatKindChannel, format))
            TelegramPeerKind.Group, TelegramPeerKind.Supergroup ->
                ChatSubtitle(handled(dialog, StringKeys.nativeTelegramChatGroupHandle, StringKeys.telegramChatKindGroup, format))
            is TelegramPeerKind.Unknown -> ChatSubtitle(null)
        }
    }

    /** The typing line for the first typist; in a group it names the sender. */
    private fun typing(dialog: TelegramDialog, typists: List<TelegramTyping>, format: TimeFormat): String? {
        // Only the head of the list is shown, so other typists are ignored; an empty list returns
        // null and of() moves on.
        val head = typists.firstOrNull() ?: return null
        val localizer = format.localizer
        val action = localizer.text(actionKey(head.action))
        // Supergroups count as groups here, the same as in of().
        val isGroup = dialog.kind == TelegramPeerKind.Group || dialog.kind == TelegramPeerKind.Supergroup
        // The sender is named only in groups and only if the name is not blank; in a direct chat
        // with sender "Ann" just the action text appears.
        val name = head.senderName?.takeIf { isGroup && it.isNotBlank() }
        return if (name == null) {
            action
        } else {
            localizer.text(StringKeys.telegramChatTypingNamed, mapOf("name" to name, "action" to action))
        }
    }

    private fun actionKey(action: TelegramTypingAction): StringKey = when (action) {
        TelegramTypingAction.Voice -> StringKeys.telegramChatTypingVoice
        TelegramTypingAction.Video -> StringKeys.telegramChatTypingVideo
        TelegramTypingAction.Upload -> StringKeys.telegramChatTypingUpload
        TelegramTypingAction.Sticker -> StringKeys.telegramChatTypingSticker
        // Unrecognised actions fall back to the generic typing text.
        TelegramTypingAction.Typing, is TelegramTypingAction.Unknown -> StringKeys.telegramChatTyping
    }

    private fun handled(dialog: TelegramDialog, withHandle: StringKey, plain: StringKey, format: TimeFormat): String {
        // A blank username such as "  " is treated as absent, so the plain kind label is shown.
        val handle = dialog.username?.takeIf { it.isNotBlank() }
        return if (handle != null) {
            format.localizer.text(withHandle, mapOf("username" to handle))
        } else {
            format.localizer.text(plain)
        }
    }
}
