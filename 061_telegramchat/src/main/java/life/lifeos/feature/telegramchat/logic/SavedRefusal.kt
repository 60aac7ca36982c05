package life.lifeos.feature.telegramchat.logic

import life.lifeos.core.strings.Localizer
import life.lifeos.core.strings.StringKeys

/**
 * Why one more message cannot join the selection.
 */
sealed interface SavedRefusal {
    fun text(localizer: Localizer): String

    /** The message count limit is reached. */
    data class Messages(val limit: Int) : SavedRefusal {
        /**
         * The placeholder name limit must match the one in the errorsTelegramImportTooMany string.
         */
        override fun text(localizer: Localizer): String =
            localizer.text(
                StringKeys.errorsTelegramImportTooMany,
                mapOf("limit" to limit),
            )
    }

    /** The file limit is reached. */
    data class Files(val limit: Int, val chosen: Int) : SavedRefusal {
        /**
         * Uses the attachment string, whose placeholders are max and count.
         */
        override fun text(localizer: Localizer): String =
            localizer.text(
                StringKeys.nativeAttachmentTooMany,
                mapOf("max" to limit, "count" to chosen),
            )
    }
}
