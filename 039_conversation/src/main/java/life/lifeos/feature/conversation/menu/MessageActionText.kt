/*
 * Turns each MessageAction value into the localized title and the icon that the message actions
 * menu shows for it. Both functions are `when` expressions with no else branch, so they cover
 * every MessageAction case, and adding a new action will not compile until it gets a branch in
 * each. The title is looked up through the given Localizer on every call, while the icon needs no
 * localizer.
 */
package life.lifeos.feature.conversation.menu

import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.strings.Localizer
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.conversation.logic.MessageAction

/** Human-facing title + glyph per message action. */
internal object MessageActionText {
    /**
     * Nothing is cached, so each call reads the text for the Localizer passed in. The keys come
     * from the chat, conversation and telegram groups of StringKeys.
     */
    fun title(action: MessageAction, localizer: Localizer): String = when (action) {
        MessageAction.Reply -> localizer.text(StringKeys.chatMessageActionReply)
        MessageAction.CopyText -> localizer.text(StringKeys.chatMessageActionCopyText)
        MessageAction.Forward -> localizer.text(StringKeys.chatMessageActionForward)
        MessageAction.Pin -> localizer.text(StringKeys.conversationMessageActionsPin)
        MessageAction.Unpin -> localizer.text(StringKeys.conversationMessageActionsUnpin)
        MessageAction.ThreadReply -> localizer.text(StringKeys.conversationMessageActionsReplyInThread)
        MessageAction.Edit -> localizer.text(StringKeys.chatMessageActionEdit)
        MessageAction.CopyLink -> localizer.text(StringKeys.chatMessageActionCopyLink)
        MessageAction.Report -> localizer.text(StringKeys.conversationMessageActionsReport)
        MessageAction.ReportAgent -> localizer.text(StringKeys.conversationMessageActionsReportAgent)
        MessageAction.Delete -> localizer.text(StringKeys.chatMessageActionDelete)
        MessageAction.OpenTask -> localizer.text(StringKeys.conversationMessageActionsOpenTask)
        // SaveToTelegram and ExportToSaved have different titles but share the BOOKMARK icon, so
        // only the title tells them apart.
        MessageAction.SaveToTelegram -> localizer.text(StringKeys.telegramSavedExportSave)
        MessageAction.ExportToSaved -> localizer.text(StringKeys.telegramSavedExportToSaved)
        // Send to this chat, distinct from "export to Saved".
        MessageAction.SendToTelegram -> localizer.text(StringKeys.chatSendToTelegramAction)
        MessageAction.Select -> localizer.text(StringKeys.conversationMessageActionsSelect)
    }

    fun icon(action: MessageAction): IconName = when (action) {
        MessageAction.Reply -> IconName.REPLY
        MessageAction.CopyText -> IconName.COPY
        MessageAction.Forward -> IconName.SEND
        // Both states use one glyph, so the title is what shows whether the entry pins or unpins.
        MessageAction.Pin, MessageAction.Unpin -> IconName.PIN
        MessageAction.ThreadReply -> IconName.BUBBLE_ROUND
        MessageAction.Edit -> IconName.PENCIL
        MessageAction.CopyLink -> IconName.LINK
        // Report and ReportAgent also share one icon and differ only by title.
        MessageAction.Report, MessageAction.ReportAgent -> IconName.ALERT
        MessageAction.Delete -> IconName.TRASH
        MessageAction.OpenTask -> IconName.TASKS
        MessageAction.SaveToTelegram, MessageAction.ExportToSaved -> IconName.BOOKMARK
        // Brand glyph, so it stays distinct from Forward's generic send icon.
        MessageAction.SendToTelegram -> IconName.TELEGRAM_OUTLINE
        MessageAction.Select -> IconName.CHECK_CIRCLE
    }
}
