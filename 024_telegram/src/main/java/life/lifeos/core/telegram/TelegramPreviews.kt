package life.lifeos.core.telegram

import life.lifeos.core.contracts.TelegramDialog
import life.lifeos.core.contracts.TelegramPreviewTexts

// Preview texts for dialogs whose last message carries no text of its own.
data class TelegramPreviews(
    val texts: Map<TelegramPreviewKey, String> = emptyMap(),
    val failure: TelegramReadFailure? = null,
) {
    /**
     * A stored "" means the key was asked for but got no answer. Null means it was never asked
     * for, or there is no last message.
     */
    fun text(dialog: TelegramDialog): String? =
        dialog.lastMessage?.let { texts[TelegramPreviewKey(dialog.peer, it.id)] }

    // Only an account dialog whose last message is a non-service message without
    // text needs a preview, and a key already answered — including "" — is not asked again.
    internal fun missing(dialog: TelegramDialog): TelegramPreviewKey? {
        val last = dialog.lastMessage ?: return null
        if (last.service || last.text.isNotBlank()) return null
        if (TelegramPeer.parse(dialog.peer) !is TelegramPeer.Account) return null
        val key = TelegramPreviewKey(dialog.peer, last.id)
        return key.takeIf { it !in texts }
    }

    // Drops what was known for every asked or answered peer, remembers the asked
    // keys as "" and then lays the answers over them.
    internal fun remembering(asked: List<TelegramPreviewKey>, answer: TelegramPreviewTexts): TelegramPreviews {
        // If two answers share a peer and message id, the later one wins.
        val got = answer.previews.associate { TelegramPreviewKey(it.peer, it.messageId) to collapsed(it.text) }
        // A peer that appears only in the answers also loses its older entries.
        val touched = asked.map { it.peer }.toSet() + got.keys.map { it.peer }
        val kept = texts.filterKeys { it.peer !in touched }
        // Example: we ask for (a,5), the answer is (a,5)→"hi", and (a,4) was kept before. The
        // result is just (a,5)→"hi".
        return TelegramPreviews(kept + asked.associateWith { "" } + got)
    }

    // Collapses whitespace runs to single spaces and trims the ends.
    private fun collapsed(text: String): String = SPACES.replace(text, " ").trim()

    private companion object {
        val SPACES = Regex("""\s+""")
    }
}
