package life.lifeos.feature.telegramchat.logic

import life.lifeos.core.contracts.TelegramFoundMessage
import life.lifeos.core.contracts.TelegramMediaKind
import life.lifeos.core.contracts.TelegramMessage
import life.lifeos.core.strings.Localizer

/**
 * One message as the Saved action sees it, whether it came from loaded
 * history or from search results.
 */
data class SavedPick(
    val id: Long,
    val text: String,
    val fileName: String?,
    val kind: TelegramMediaKind?,
    val sentAt: String,
) {
    /** Whether importing this message would import a file. */
    val carriesFile: Boolean
        get() = ImportRules.carriesFile(kind)

    /**
     * One line for this message: the file name and text joined, or the
     * media label when both are blank.
     */
    fun line(localizer: Localizer): String =
        listOfNotNull(fileName, text)
            .map { it.trim() }
            .filter { it.isNotEmpty() }
            .joinToString(" · ")
            .ifEmpty { kind?.let { localizer.text(MediaLabel.key(it)) }.orEmpty() }

    /**
     * offered checks each message on its own with ImportRules.importable and orders by id, not by
     * sentAt.
     */
    companion object {
        /**
         * A history message without media gives a null file name and kind, so its pick carries no
         * file.
         */
        fun of(message: TelegramMessage): SavedPick {
            val media = message.media
            return SavedPick(message.id, message.text, media?.fileName, media?.kind, message.sentAt)
        }

        /**
         * A search result's media field already is the kind, so it fills kind directly.
         */
        fun of(found: TelegramFoundMessage): SavedPick =
            SavedPick(found.id, found.text, found.fileName, found.media, found.sentAt)

        /** The importable messages, newest first. */
        fun offered(messages: List<TelegramMessage>): List<SavedPick> =
            messages
                .filter { ImportRules.importable(listOf(it)) }
                .sortedByDescending { it.id }
                .map(::of)
    }
}
