package life.lifeos.core.telegram

import life.lifeos.core.contracts.TelegramDialog
import life.lifeos.core.contracts.TelegramMediaKind
import life.lifeos.core.contracts.TelegramMessagePreview
import life.lifeos.core.contracts.TelegramPeerKind
import life.lifeos.core.contracts.TelegramTyping
import life.lifeos.core.contracts.TelegramTypingAction
import life.lifeos.core.strings.Localizer
import life.lifeos.core.strings.StringKeys

/**
 * One preview line of a Telegram row: its sender, its text, and whether it is a typing line
 * or a pending write.
 */
data class TelegramRowLine(
    val sender: String?,
    val text: String,
    val typing: Boolean = false,
    val pending: Boolean = false,
)

/**
 * Build the second line for [dialog], with a live [typing] action taking
 * precedence. A dialog without a last message shows nothing, and neither
 * does one whose preview is still missing.
 */
fun Localizer.telegramRowLine(
    dialog: TelegramDialog,
    typing: TelegramTyping?,
    previews: TelegramPreviews,
): TelegramRowLine {
    // A live typing action replaces the whole message line. The typer's name is shown only in
    // groups and supergroups.
    if (typing != null) {
        return TelegramRowLine(
            sender = if (dialog.isGroup()) typing.senderName else null,
            text = text(typingKey(typing.action)),
            typing = true,
        )
    }
    val message = dialog.lastMessage ?: return TelegramRowLine(null, "")
    // This check comes after the null last-message check, so a dialog with no message shows an
    // empty line rather than the missing-preview flag.
    if (previews.missing(dialog) != null) {
        return TelegramRowLine(null, "")
    }
    // A blank text falls back to the cached preview; whitespace collapse
    // keeps a multi-line body to one row. An empty result falls back to the
    // media or service label.
    val text = message.text.ifBlank { previews.text(dialog) ?: "" }
    // Each run of whitespace becomes one space, so "a\n\n  b" becomes "a b".
    val cleaned = SPACES.replace(text, " ").trim()
    return TelegramRowLine(
        sender = sender(message, dialog.isGroup()),
        text = if (cleaned.isEmpty()) body(message) else cleaned,
    )
}

/** [telegramRowLine] with the localizer as argument, as the chat lists call it. */
@JvmName("telegramRowLineOf")
fun telegramRowLine(
    localizer: Localizer,
    dialog: TelegramDialog,
    typing: TelegramTyping?,
    previews: TelegramPreviews,
): TelegramRowLine = localizer.telegramRowLine(dialog, typing, previews)

/**
 * Build a topic row from its latest message. A row without one stays empty.
 */
fun Localizer.topicRowLine(last: TelegramMessagePreview?): TelegramRowLine {
    // Topic rows always count as group rows, so other senders' names are shown.
    if (last == null) return TelegramRowLine(null, "")
    val cleaned = SPACES.replace(last.text, " ").trim()
    return TelegramRowLine(
        sender = sender(last, isGroup = true),
        text = if (cleaned.isEmpty()) body(last) else cleaned,
    )
}

/**
 * Service messages never get a sender, even when outgoing, because that case is checked first.
 */
private fun Localizer.sender(last: TelegramMessagePreview, isGroup: Boolean): String? = when {
    last.service -> null
    last.outgoing -> text(StringKeys.telegramRowYou)
    isGroup -> last.senderName
    else -> null
}

/**
 * A service message with media but no serviceInfo shows the media label, because media is checked
 * before the plain service case.
 */
private fun Localizer.body(last: TelegramMessagePreview): String = when {
    last.service && last.serviceInfo != null ->
        telegramServiceText(last.serviceInfo, last.senderName)
            ?: text(StringKeys.telegramMessageService)
    last.media != null -> text(telegramMediaKey(last.media))
    last.service -> text(StringKeys.telegramMessageService)
    else -> ""
}

private fun TelegramDialog.isGroup(): Boolean =
    kind == TelegramPeerKind.Group || kind == TelegramPeerKind.Supergroup

private val SPACES = Regex("\\s+")

/** Pick the chat-list label for a live [action] (a generic "typing" for the unknown/plain verb). */
private fun typingKey(action: TelegramTypingAction) = when (action) {
    TelegramTypingAction.Voice -> StringKeys.telegramListTypingVoice
    TelegramTypingAction.Video -> StringKeys.telegramListTypingVideo
    TelegramTypingAction.Upload -> StringKeys.telegramListTypingUpload
    TelegramTypingAction.Sticker -> StringKeys.telegramListTypingSticker
    // An unknown action reads as plain typing.
    TelegramTypingAction.Typing, is TelegramTypingAction.Unknown -> StringKeys.telegramListTypingTyping
}

/** Pick a [TelegramMediaKind]'s preview label. A null kind collapses to the generic fallback. */
fun telegramMediaKey(kind: TelegramMediaKind?) = when (kind) {
    TelegramMediaKind.Photo -> StringKeys.telegramMediaPhoto
    TelegramMediaKind.Video -> StringKeys.telegramMediaVideo
    TelegramMediaKind.RoundVideo -> StringKeys.telegramMediaRoundVideo
    TelegramMediaKind.Voice -> StringKeys.telegramMediaVoice
    TelegramMediaKind.Audio -> StringKeys.telegramMediaAudio
    TelegramMediaKind.Document -> StringKeys.telegramMediaDocument
    TelegramMediaKind.Sticker -> StringKeys.telegramMediaSticker
    TelegramMediaKind.Animation -> StringKeys.telegramMediaAnimation
    TelegramMediaKind.Location -> StringKeys.telegramMediaLocation
    TelegramMediaKind.Contact -> StringKeys.telegramMediaContact
    TelegramMediaKind.Poll -> StringKeys.telegramMediaPoll
    // A missing or unrecognized kind gets the generic label.
    TelegramMediaKind.Other, null, is TelegramMediaKind.Unknown -> StringKeys.telegramMediaOther
}
