package life.lifeos.core.artifacts

import java.io.IOException

/**
 * A workbook the browser will not show: corrupt or not a workbook at all, encrypted, or too
 * large.
 */
class SpreadsheetUnreadable(
    val kind: Kind,
    val reason: String,
    cause: Throwable? = null,
) : IOException(reason, cause) {
    /**
     * Callers branch on the kind; the reason only becomes the exception's message.
     */
    enum class Kind {
        Corrupt,
        Encrypted,
        TooLarge,
    }
}
