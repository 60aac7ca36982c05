/*
 * Decides which menu actions, reactions and delete scope a Telegram message gets in a given place.
 * actions builds an ordered list from message and place flags, and calls reach so that Delete
 * appears only when some delete scope exists; reacts and reach can also be called on their own.
 */
package life.lifeos.feature.telegramchat.logic

import life.lifeos.core.contracts.TelegramDeletion
import life.lifeos.core.contracts.TelegramMessage

object MessageMenuRules {

    val QUICK_REACTIONS: List<String> = listOf("👍", "❤️", "🔥", "😂", "😮", "😢")

    private val IMPORTS = listOf(MessageAction.ToLifeos, MessageAction.AskAgent)

    fun actions(
        message: TelegramMessage,
        place: MessagePlace,

        members: List<TelegramMessage> = listOf(message),
    ): List<MessageAction> = buildList {
        if (place.canSend) add(MessageAction.Reply)
        if (message.editable) add(MessageAction.Edit)
        // pinnable is nullable, and only true adds an entry: Unpin if the id is already in
        // place.pinned, otherwise Pin.
        if (message.pinnable == true) {
            add(if (message.id in place.pinned) MessageAction.Unpin else MessageAction.Pin)
        }
        if (!message.protected && message.text.isNotEmpty()) add(MessageAction.Copy)
        if (!message.protected) add(MessageAction.Forward)

        val migrated = message.migratedFrom != null
        // members defaults to just this message; import actions need the whole group importable
        // and a message that was not migrated.
        if (place.imports && !migrated && ImportRules.importable(members)) addAll(IMPORTS)

        if (!message.protected && message.service == null && !place.saved && !migrated) add(MessageAction.Save)

        if (reach(message, place.saved) != null) add(MessageAction.Delete)
    }

    /**
     * A null reactable still allows reactions, but in saved messages only premium users can react.
     */
    fun reacts(message: TelegramMessage, place: MessagePlace): Boolean =
        message.reactable != false && (!place.saved || place.premium)

    // In saved messages deletion is always only for oneself.
    fun reach(message: TelegramMessage, saved: Boolean): DeleteReach? =
        if (saved) DeleteReach.Oneself else reachOf(message)

    private fun reachOf(message: TelegramMessage): DeleteReach? = when (message.deletion) {
        TelegramDeletion.Oneself -> DeleteReach.Oneself
        TelegramDeletion.Everyone -> DeleteReach.Everyone
        TelegramDeletion.Choice -> DeleteReach.Choice
        TelegramDeletion.Absent, is TelegramDeletion.Unknown -> null
    }
}
